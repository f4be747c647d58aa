/*
 * Plain data holder for one pass offer, copied field by field into Intent extras and saved state.
 */
package com.opera.max.ui.v6.passsell;

public final class PassInfo {
    public String passId;
    public String name;
    public double price;
    public double marketPrice;
    public String desc;
    public String couponId;
    public String receiverNo;
}
