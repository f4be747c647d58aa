/*
 * Builds an overlay toast window from an inflated layout and hands it to ToastManager, which shows
 * queued toasts one at a time, merges a toast into a queued one with the same text, and removes
 * each toast after its duration. Window parameters are built in show, so position, gravity and
 * animation must be set before calling it. The static helpers create, fill and show a toast in one
 * call.
 */
package com.opera.max.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.UserSettings;

/**
 * A replaceable toast. When two ReplaceableToast's with the same text are created, the queued one
 * is reused and its text and duration are replaced by the new one's, to avoid that a lot of
 * toasts get aligned in the screen, and it will look messy.
 */
@SuppressLint("InflateParams")
public final class ReplaceableToast {
	private final Context context;

	final View view;
	final WindowManager windowManager;
	final TextView textView;
	ToastCallback callback;
	private final LinearLayout layout;
	/**
	 * Filled in by show and read by ToastManager when it adds the view.
	 */
	WindowManager.LayoutParams params;

	private AnimationType animation = AnimationType.FADE;

	public int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	int duration = 2000;
	public int xOffset = 0;
	public int yOffset = 0;

	/**
	 * Stores the application context rather than the one passed in; a null context throws
	 * IllegalArgumentException.
	 */
	public ReplaceableToast(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
		} else {
			throw new IllegalArgumentException("ReplaceableToast - You cannot use a null context.");
		}
		yOffset = this.context.getResources().getDimensionPixelSize(
				R.dimen.toast_y_offset);
		LayoutInflater inflate = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflate.inflate(R.layout.toast_layout, null);
		windowManager = (WindowManager) view.getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		layout = (LinearLayout) view.findViewById(R.id.toast_background);
		textView = (TextView) view.findViewById(R.id.toast_textView);
	}

	public final void show(boolean ignoreTurnOnPowerSaveMode) {
		// Returns without queuing when the user runs silently, unless the caller asks to ignore
		// that setting.
		if (!ignoreTurnOnPowerSaveMode && UserSettings.getInstance().isRunSilently()) {
			return;
		}
		params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		// FADE and any other value fall through to the system toast animation.
		params.windowAnimations = animation == AnimationType.FLYIN ? android.R.style.Animation_Translucent
				: animation == AnimationType.SCALE ? android.R.style.Animation_Dialog
						: animation == AnimationType.POPUP ? android.R.style.Animation_InputMethod
								: android.R.style.Animation_Toast;

		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.gravity = gravity;
		params.x = xOffset;
		params.y = yOffset;
		ToastManager.getInstance().enqueue(this);
	}

	public final void setText(CharSequence text) {
		textView.setText(text);
	}

	public final void setDuration(int duration) {
		// Durations above 4500 ms are clamped, so 6000 becomes 4500; smaller values, including
		// zero or negative ones, are kept as given.
		if (duration > 4500) {
			this.duration = 4500;
		} else {
			this.duration = duration;
		}
	}

	public final boolean isShowing() {
		return view != null && view.isShown();
	}

	public static void makeText(Context context, CharSequence text, int duration) {
		ReplaceableToast t = new ReplaceableToast(context);
		t.setText(text);
		t.setDuration(duration);
		t.show(false);
	}

	/**
	 * Unlike the variant taking a duration, this one calls show(true) and so shows even in silent
	 * mode.
	 */
	public static void makeText(Context context, CharSequence text) {
		ReplaceableToast t = new ReplaceableToast(context);
		t.setText(text);
		t.setDuration(2000);
		t.show(true);
	}

	public static void show(Context context, CharSequence text, int duration) {
		makeText(context, text, duration);
	}

	public static void show(Context context, int textId) {
		makeText(context, textId);
	}

	/**
	 * Resolves the string and goes through the duration variant, so unlike makeText(Context,
	 * CharSequence) this one respects silent mode.
	 */
	public static void makeText(Context context, int textId) {
		makeText(context, context.getResources().getString(textId), 2000);
	}
}
