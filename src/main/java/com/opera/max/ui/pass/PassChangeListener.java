/*
 * Callback that receives a Coupon as the result of a pass change.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.Coupon;

public interface PassChangeListener {

    public void onResult(Coupon coupon);

}
