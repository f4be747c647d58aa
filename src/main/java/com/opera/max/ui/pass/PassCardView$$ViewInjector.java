package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;

/**
 * Binds the three card fields by view id. The field name strings must match the declared fields
 * exactly.
 */
public class PassCardView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final PassCardView target, Object source, boolean onlyView) {
        View view = finder.findRequiredView(source, 2131099930, "field 'mBannerView'");
        if (view != null) {
            InjectUtils.setMember(target, target.getClass(), "mBannerView", view, onlyView);
        }
        view = finder.findRequiredView(source, 2131099931, "field 'mPassDescTxt'");
        if (view != null) {
            InjectUtils.setMember(target, target.getClass(), "mPassDescTxt", view, onlyView);
        }
        view = finder.findRequiredView(source, 2131099932, "field 'mActionTxt'");
        if (view != null) {
            InjectUtils.setMember(target, target.getClass(), "mActionTxt", view, onlyView);
        }
    }

    /**
     * Clears the same three fields. onlyView is passed through unchanged.
     */
    public static void reset(PassCardView target, boolean onlyView) {
        InjectUtils.setMember(target, target.getClass(), "mBannerView", null, onlyView);
        InjectUtils.setMember(target, target.getClass(), "mPassDescTxt", null, onlyView);
        InjectUtils.setMember(target, target.getClass(), "mActionTxt", null, onlyView);
    }
}
