/*
 * Shows a pass's name, price and description, plus a list of payment options; tapping an option
 * starts an OrderManager purchase with this activity as listener. onResult(int) reports how the
 * purchase went. Codes 1000 and 2000 start polling queryOrder with growing delays, and the query
 * answers arrive in onResult(int, OrderInfo). That method either polls again, shows the order
 * details, or shows an error, and records a PayResult. finish() turns the recorded PayResult into
 * the result for whoever called start(). The pass fields and the order manager's hash code are
 * kept across recreation through saved state.
 */
package com.opera.max.ui.v6.passsell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.purchase.OrderInfo;
import com.opera.max.core.purchase.OrderListener;
import com.opera.max.core.purchase.OrderManager;
import com.opera.max.core.util.FragmentUtils;
import com.opera.max.ui.pass.PassBaseActivity;
import com.opera.max.ui.pass.PayPage;
import com.opera.max.ui.pass.dialogs.LoadingDialog;
import com.opera.max.ui.pass.dialogs.MessageDialog;

public class PassSellMainActivity extends PassBaseActivity implements OrderListener {
    private TextView titleView;
    private TextView priceView;
    private TextView descView;
    private View loadingView;
    private View detailsPanel;
    private View footerPanel;
    private TextView orderNoView;
    private TextView payTypeView;
    private TextView receiverView;

    PassInfo passInfo;
    OrderManager payTask;

    LoadingDialog progressDialog;
    private LoadingDialog waitDialog;

    PayResult result;

    private int retryCount;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Launching PassSellMainActivity
    public static void start(Activity activity, final PassInfo info, final int requestCode) {
        if (info != null) {
            Intent intent = new Intent(activity, PassSellMainActivity.class);
            intent.putExtra("passid", info.passId);
            intent.putExtra("name", info.name);
            intent.putExtra("price", info.price);
            intent.putExtra("marketPrice", info.marketPrice);
            intent.putExtra("desc", info.desc);
            intent.putExtra("couponid", info.couponId);
            intent.putExtra("rcvno", info.receiverNo);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v6_pass_pay_main);

        titleView = (TextView)findViewById(R.id.title_view);
        priceView = (TextView)findViewById(R.id.price_view);
        descView = (TextView)findViewById(R.id.desc_view);

        // On a fresh launch the fields come from the Intent. A missing price or market price reads
        // as -1 before formatting.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                passInfo = new PassInfo();

                passInfo.passId = intent.getStringExtra("passid");
                passInfo.name = intent.getStringExtra("name");
                passInfo.price = intent.getDoubleExtra("price", -1);
                passInfo.marketPrice = intent.getDoubleExtra("marketPrice", -1);
                passInfo.desc = intent.getStringExtra("desc");
                passInfo.couponId = intent.getStringExtra("couponid");
                passInfo.receiverNo = intent.getStringExtra("rcvno");

                titleView.setText(passInfo.name);
                priceView.setText(PayPage.formatPrice(this, passInfo.price, passInfo.marketPrice));
                descView.setText(passInfo.desc);
            }
        } else {
            if (savedInstanceState != null) {
                passInfo = new PassInfo();

                passInfo.passId = savedInstanceState.getString("passid");
                passInfo.name = savedInstanceState.getString("name");
                passInfo.price = savedInstanceState.getDouble("price");
                passInfo.marketPrice = savedInstanceState.getDouble("marketPrice");
                passInfo.desc = savedInstanceState.getString("desc");
                passInfo.couponId = savedInstanceState.getString("couponid");
                passInfo.receiverNo = savedInstanceState.getString("rcvno");

                // Looks the manager up by the hashCode saved in onSaveInstanceState and reattaches
                // this instance as its listener. This lets callbacks from a purchase in progress
                // reach the recreated activity. If nothing is found, payTask stays null.
                payTask = OrderManager.getInstance(savedInstanceState.getInt("traffic_mgr"));
                if (payTask != null) {
                    payTask.setListener(this);
                }

                titleView.setText(passInfo.name);
                priceView.setText(PayPage.formatPrice(this, passInfo.price, passInfo.marketPrice));
                descView.setText(passInfo.desc);
            }
        }

        loadingView = findViewById(R.id.loading_view);

        // Initialize payment options listview
        ListView list = (ListView)findViewById(R.id.payoptions_listview);
        list.setAdapter(new PayOptionAdapter(this));

        detailsPanel = findViewById(R.id.pay_details_panel);
        footerPanel = findViewById(R.id.footer);
        orderNoView = (TextView)findViewById(R.id.order_no_view);
        payTypeView = (TextView)findViewById(R.id.pay_type_view);
        receiverView = (TextView)findViewById(R.id.receiver_view);

        // Both dialogs are created once per instance. The adapter shows progressDialog while the
        // purchase starts, and waitDialog covers the polling phase.
        progressDialog = new LoadingDialog();
        progressDialog.setMessage(getResources().getString(R.string.v6_twopgdialog_fetching));
        waitDialog = new LoadingDialog();
        waitDialog.setMessage(getResources().getString(R.string.v6_twopgdialog_wait_retrive));
    }

    @Override protected void onPause() {
        progressDialog.dismiss();
        super.onPause();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // State is written only when passInfo exists. Without it, nothing is stored, including the
        // manager's hash code.
        if (passInfo != null) {
            outState.putString("passid", passInfo.passId);
            outState.putString("name", passInfo.name);
            outState.putDouble("price", passInfo.price);
            outState.putDouble("marketPrice", passInfo.marketPrice);
            outState.putString("desc", passInfo.desc);
            outState.putString("couponid", passInfo.couponId);
            outState.putString("rcvno", passInfo.receiverNo);

            if (payTask != null) {
                outState.putInt("traffic_mgr", payTask.hashCode());
            }
            super.onSaveInstanceState(outState);
        }
    }

    @Override protected void onDestroy() {
        // Dropping pending retry runnables stops a delayed queryOrder from running after the
        // activity is gone. Detaching the listener stops callbacks into the destroyed instance.
        handler.removeCallbacksAndMessages(null);
        if (payTask != null) {
            payTask.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // A recorded result returns its resultCode together with the trade number and pay type.
        // With no result, for example when the user leaves before paying, the caller gets 1002.
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("trade_no", result.detail.tradeNo);
            intent.putExtra("pay_type", result.detail.payType);
            setResult(result.resultCode, intent);
        } else {
            setResult(1002);
        }
        super.finish();
    }

    // implements OrderListener
    @Override
    public final void onResult(final int code) {
        progressDialog.dismissAllowingStateLoss();
        // release processing resources
        if (code != 1000 && code != 2000) {
            if (payTask != null) {
                payTask.release();
                payTask.setListener(null);
            }
        }

        switch (code) {
            case 1000:
            case 2000:
                // Polling starts with retryCount reset, so the first query is posted with a delay
                // of 0 ms.
                FragmentUtils.showDialog(getFragmentManager(), waitDialog, "", true);
                retryCount = 0;
                scheduleRetry();
                break;

            case 2002:
                break;

            case 2101:
            case 2102:
                showErrorDialog(R.string.v6_twopages_invalidparam);
                break;

            case 2204:
                showErrorDialog(R.string.v6_twopages_please_login);
                break;

            default:
                showErrorDialog(R.string.twopages_errorDialogMessage);
                break;
        }
    }

    private void showErrorDialog(int messageId) {
        MessageDialog dialog = new MessageDialog();
        dialog.setMessage(getResources().getString(messageId));
        FragmentUtils.showDialog(getFragmentManager(), dialog, "", true);
    }

    // implements OrderListener
    @Override
    public final void onMessage(final String msg) {
        // do nothing
    }

    @Override
    public final void onResult(final int code, final OrderInfo info) {
        if (code != 2000) {
            // Stop waiting unless it's processing
            waitDialog.dismissAllowingStateLoss();
        }

        // Only the first callback creates the result, so detail keeps that first OrderInfo. Later
        // outcomes change only resultCode, through setResultCode.
        if (result == null) {
            result = new PayResult();
            result.resultCode = code;
            result.detail = info;
        }

        switch (code) {
            case 1000:
                setResultCode(1000);
                // The details panel appears only when all three activity strings are non-empty.
                // Otherwise the screen finishes at once and returns 1000 with the stored details.
                boolean showResult = result != null
                        && !TextUtils.isEmpty(result.detail.activityTitle)
                        && !TextUtils.isEmpty(result.detail.activityResultTitle)
                        && !TextUtils.isEmpty(result.detail.activityResultBody);
                if (showResult) {
                    loadingView.setVisibility(View.GONE);

                    detailsPanel.setVisibility(View.VISIBLE);
                    footerPanel.setVisibility(View.VISIBLE);

                    orderNoView.setText(result.detail.activityTitle);
                    payTypeView.setText(result.detail.activityResultTitle);
                    receiverView.setText(result.detail.activityResultBody);

                } else {
                    finish();
                }
                break;

            case 1001:
            // Both of these failures are reported to the caller as 1001.
            case 1002: {
                showErrorDialog(R.string.v6_twopages_purchase_fail);
                setResultCode(1001);
                break;
            }

            case 2000:
                scheduleRetry();
                break;

            // This code is reported to the caller as 1002, unlike the other failures.
            case 2001: {
                showErrorDialog(R.string.twopages_errorDialogMessage);
                setResultCode(1002);
                break;
            }

            default:
                showErrorDialog(R.string.twopages_errorDialogMessage);
                setResultCode(1001);
                break;
        }
    }

    /**
     * Releases the manager and overwrites the code that finish() will return. result must already
     * be set before this is called.
     */
    private void setResultCode(int code) {
        if (payTask != null) {
            payTask.release();
        }

        result.resultCode = code;
    }

    /**
     * Each call posts one query with a delay of retryCount × 2000 ms. Calls one to five wait 0,
     * 2000, 4000, 6000 and 8000 ms, and the sixth call gives up with 1001. Removing earlier
     * callbacks first keeps at most one query pending, and cancelQuery stops any request still
     * running before the new one starts.
     */
    private void scheduleRetry() {
        if (payTask != null) {
            if (retryCount >= 5) {
                waitDialog.dismissAllowingStateLoss();
                showErrorDialog(R.string.v6_twopages_purchase_fail);
                retryCount = 0;
                setResultCode(1001);
            } else {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (payTask != null) {
                            payTask.cancelQuery();
                            payTask.queryOrder();
                        }
                    }
                }, retryCount * 2000);
                retryCount++;
            }
        }
    }
}
