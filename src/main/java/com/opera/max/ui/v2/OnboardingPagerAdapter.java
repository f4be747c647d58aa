/*
 * Gives the onboarding pager three pages. a(int) maps each position to a page layout and returns a
 * new OnboardingPageFragment whose arguments carry that layout id. The fragment manager comes from
 * the owning OnboardingActivity.
 */
package com.opera.max.ui.v2;

import android.app.Fragment;
import android.os.Bundle;

import com.opera.max.R;

public final class OnboardingPagerAdapter extends android.support.v13.app.f {
    /**
     * This is true when assertions are disabled for OnboardingActivity's class.
     */
    private static final boolean assertionsDisabled = !OnboardingActivity.class
            .desiredAssertionStatus();
    final OnboardingActivity activity;

    public OnboardingPagerAdapter(OnboardingActivity activity) {
        super(activity.getFragmentManager());
        this.activity = activity;
    }

    @Override
    public final Fragment a(int position) {
        final int resourceId;

        switch (position) {
            case 0:
                resourceId = R.layout.onboarding_page1;
                break;
            case 1:
                resourceId = R.layout.onboarding_page2;
                break;
            case 2:
                resourceId = R.layout.onboarding_page3;
                break;
            default:
                // A position outside 0–2 throws when assertions are enabled. Otherwise it falls
                // back to the third page, so position 5 gets onboarding_page3.
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
                resourceId = R.layout.onboarding_page3;
                break;
        }

        Fragment fragment = new OnboardingPageFragment();
        Bundle args = new Bundle();
        args.putInt("resource_id", resourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final int getCount() {
        // Must match the cases in a(int); a larger count sends positions into the default branch.
        return 3;
    }
}
