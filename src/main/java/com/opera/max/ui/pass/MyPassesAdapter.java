/*
 * Shows pass groups first and coupons after them in one list, with a separate row widget for each
 * kind. Clicks on every row come back to this adapter as a PassEventListener: a coupon result goes
 * to the selection listener, and the other events call AppChooserDialog or open the group's detail
 * screen.
 */
package com.opera.max.ui.pass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.opera.max.R;
import com.opera.max.core.update.Coupon;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassGroup;
import com.opera.max.ui.pass.dialogs.AppChooserDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the my-passes screen: the user's pass groups, then the coupons to redeem. A coupon's
 * button goes to the selection listener; a group's buttons open, install or use its apps, or add a
 * pass on the detail screen.
 */
final class MyPassesAdapter extends BaseAdapter implements PassEventListener, PassChangeListener {
    private final Activity activity;
    private List<Coupon> coupons;
    private List<PassGroup> groups;
    private PassSelectionListener selectionListener;

    /**
     * Holds the given lists as passed; the setters below replace them with copies.
     */
    MyPassesAdapter(Activity activity, List<Coupon> coupons, List<PassGroup> groups) {
        this.activity = activity;
        this.coupons = coupons;
        this.groups = groups;
    }

    final void setSelectionListener(PassSelectionListener listener) {
        selectionListener = listener;
    }

    final void setCoupons(List<Coupon> coupons) {
        // A copy, so later changes to the caller's list reach the rows only through another set
        // call.
        this.coupons = new ArrayList<Coupon>(coupons);
        notifyDataSetChanged();
    }

    final void setGroups(List<PassGroup> groups) {
        this.groups = new ArrayList<PassGroup>(groups);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Example: 2 groups and 3 coupons give 5 rows, where positions 0 and 1 are the groups and
        // positions 2 to 4 are coupons 0 to 2.
        return groups.size() + coupons.size();
    }

    @Override
    public final Object getItem(int position) {
        return position < groups.size() ? groups.get(position) : coupons.get(position - groups.size());
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so it does not follow an item when the lists change.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // Matches the two values getItemViewType returns, so the list recycles group rows and
        // coupon rows separately.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        return position < groups.size() ? 0 : 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            MyPassPassGroupWidget widget = convertView instanceof MyPassPassGroupWidget ? (MyPassPassGroupWidget) convertView
                    : MyPassPassGroupWidget.create(activity, parent, R.drawable.pass_widget_border_normal);
            PassGroup group = groups.get(position);
            // The last argument tells whether the group has a selected pass.
            widget.bind(group, false, group.selected != null);
            widget.setOnClickListener(this);
            return widget;
        }
        MyPassPassCouponWidget widget = convertView instanceof MyPassPassCouponWidget ? (MyPassPassCouponWidget) convertView
                : MyPassPassCouponWidget.create(activity, parent);
        widget.bindCoupon(coupons.get(position - groups.size()));
        widget.setOnClickListener(this);
        return widget;
    }

    @Override
    public final void onResult(Coupon coupon) {
        // Without a listener, the coupon result is dropped.
        if (selectionListener != null) {
            selectionListener.onSelected(coupon);
        }
    }

    @Override
    public final void onAdded(Pass pass) {
        AppChooserDialog.showAppChooserByPackage(activity, pass);
    }

    @Override
    public final void onRemoved(Pass pass) {
        AppChooserDialog.showAppChooser(activity, pass);
    }

    @Override
    public final void onRefreshed() {
        AppChooserDialog.launchOrPromptVpn(activity);
    }

    @Override
    public final void onExpired(Pass pass) {
        // Both expiry and activation open the detail screen for the pass's group.
        PassDetailActivity.start(activity, pass.groupId);
    }

    @Override
    public final void onActivated(Pass pass) {
        PassDetailActivity.start(activity, pass.groupId);
    }
}
