package com.opera.max.ui.v5.trafficsell;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The original price beside a discounted one, drawn struck through.
 */
public class SellDiscountTextView extends TextView {

	public SellDiscountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
