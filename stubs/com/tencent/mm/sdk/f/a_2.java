// Stand-in for the WeChat SDK's payment request under its shrunk name.
package com.tencent.mm.sdk.f;

public class a_2 extends com.tencent.mm.sdk.d.a_2 {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;

    @Override
    public int a() {
        return 5;
    }

    @Override
    public boolean b() {
        return c != null && d != null && e != null && i != null;
    }
}
