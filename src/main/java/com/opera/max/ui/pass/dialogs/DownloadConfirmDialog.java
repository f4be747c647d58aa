/*
 * Confirmation dialog that enqueues a download described by a DownloadParam read from args under
 * "download_param". Both buttons store the inverse of the checkbox through setMndp. OK also calls
 * setMndEnabled(true) and enqueues with both flags true; cancel calls setMndEnabled(false) and
 * enqueues with both flags false. createContentView must run before either button, since it fills
 * in the checkbox and the three parameters.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.opera.max.R;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.download.DownloadController;

public class DownloadConfirmDialog extends ConfirmDialogBase {

	CheckBox checkBox;
	private String firstParam;
	private String secondParam;
	private String thirdParam;

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		View innerView = inflater.inflate(R.layout.pass_sms_download_confirm_dialog, container, false);

		checkBox = (CheckBox) innerView.findViewById(R.id.pass_sms_download_options);
		// Tapping anywhere in the options row toggles the checkbox.
		innerView.findViewById(R.id.pass_sms_download_options_container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				checkBox.setChecked(!checkBox.isChecked());				
			}
		});
		setCancelText(getString(R.string.Dialog_NO));
		setOkText(getString(R.string.Dialog_Allow));

		DownloadParam downloadParams = (DownloadParam) args.getSerializable("download_param");
		this.firstParam = downloadParams.key;
		this.secondParam = downloadParams.value;
		this.thirdParam = downloadParams.extra;

		return innerView;
	}

	@Override
	protected final void releaseViews() {

	}

	@Override
	protected void onOK() {
		super.onOK();

		boolean enable = !checkBox.isChecked();

		UserSettings.getInstance().setMndp(enable);
		UserSettings.getInstance().setMndEnabled(true);
		// The toast appears only when enqueueDownload returns true.
		if (DownloadController.getInstance().enqueueDownload(firstParam, secondParam, thirdParam, true, true)) {
			ReplaceableToast.makeText(getActivity(), R.string.Notification_New_Sms_By_URL);
		}
	}

	@Override
	protected void onCancel() {
		super.onCancel();

		boolean enable = !checkBox.isChecked();

		UserSettings.getInstance().setMndp(enable);
		UserSettings.getInstance().setMndEnabled(false);

		if (DownloadController.getInstance().enqueueDownload(firstParam, secondParam, thirdParam, false, false)) {
			ReplaceableToast.makeText(getActivity(), R.string.Sms_Will_Not_Save);
		}
	}
}
