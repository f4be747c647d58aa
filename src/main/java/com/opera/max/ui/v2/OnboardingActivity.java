/*
 * Onboarding screen, built on ContentFragment, that shows three swipeable pages with a dot
 * indicator. setupContent turns UserSettings silent mode on and onDestroy turns it off, so it
 * lasts exactly as long as the screen.
 */
package com.opera.max.ui.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.UserSettings;
import com.opera.max.ui.RelativeRect;
import com.opera.max.ui.drarino.MultiListenViewPager;

public class OnboardingActivity extends ContentFragment {

    @Override
    protected final void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        UserSettings.getInstance().setSilent(true);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.onboarding_view, container, false);
        MultiListenViewPager pager = (MultiListenViewPager) rootView
                .findViewById(R.id.onboarding_pages);
        // There are only three pages, so a limit of 3 keeps all of them alive while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new OnboardingPagerAdapter(this));

        CirclePageTabIndicator indicator = (CirclePageTabIndicator) rootView
                .findViewById(R.id.onboarding_indicator);
        indicator.setViewPager(pager);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Silent mode is cleared before the base teardown runs.
        UserSettings.getInstance().setSilent(false);
        super.onDestroy();
    }

    @Override
    protected final void destroyContent() {
    }

    /**
     * A single static region that OnboardingPageFragment passes to containsPoint, so every page
     * hit-tests against the same area.
     */
    static final RelativeRect adController = new RelativeRect();
}
