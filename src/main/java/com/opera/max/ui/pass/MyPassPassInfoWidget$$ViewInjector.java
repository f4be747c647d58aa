/*
 * Binds the five child views of a MyPassPassInfoWidget. inject looks each one up in the source by
 * resource id and writes it into the widget field of the same name through InjectUtils.setMember.
 * reset sets those same fields back to null. inject has to run after the layout is inflated, so
 * that the ids can be found.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;

import com.opera.max.R;

public class MyPassPassInfoWidget$$ViewInjector
{
    /**
     * The quoted field description goes to the finder, which can use it when reporting a missing
     * required view. forceAccess is passed on so that the private fields of the widget can still
     * be set.
     */
    public static void inject(ButterKnife.Finder finder, MyPassPassInfoWidget widget, Object source, boolean forceAccess)
    {
        View iconView = finder.findRequiredView(source, R.id.app_pass_icon, "field 'mPassIcon'");
        if (iconView != null) {
            InjectUtils.setMember(widget, widget.getClass(), "mPassIcon", iconView, forceAccess);
        }
        View titleView = finder.findRequiredView(source, R.id.app_pass_title, "field 'mTitle'");
        if (titleView != null) {
            InjectUtils.setMember(widget, widget.getClass(), "mTitle", titleView, forceAccess);
        }
        View expireDateView = finder.findRequiredView(source, R.id.app_pass_expire_date, "field 'mExpireDate'");
        if (expireDateView != null) {
            InjectUtils.setMember(widget, widget.getClass(), "mExpireDate", expireDateView, forceAccess);
        }
        View leftView = finder.findRequiredView(source, R.id.app_pass_left, "field 'mLeftTextView'");
        if (leftView != null) {
            InjectUtils.setMember(widget, widget.getClass(), "mLeftTextView", leftView, forceAccess);
        }
        View couponTipsView = finder.findRequiredView(source, R.id.app_pass_coupon_tips, "field 'mCouponTips'");
        if (couponTipsView != null) {
            InjectUtils.setMember(widget, widget.getClass(), "mCouponTips", couponTipsView, forceAccess);
        }
    }

    /**
     * After this runs, bindPass and updateTimeText would hit null views until inject runs again,
     * because they use these fields without checks.
     */
    public static void reset(MyPassPassInfoWidget widget, boolean forceAccess)
    {
        InjectUtils.setMember(widget, widget.getClass(), "mPassIcon", null, forceAccess);
        InjectUtils.setMember(widget, widget.getClass(), "mTitle", null, forceAccess);
        InjectUtils.setMember(widget, widget.getClass(), "mExpireDate", null, forceAccess);
        InjectUtils.setMember(widget, widget.getClass(), "mLeftTextView", null, forceAccess);
        InjectUtils.setMember(widget, widget.getClass(), "mCouponTips", null, forceAccess);
    }
}
