/*
 * One onboarding page. Its layout id comes from the "resource_id" argument that
 * OnboardingPagerAdapter sets. When that layout contains the ad image, a touch inside the
 * OnboardingActivity.adController region marks the first-run experience as shown and opens the
 * pass store.
 */
package com.opera.max.ui.v2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.R;
import com.opera.max.core.AppSettings;
import com.opera.max.core.SettingKey;
import com.opera.max.core.util.ViewTouchListener;
import com.opera.max.ui.FitHeightImageView;
import com.opera.max.ui.drarino.DrarinoStartActivity;

public final class OnboardingPageFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            final Bundle savedInstanceState) {

        // The fragment must be created with arguments that hold "resource_id", as
        // OnboardingPagerAdapter does.
        Bundle args = getArguments();

        View view = inflater.inflate(args.getInt("resource_id"), container, false);

        view.setOnTouchListener(new ViewTouchListener());

        final FitHeightImageView view1 = (FitHeightImageView) view.findViewById(R.id.onboarding_img_ad);
        
        // Only layouts that have onboarding_img_ad get the hit test; other pages just get the
        // shared touch listener.
        if (view1 != null) {
            view1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    boolean contains = view1.containsPoint(event.getX(), event.getY(), OnboardingActivity.adController);

                    if (contains) {
                        // The host activity has to be a DrarinoStartActivity, because it is cast
                        // to one here.
                        AppSettings.getInstance(getActivity()).setSetting(SettingKey.FIRST_RUN_EXPERIENCE_SHOWN, true);
                        ((DrarinoStartActivity) getActivity()).openPassStore();
                    }

                    // Returning false for touches outside the region leaves them unconsumed, so
                    // they go on to other handlers.
                    return contains;
                }
            });
        }

        return view;
    }

}
