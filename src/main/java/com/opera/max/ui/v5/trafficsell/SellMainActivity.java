/*
 * Hosts the sale pages and acts as their result listener. It binds itself to SellBaseFragment on
 * create and unbinds on destroy. Activity results, the title-bar back action, the back key and the
 * notice button are each routed to whichever page is current. Analytics sessions follow the start,
 * resume, pause and stop callbacks.
 */
package com.opera.max.ui.v5.trafficsell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.opera.max.R;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.ui.pass.PassBaseActivity;

public class SellMainActivity extends PassBaseActivity implements OnResultListener {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SellMainActivity.class));
        StatAgentManager.getInstance().trackEvent(
                AnalyticsEvent.OPEN_BUY_PACKAGE_PAGE.name());
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        // Binding happens before the layout is inflated, so any fragment created during inflation
        // already finds the host.
        SellBaseFragment.bindHost(this);
        setContentView(SellUtils.getLayoutRes("v5_sell_main_activity"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatAgentManager.getInstance().onResume(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgentManager.getInstance().startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgentManager.getInstance().endSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatAgentManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        SellMainFragment.unbindHost(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The main page starts the contact picker through this activity, so results land here and
        // are forwarded to the current page.
        SellBaseFragment current = SellBaseFragment.getCurrent();
        if (null != current)
            current.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title == null ? "" : title.toString());
    }

    @Override
    public final void onResult(int type) {
        // Page type 0, the main page, gets an order-record notice whose click runs the current
        // page's primary action; any other type hides the notice.
        if (type == 0) {
            showNotice(
                    getResources().getString(R.string.v5_sell_order_record),
                    new View.OnClickListener() {

                        @Override
                        public final void onClick(View v) {
                            SellUtils.hideKeyboard(SellMainActivity.this);
                            SellBaseFragment current = SellBaseFragment.getCurrent();
                            if (null != current)
                                current.onPrimaryAction();
                        }
                    });
        } else {
            showNotice(null, null);
        }
    }

    @Override
    protected final void goBack() {
        SellBaseFragment current = SellBaseFragment.getCurrent();
        if (null != current)
            current.popBackIfAdded();
    }

    @Override
    public void onBackPressed() {
        SellBaseFragment current = SellBaseFragment.getCurrent();
        // The current page may handle back itself; otherwise default back handling runs, which
        // also pops fragment transactions.
        if (null == current || !current.consumeBack())
            super.onBackPressed();
    }
}
