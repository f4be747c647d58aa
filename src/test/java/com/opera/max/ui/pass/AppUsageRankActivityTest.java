package com.opera.max.ui.pass;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.opera.max.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J9, in part: the usage ranking opens and, with no usage read back, shows its empty state.
 * Recorded usage can't be read back yet: TrafficDatabase's insert and summary query use strings
 * the code hides (an empty column name, an empty replace target), so the ranked list isn't tested.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUsageRankActivityTest {
    @Test
    public void opensAndShowsItsEmptyState() {
        DrarinoPassAppUsageRankActivity activity = Robolectric.buildActivity(DrarinoPassAppUsageRankActivity.class).setup().get();
        AppUsageRankListView list = (AppUsageRankListView) activity.findViewById(R.id.pass_usage_rank_list);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pass_empty_view).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
