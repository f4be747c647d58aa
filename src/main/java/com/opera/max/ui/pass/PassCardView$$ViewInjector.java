/*
 * Binds PassCardView's three annotated views. inject looks up each required view by id through the
 * finder and stores it into the named field with InjectUtils.setMember. reset writes null into the
 * same three fields. PassCardView.onFinishInflate triggers this through ButterKnife.inject.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;

import com.opera.max.R;

public class PassCardView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final PassCardView target, Object source, boolean onlyView) {
        // The description string names the target field, for the finder's error report when the
        // view is missing.
        View view = finder.findRequiredView(source, R.id.pass_banner, "field 'mBannerView'");
        // A null lookup skips the assignment and leaves the field as it was.
        if (view != null) {
            InjectUtils.setMember(target, target.getClass(), "mBannerView", view, onlyView);
        }
        view = finder.findRequiredView(source, R.id.pass_desc, "field 'mPassDescTxt'");
        if (view != null) {
            InjectUtils.setMember(target, target.getClass(), "mPassDescTxt", view, onlyView);
        }
        view = finder.findRequiredView(source, R.id.pass_action_btn, "field 'mActionTxt'");
        if (view != null) {
            InjectUtils.setMember(target, target.getClass(), "mActionTxt", view, onlyView);
        }
    }

    public static void reset(PassCardView target, boolean onlyView) {
        InjectUtils.setMember(target, target.getClass(), "mBannerView", null, onlyView);
        InjectUtils.setMember(target, target.getClass(), "mPassDescTxt", null, onlyView);
        InjectUtils.setMember(target, target.getClass(), "mActionTxt", null, onlyView);
    }
}
