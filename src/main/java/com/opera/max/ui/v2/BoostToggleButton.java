/*
 * A ToggleButton that moves its text to the right edge when checked and to the left when
 * unchecked, keeping it vertically centred.
 */
package com.opera.max.ui.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ToggleButton;

public class BoostToggleButton extends ToggleButton {

    public BoostToggleButton(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public BoostToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostToggleButton(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean checked) {
        // Gravity is set after super.setChecked, so isChecked already reflects the new state.
        super.setChecked(checked);
        if (isChecked()) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }
}
