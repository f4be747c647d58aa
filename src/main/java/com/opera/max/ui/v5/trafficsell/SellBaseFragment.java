/*
 * Base for the sale pages hosted by one activity, with the host activity, its result callback and
 * the most recently shown page kept in static fields shared by all instances. The host binds
 * itself first; a page then marks itself current when it attaches or is unhidden, and reports its
 * title and page type to the host when it resumes or is unhidden. A page switch hides the current
 * fragment and adds or shows the next one on the back stack. Each page owns a purchase manager
 * that must be created through initRequestHelper before onDestroy, which cancels all of that
 * manager's pending requests.
 */
package com.opera.max.ui.v5.trafficsell;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.opera.max.core.purchase.Order;
import com.opera.max.core.purchase.ProductList;
import com.opera.max.core.purchase.PurchaseListener;
import com.opera.max.core.purchase.PurchaseManager;

import java.util.List;

abstract class SellBaseFragment extends Fragment implements PurchaseListener {
    private static OnResultListener hostCallback;
    private static Activity hostActivity;
    private PurchaseManager requestHelper;
    private static SellBaseFragment currentFragment;

    /**
     * The activity must implement OnResultListener, or the cast throws.
     */
    public static void bindHost(Activity activity) {
        hostActivity = activity;
        hostCallback = (OnResultListener) activity;
    }

    public static void unbindHost(Activity activity) {
        // Only the activity that bound can unbind, so an older host being destroyed does not clear
        // a newer one's binding.
        if (hostActivity == activity) {
            hostCallback = null;
            hostActivity = null;
            currentFragment = null;
        }
    }

    protected abstract String getTitle();

    protected abstract int getPageType();

    /**
     * Run by the host's notice button; the default does nothing.
     */
    protected void onPrimaryAction() {
    }

    protected void popBackIfAdded() {
        if (isActive())
            hostActivity.getFragmentManager().popBackStack();
    }

    protected boolean consumeBack() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        if (!isHidden) {
            markCurrent();
            refreshTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitle();
    }

    @Override
    public void onDestroy() {
        getRequestHelper().cancelPurchase();
        getRequestHelper().cancelOrderList();
        getRequestHelper().cancelProductList();
        getRequestHelper().cancelQuery();
        super.onDestroy();
    }

    private void markCurrent() {
        if (currentFragment != this) {
            currentFragment = this;
        }
    }

    public static SellBaseFragment getCurrent() {
        return currentFragment;
    }

    protected static void switchFragment(SellBaseFragment currentFragment,
            SellBaseFragment newFragment) {
        if (null == hostActivity || null == hostActivity.getFragmentManager())
            return;

        SellUtils.hideKeyboard(hostActivity);
        FragmentTransaction ft = hostActivity.getFragmentManager().beginTransaction();
        // A fragment that was added once is only shown again, so it is never added to the
        // container a second time.
        if (!newFragment.isAdded()) {
            ft.hide(currentFragment).add(
                    SellUtils.getIdRes("v5_sale_fragment_container"), newFragment);
        } else {
            ft.hide(currentFragment).show(newFragment);
        }
        // Each switch goes on the back stack, so popping it hides the new page and shows the
        // previous one again.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void refreshTitle() {
        if (hostCallback != null) {
            getActivity().setTitle(getTitle());
            // The host uses the page type to decide whether to show its notice button.
            hostCallback.onResult(getPageType());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        markCurrent();
    }

    public void initRequestHelper() {
        requestHelper = new PurchaseManager(hostActivity);
        requestHelper.setListener(this);
    }

    public PurchaseManager getRequestHelper() {
        return requestHelper;
    }

    @Override
    public void onStatus(int statusCode) {
        // Don't implement by default
    }

    @Override
    public void onProductList(int statusCode, ProductList list) {
        // Don't implement by default
    }

    @Override
    public void onOrder(int statusCode, Order order) {
        // Don't implement by default
    }

    @Override
    public void onOrderList(int statusCode, List<Order> all) {
        // Don't implement by default
    }

    /**
     * True only while attached, added and not being removed; callers check it before touching the
     * activity.
     */
    public boolean isActive() {
        return !super.isDetached() && super.isAdded() && !super.isRemoving();
    }
}
