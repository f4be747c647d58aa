/*
 * Fixed description of one payment row: label and icon resources, plus the pay type string sent in
 * the purchase request.
 */
package com.opera.max.ui.v6.passsell;

final class PayOption {
    final PassSellMainActivity activity;
    final int nameRes;
    final int iconRes;
    final String paymentType;

    public PayOption(PassSellMainActivity activity, int nameRes, int iconRes, String paymentType) {
        this.activity = activity;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.paymentType = paymentType;
    }
}
