/*
 * Time-range dialog for the traffic idle window. Its pickers start from the stored idle start and
 * end times. Confirming writes both times back to UserSettings and then posts
 * IdleTimeChangedEvent.
 */
package com.opera.max.ui.packagequery;

import com.opera.max.R;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.TimeOfDay;
import com.opera.max.events.IdleTimeChangedEvent;

public final class ScheduleTimeDialog extends TimeRangeDialog {

    @Override
    protected final TimeOfDay updateTitleView() {
        // Supplies the start time of the range that TimeRangeDialog loads into its first picker
        // and title.
        return UserSettings.getInstance().getTrafficIdleStartTime();
    }

    @Override
    protected final TimeOfDay getEndTime() {
        return UserSettings.getInstance().getTrafficIdleEndTime();
    }

    @Override
    protected final void saveTimes(TimeOfDay startTime, TimeOfDay endTime) {
        final UserSettings appSettings = UserSettings.getInstance();
        appSettings.setTrafficIdleStartTime(startTime);
        appSettings.setTrafficIdleEndTime(endTime);
        // The event is posted after both setters, so subscribers read the new start and end
        // together.
        EventBus.post(new IdleTimeChangedEvent());
    }

    @Override
    protected final String getTitle() {
        return getResources().getString(R.string.DREAM_SET_UPLOAD_TIME);
    }

    @Override
    protected final String getSummary() {
        return getResources().getString(R.string.DREAM_SET_UPLOAD_SUMMARY);
    }
}
