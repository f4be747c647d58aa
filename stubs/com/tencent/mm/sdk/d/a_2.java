// Stand-in for the WeChat SDK's base request under its shrunk name: a = transaction, b = open id.
package com.tencent.mm.sdk.d;

import android.os.Bundle;

public abstract class a_2 {
    public String a;
    public String b;

    /** The request type. */
    public abstract int a();

    public void a(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", a());
        bundle.putString("_wxapi_basereq_transaction", a);
        bundle.putString("_wxapi_basereq_openid", b);
    }

    public void b(Bundle bundle) {
        a = bundle.getString("_wxapi_basereq_transaction");
        b = bundle.getString("_wxapi_basereq_openid");
    }

    /** Whether the request is complete enough to send. */
    public abstract boolean b();
}
