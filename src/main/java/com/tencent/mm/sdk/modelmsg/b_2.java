/*
 * Holds two strings, c and d, that round-trip through an Android Bundle under fixed keys, with the
 * superclass handling its own fields first; a() always returns 3 and b() always returns true.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public final class b_2 extends com.tencent.mm.sdk.d.a_2 {
    public String c;
    public String d;

    public b_2() {
    }

    /**
     * Fills c and d from the bundle; an absent key leaves the field null.
     */
    public b_2(Bundle paramBundle) {
        b(paramBundle);
    }

    @Override
    public final int a() {
        return 3;
    }

    @Override
    public final void a(Bundle paramBundle) {
        super.a(paramBundle);
        // c and d are written under the same keys that b(Bundle) reads.
        paramBundle.putString("_wxapi_getmessage_req_lang", this.c);
        paramBundle.putString("_wxapi_getmessage_req_country", this.d);
    }

    @Override
    public final void b(Bundle paramBundle) {
        super.b(paramBundle);
        this.c = paramBundle.getString("_wxapi_getmessage_req_lang");
        this.d = paramBundle.getString("_wxapi_getmessage_req_country");
    }

    @Override
    public final boolean b() {
        return true;
    }
}
