/*
 * Debug loop that opens each activity class in a list a fixed number of times, one second apart,
 * and backs out of the open screen between launches. run() launches the class at index, then posts
 * a step that presses back, moves index forward once count reaches maxPerActivity, and posts this
 * runnable again while classes remain. Both runnables share count and index.
 */
package com.opera.max.ui.v2;

import android.app.Activity;

import com.opera.max.core.util.ThreadUtils;
import com.opera.max.ui.base.BaseActivity;
import com.opera.max.ui.pass.DrarinoPassStoreActivity;

import java.util.List;

final class ActivityCycler implements Runnable {
    final List<Class<?>> activities;
    final int maxPerActivity = 2;
    final int delayMillis = 1000;

    /**
     * count is how many times the class at index has been launched; the inner step resets it to 0
     * when index moves on.
     */
    int count, index = 0;
    
    public ActivityCycler(List<Class<?>> activityList) {
        activities = activityList;
    }

    @Override
    public final void run() {
        // An empty list, or one already fully walked, launches nothing and posts nothing, which
        // ends the loop.
        if (index < activities.size()) {
            count++;
            BoostDebugActivity.launchActivity(activities.get(index));

            ThreadUtils.postDelayedMain(new Runnable() {
                @Override
                public final void run() {
                    BaseActivity activity = BaseActivity.getCurrent();
                    // The DrarinoPassStoreActivity instance is never sent back, so it stays open.
                    if (activity != null && DrarinoPassStoreActivity.getInstance() != activity) {
                        activity.onBackPressed();
                    }
                    
                    // move to the next activity once the current one has been opened maxPerActivity times
                    if (count == maxPerActivity && index < activities.size()) {
                        index++;
                        count = 0;
                    }

                    // For two classes A and B the launches go A, A, B, B; after the fourth, index
                    // becomes 2 and nothing more is posted.
                    if (index < activities.size()) {
                        ThreadUtils.postDelayedMain(ActivityCycler.this, delayMillis);
                    }
                }
            }, delayMillis);
        }
    }
}
