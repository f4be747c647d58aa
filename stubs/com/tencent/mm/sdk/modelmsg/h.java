// Stand-in for the WeChat SDK's send-message request under its shrunk name: c = the message, d = the scene (0 chat, 1 timeline).
package com.tencent.mm.sdk.modelmsg;

public class h extends com.tencent.mm.sdk.d.a_2 {
    public WXMediaMessage c;
    public int d;

    @Override
    public int a() {
        return 2;
    }

    @Override
    public boolean b() {
        return c != null;
    }
}
