/*
 * Confirm dialog that shows one text message with the title and cancel button hidden. setMessage
 * must be called before the content view is built, because the text is read only in
 * createContentView.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.max.R;

public final class MessageDialog extends ConfirmDialogBase {
	private String message;

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.pass_message_dialog, container, false);

		TextView tv = (TextView) view.findViewById(R.id.pass_message_text);
		tv.setText(message);

		mTitleView.setVisibility(View.GONE);
		mCancelBtn.setVisibility(View.GONE);
		return view;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected final void releaseViews() {

	}
}
