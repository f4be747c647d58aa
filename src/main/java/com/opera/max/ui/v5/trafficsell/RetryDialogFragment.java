/*
 * One-button dialog telling the user that the order status query failed and to try again;
 * PaymentFragment shows it for its states 5 and 6.
 */
package com.opera.max.ui.v5.trafficsell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * 提示查询失败，请重试。
 */
public final class RetryDialogFragment extends BaseDialogFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The title bar is removed before any content is inflated, since a window feature must be
		// requested before the dialog's content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View dialogView = inflater.inflate(SellUtils.getLayoutRes("v5_sell_dialog"), container);

		dialogView.findViewById(SellUtils.getIdRes("v5_sell_confrim")).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Dismisses only while the fragment is attached and has a fragment manager, so a
				// late click during removal does nothing.
				if (isAdded() && !isDetached() && !isRemoving() && getFragmentManager() != null) {
					RetryDialogFragment.this.dismiss();
				}
			}
		});

		TextView contentText = ((TextView) dialogView.findViewById(SellUtils.getIdRes("v5_sell_dialog_content")));
		contentText.setText(SellUtils.getStringRes("v5_sell_status_query_failed_try_again"));

		return dialogView;
	}
}
