/*
 * Shows a non-cancelable, centered loading dialog with a message and an animated image. onStart
 * sizes its window from dimension resources, onCreateView builds the content, and onDetach stops
 * the animation.
 */
package com.opera.max.ui.v5.trafficsell;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * loading dialog
 */
public final class LoadingDialog extends BaseDialogFragment {

	/**
	 * A string resource id, passed to TextView.setText(int).
	 */
	private final int message;

	private ImageView loadingImage;

	public LoadingDialog(int message) {
		this.message = message;
	}

	@Override
	public final void onStart() {
		super.onStart();
		setCancelable(false);
		Window window;
		// Falls back to the activity window when no dialog exists, so the sizing is then applied
		// to that window.
		if (getDialog() != null) {
			window = getDialog().getWindow();
		}else{
			window = getActivity().getWindow();
		}

		if (window != null) {
			android.view.WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.width = getResources().getDimensionPixelSize(
					SellUtils.getDimenRes("v5_sell_dialog_width"));
			attrs.height = getResources().getDimensionPixelSize(
					SellUtils.getDimenRes("v5_sell_dialog_height"));
			attrs.gravity = Gravity.CENTER;
			window.setAttributes(attrs);
			// The transparent background leaves only the layout's own drawing visible around the
			// content.
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(SellUtils.getLayoutRes("v5_sell_dialog_loading"), container);
		((TextView) view.findViewById(SellUtils
				.getIdRes("v5_sell_content"))).setText(message);
		loadingImage = (ImageView) view.findViewById(SellUtils
				.getIdRes("v5_sell_loading_img"));
		// The image gets its animation here, and onDetach clears it.
		loadingImage.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				SellUtils.getAnimRes("v5_sell_loading")));
		return view;
	}

	@Override
	public final void onDetach() {
		loadingImage.clearAnimation();
		super.onDetach();
	}
}
