// Stand-in for the WeChat SDK's base response under its shrunk name: a = error code (0 ok, -2 cancelled, -3 network).
package com.tencent.mm.sdk.d;

public abstract class b_2 {
    public int a;
}
