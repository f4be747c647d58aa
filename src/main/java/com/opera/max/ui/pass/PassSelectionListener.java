/*
 * Callback that receives the Coupon a user selects.
 */
package com.opera.max.ui.pass;

import com.opera.max.core.update.Coupon;

public interface PassSelectionListener {
	public void onSelected(Coupon coupon);
}
