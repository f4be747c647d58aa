/*
 * Shows the app usage ranking list with an empty-state view. It owns one AppIconCache, which
 * onCreate creates, getRankHelper hands out and onDestroy destroys.
 */
package com.opera.max.ui.pass;

import android.os.Bundle;

import com.opera.max.R;
import com.opera.max.ui.base.AppIconCache;

public class DrarinoPassAppUsageRankActivity extends PassBaseActivity {

    private AppIconCache rankHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rankHelper = new AppIconCache(24);
        rankHelper.release();

        setContentView(R.layout.pass_usage_rank_activity);
        AppUsageRankListView listView = (AppUsageRankListView) findViewById(R.id.pass_usage_rank_list);
        listView.setEmptyView(findViewById(R.id.pass_empty_view));
    }

    public final AppIconCache getRankHelper() {
        return rankHelper;
    }

    @Override
    public void onDestroy() {
        // Because the field is nulled after destroy, getRankHelper returns null afterwards and a
        // second pass cannot destroy the cache twice.
        if (rankHelper != null) {
            rankHelper.destroy();
            rankHelper = null;
        }
        super.onDestroy();
    }

}
