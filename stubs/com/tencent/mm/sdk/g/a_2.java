// Stand-in for the WeChat SDK's API under its shrunk name (the WeChat app is not rebuilt): reports an installed app
// that takes shares and records every request handed to it; no payment is ever made.
package com.tencent.mm.sdk.g;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    /** Every request sent so far, oldest first. */
    public static final List<com.tencent.mm.sdk.d.a_2> sent = new ArrayList<com.tencent.mm.sdk.d.a_2>();

    String appId;

    /** Whether the app is installed. */
    public boolean a() {
        return true;
    }

    /** Whether the installed app takes API calls. */
    public boolean b() {
        return true;
    }

    /** The API level of the installed app: one that shares to the timeline. */
    public int c() {
        return 553779201;
    }

    /** Brings the app up. */
    public boolean d() {
        return true;
    }

    public boolean a(String appId) {
        this.appId = appId;
        return true;
    }

    public boolean a(com.tencent.mm.sdk.d.a_2 request) {
        synchronized (sent) {
            sent.add(request);
        }
        return true;
    }

    /** An answer from the app comes in an intent; this stand-in sends none, so there is none to hand on. */
    public boolean a(Intent intent, b_2 handler) {
        return false;
    }
}
