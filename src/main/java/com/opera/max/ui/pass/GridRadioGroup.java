/*
 * Makes the buttons in a grid act as one radio group. Each added button reports its checks here;
 * this class unchecks the others and tells the listener the checked button's position in
 * radioButtons, which the grid's adapter displays.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio buttons laid out in a grid, one of them checked at a time. The listener hears the index of
 * each newly checked button.
 */
public class GridRadioGroup extends GridViewEx implements CompoundButton.OnCheckedChangeListener {

    /**
     * The adapter reads this list, and it is told after each change so the grid redraws.
     */
    final List<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private OnPageSelectedListener listener;

    public GridRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new GridRadioAdapter(this));
    }

    public final void setOnRadioButtonCheckedListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public final void clearRadioButtons() {
        radioButtons.clear();
        ((GridRadioAdapter) getAdapter()).notifyDataSetChanged();
    }

    public final void addRadioButtons(List<RadioButton> buttons) {
        for (RadioButton button : buttons) {
            button.setOnCheckedChangeListener(this);
            radioButtons.add(button);
        }
        ((GridRadioAdapter) getAdapter()).notifyDataSetChanged();
    }

    public final void setRadioChecked(int index) {
        // Indexes out of range, including -1, are ignored.
        if (index >= 0 && index < radioButtons.size()) {
            radioButtons.get(index).setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecking the others below calls back here with false; returning at once stops that
        // from looping or notifying again.
        if (!isChecked) {
            return;
        }
        for (RadioButton other : radioButtons) {
            if (other != button) {
                other.setChecked(false);
            }
        }
        if (listener != null) {
            // The position follows the order of adding, so the third button added reports 2.
            listener.onPageSelected(radioButtons.indexOf(button));
        }
    }
}
