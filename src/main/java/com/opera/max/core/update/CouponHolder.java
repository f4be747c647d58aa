/*
 * Immutable holder for one coupon update status.
 */
package com.opera.max.core.update;

public final class CouponHolder {

    public final UpdateStatus2 status;

    CouponHolder(UpdateStatus2 status) {
        this.status = status;
    }
}
