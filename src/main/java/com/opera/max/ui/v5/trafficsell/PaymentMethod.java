/*
 * Immutable row model for one payment choice: string and drawable resource ids for display, the
 * PayType channel sent in the purchase request, and the owning fragment.
 */
package com.opera.max.ui.v5.trafficsell;

final class PaymentMethod {

    final int nameRes;
    final int iconRes;
    final String payChannel;
    final PaymentFragment fragment;

    public PaymentMethod(PaymentFragment fragment,  int nameRes, int iconRes, String payChannel) {
        this.fragment = fragment;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.payChannel = payChannel;
    }

}
