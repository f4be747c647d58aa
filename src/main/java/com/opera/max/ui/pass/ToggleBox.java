/*
 * Row with an icon, a title and a checkbox, configured from XML attributes. Constructors only read
 * attributes into fields. onFinishInflate inflates and binds the children, then applies the stored
 * icon and title, and later setters reapply them. Every view access is null-checked because the
 * children exist only after that step.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.drarino.pass.R;

public class ToggleBox extends RelativeLayout {
	@InjectView(R.id.title) private TextView mTitleView;
	@InjectView(R.id.icon) private ImageView mIconView;
	@InjectView(R.id.toggle) private CheckBox mToggle;

	private Drawable icon;
	private String title;
	private int titleSize;
	private int titleColor;

	/**
	 * When the view is built in code, the framework does not call onFinishInflate, so no children
	 * exist and the setters only store values.
	 */
	public ToggleBox(Context context) {
		super(context);

		readAttributes(null, 0);
	}

	public ToggleBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(attrs, 0);
	}

	public ToggleBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(attrs, defStyle);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		updateIcon();
	}

	public void setTitle(String title) {
		this.title = title;
		updateTitle();
	}

	/**
	 * Ignored while the checkbox is not bound; the value is not stored for later.
	 */
	public void setChecked(boolean checked) {
		if (mToggle != null) {
			mToggle.setChecked(checked);
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		if (mToggle != null) {
			mToggle.setOnCheckedChangeListener(listener);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Adds the child layout into this view; it must run before inject so the ids resolve.
		inflate(getContext(), R.layout.drarino_layout_toggle_box, this);
		ButterKnife.inject(this);

		updateIcon();
		updateTitle();
	}

	private void readAttributes(AttributeSet attrs, int defStyle) {
		TypedArray arr = getContext().obtainStyledAttributes(attrs,
			R.styleable.PassClickableBox, defStyle,
			0);

		// The indices are positions within the PassClickableBox styleable; a missing attribute
		// gives null or 0.
		title = arr.getString(2);
		titleSize = arr.getDimensionPixelSize(0, 0);
		titleColor = arr.getColor(1, 0);
		icon = arr.getDrawable(3);

		arr.recycle();
	}

	private void updateTitle() {
		if (mTitleView != null) {
			mTitleView.setText(title == null ? "" : title);
			// A size or colour of 0 counts as not set and keeps the layout's own value.
			if (titleSize > 0) {
				mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			}
			if (titleColor != 0) {
				mTitleView.setTextColor(titleColor);
			}
		}
	}

	private void updateIcon() {
		if (mIconView != null) {
			if (icon == null) {
				// INVISIBLE keeps the icon's space in the layout, unlike GONE.
				mIconView.setVisibility(View.INVISIBLE);
			} else {
				mIconView.setVisibility(View.VISIBLE);
				mIconView.setImageDrawable(icon);
			}
		}
	}
}
