// Stand-in for the WeChat SDK's API factory under its shrunk name.
package com.tencent.mm.sdk.g;

import android.content.Context;

public final class e {
    private e() {
    }

    public static a_2 a(Context context, String appId) {
        a_2 api = new a_2();
        api.appId = appId;
        return api;
    }
}
