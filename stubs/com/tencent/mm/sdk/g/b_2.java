// Stand-in for the WeChat SDK's answer handler under its shrunk name.
package com.tencent.mm.sdk.g;

public interface b_2 {
    void a(com.tencent.mm.sdk.d.b_2 response);
}
