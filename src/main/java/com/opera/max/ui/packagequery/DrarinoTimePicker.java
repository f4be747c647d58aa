/*
 * Compound view with two NumberPickers, hours 0–23 and minutes 0–59, both rendered through
 * TwoDigitFormatter. A listener on the minute picker moves the hour when the minutes wrap across
 * their bounds. The touch overrides keep the parent from intercepting gestures, so an enclosing
 * scrolling container does not take over drags on the pickers. Callers read and set the time
 * through the hour and minute accessors.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.opera.max.R;

public class DrarinoTimePicker extends FrameLayout {
    NumberPicker hourPicker;
    NumberPicker minutePicker;

    private final TwoDigitFormatter formatter = new TwoDigitFormatter();

    public DrarinoTimePicker(Context context) {
        super(context);
        initViews(context);
    }

    public DrarinoTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DrarinoTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children sit directly inside this FrameLayout and
        // the findViewById calls below find the pickers.
        inflater.inflate(R.layout.drarino_timepicker, this, true);

        hourPicker = (NumberPicker) findViewById(R.id.NiceHourPicker);
        hourPicker.setFormatter(formatter);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            final public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
            }
        });
        minutePicker = (NumberPicker) findViewById(R.id.NiceMinutePicker);
        minutePicker.setFormatter(formatter);
        // While a minute arrow is held down, the value repeats every 100 ms.
        minutePicker.setOnLongPressUpdateInterval(100);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            // carry the hour along when the minutes wrap around
            @Override
            final public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                int minVal = minutePicker.getMinValue();
                int maxVal = minutePicker.getMaxValue();
                // Example: scrolling from 59 to 0 adds one hour, and 0 to 59 subtracts one; how an
                // hour beyond 0–23 is treated is left to NumberPicker.setValue and its wrap
                // setting.
                if (oldVal == maxVal && newVal == minVal) {
                    hourPicker.setValue(hourPicker.getValue() + 1);
                } else if (oldVal == minVal && newVal == maxVal) {
                    hourPicker.setValue(hourPicker.getValue() - 1);
                }
            }

        });
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    /**
     * The value is not checked here; NumberPicker.setValue handles anything outside 0–23.
     */
    public void setCurrentHour(int time) {
        hourPicker.setValue(time);
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setCurrentMinute(int time) {
        minutePicker.setValue(time);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean b = super.onInterceptTouchEvent(event);
        // Sent on every event so a surrounding scroll view cannot steal drags meant for the
        // pickers; onTouchEvent repeats it for events that reach this view directly.
        getParent().requestDisallowInterceptTouchEvent(true);
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = super.onTouchEvent(event);
        getParent().requestDisallowInterceptTouchEvent(true);
        return b;
    }
}
