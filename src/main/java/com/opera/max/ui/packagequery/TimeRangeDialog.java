/*
 * Template for confirm dialogs that edit a start and end time with two DrarinoTimePicker wheels.
 * Subclasses supply the title, the summary, the initial start time through updateTitleView, the
 * initial end time, and saveTimes. createContentView fills both pickers from those sources, and
 * onOK passes the picked values to saveTimes before the base OK handling.
 */
package com.opera.max.ui.packagequery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.TimeOfDay;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase;

public abstract class TimeRangeDialog extends ConfirmDialogBase {
    /**
     * These are assigned in createContentView and stay null until the view is built, which onOK
     * checks.
     */
    private DrarinoTimePicker startPicker;
    private DrarinoTimePicker endPicker;

    @Override
    protected final void releaseViews() {
    }

    @Override
    protected final View createContentView(LayoutInflater inflater,
            ViewGroup parent) {
        View view = inflater.inflate(R.layout.dialog_set_time_range, parent,
                false);
        if (DeviceInfo.isEtonDevice()) {
            LinearLayout localLinearLayout = (LinearLayout) view
                    .findViewById(R.id.layout_inner);
            // On these devices the pickers are stacked instead of side by side.
            localLinearLayout.setOrientation(LinearLayout.VERTICAL);
        }
        TextView textView =
                (TextView) view.findViewById(R.id.drarino_set_traffic_time_dialog_title);
        textView.setText(getTitle());

        textView = (TextView) view.findViewById(R.id.drarino_set_traffic_time_dialog_summary);
        textView.setText(getSummary());

        startPicker =
                (DrarinoTimePicker) view.findViewById(R.id.drarino_traffic_start_time_wheel);
        // updateTitleView and getEndTime are each called twice, here and for the title, so every
        // call re-reads the subclass source.
        applyTime(startPicker, updateTitleView());

        endPicker =
                (DrarinoTimePicker) view.findViewById(R.id.drarino_traffic_end_time_wheel);
        applyTime(endPicker, getEndTime());

        // The dialog title is the two times joined by a hyphen, using each TimeOfDay's string
        // form.
        setTitle(updateTitleView() + "-" + getEndTime());
        return view;
    }

    @Override
    protected void onOK() {
        // If the view was never created, nothing is saved, but OK handling still goes on.
        if (startPicker != null
                && endPicker != null) {
            saveTimes(readTime(startPicker), readTime(endPicker));
        }

        super.onOK();
    }

    private static void applyTime(DrarinoTimePicker picker, TimeOfDay time) {
        picker.setCurrentHour(time.hour);
        picker.setCurrentMinute(time.minute);
    }

    private static TimeOfDay readTime(DrarinoTimePicker picker) {
        return new TimeOfDay(picker.getCurrentHour(),
                picker.getCurrentMinute());
    }

    protected abstract void saveTimes(TimeOfDay startTime, TimeOfDay endTime);

    protected abstract TimeOfDay updateTitleView();

    protected abstract TimeOfDay getEndTime();

    protected abstract String getTitle();

    protected abstract String getSummary();

}
