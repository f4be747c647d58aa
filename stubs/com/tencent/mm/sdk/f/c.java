// Stand-in for the WeChat SDK's payment response under its shrunk name: e = the prepay id it answers.
package com.tencent.mm.sdk.f;

public class c extends com.tencent.mm.sdk.d.b_2 {
    public String e;
}
