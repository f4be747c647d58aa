/*
 * Order-confirmation screen for one sell product: it shows the product from its arguments, lets
 * the user pick a payment method, and drives the purchase through an integer state machine. A
 * click from PaymentMethodAdapter stores the chosen method and moves to state 1, which sends a
 * PurchaseRequest through the inherited request helper. The helper's onStatus and onOrder
 * callbacks then move the state on, and refreshTitle re-queries the order on a main-thread Handler
 * with growing delays. Every setState ends in onDismiss, which shows or hides the dialogs for the
 * current state, but only while the fragment is resumed; onResume replays it and onPause cancels
 * the purchase and returns to idle.
 */
package com.opera.max.ui.v5.trafficsell;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.pay.WeixinHandler;
import com.opera.max.core.purchase.Order;
import com.opera.max.core.purchase.PayType;
import com.opera.max.core.purchase.Product;
import com.opera.max.core.purchase.PurchaseManager;
import com.opera.max.core.purchase.PurchaseRequest;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ReplaceableToast;

/**
 * 下单页面，选择支付方式.
 */
public class PaymentFragment extends SellBaseFragment {

	private TextView phoneView;
	private View rootView;
	private TextView packageView;
	private TextView discountPriceView;
	private TextView activityTitleView;
	private TextView activitySubtitleView;
	private TextView activityContentView;
	private TextView descriptionView;
	private TextView operatorView;
	private TextView originalPriceView;

	/**
	 * Main-looper handler used only for the delayed order re-queries; onDetach clears all its
	 * callbacks and messages.
	 */
	private Handler handler;
	private ListView paymentList;
	private View activityContainer;

	/**
	 * Filled from the arguments by setProductInfo; if the arguments hold no SellProduct it stays
	 * null, and state 1 then falls straight back to idle.
	 */
	private SellProduct product;
	/**
	 * Current step of the payment flow, one of the codes listed above setState; package-private so
	 * the static click handler can read it.
	 */
	int state;
	/**
	 * Delayed order re-queries scheduled so far; refreshTitle stops at five and resets it to zero
	 * only when it gives up.
	 */
	private int retryCount;

	/**
	 * Shown while the order is being placed (state 1); waitDialog is shown while the result is
	 * awaited (state 3).
	 */
	private LoadingDialog loadingDialog;
	private LoadingDialog waitDialog;
	/**
	 * Method from the last accepted click; setState reads it when it builds the purchase request.
	 */
	PaymentMethod selectedMethod;

	/**
	 * Handles a payment-row click. Clicks count only while the fragment is active and idle (state
	 * 0), so a second tap during an order does nothing. WeChat is refused with a toast when its
	 * handler reports it unavailable. Otherwise the method is stored before setState(1), which
	 * needs it to build the request.
	 */
	static void onPaymentMethodClick(PaymentFragment fragment, PaymentMethod method) {
		if (fragment.isActive()) {
			if (fragment.state == 0 && method != null) {
				if (method.payChannel.equals(PayType.WEIXIN)) {
					WeixinHandler.getInstance();
					if (!WeixinHandler.isAvailable()) {
						ReplaceableToast.makeText(fragment.getActivity(), SellUtils.getStringRes("v5_sell_wx_not_install"));
						return;
					}
				}
				fragment.selectedMethod = method;
				fragment.setState(1);
			}
		}
	}

	/**
	 * Returns null for a null product, so callers must check before switching to it; the product
	 * travels as a Serializable in the arguments under "PRODUCT".
	 */
	public static PaymentFragment newInstance(SellProduct product) {
		PaymentFragment f = null;
		if (product != null) {
			f = new PaymentFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("PRODUCT", product);
			f.setArguments(bundle);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new Handler(Looper.getMainLooper());
		rootView = inflater.inflate(SellUtils.getLayoutRes("v5_sell_fragment_payment"), container, false);
		paymentList = (ListView) rootView.findViewById(SellUtils.getIdRes("v5_sell_payment_list"));

		packageView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_order_package"));
		originalPriceView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_order_original_price"));
		discountPriceView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_order_discount_price"));
		descriptionView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_order_description"));
		operatorView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_operator"));
		phoneView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_phone"));
		activityTitleView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_activity_title"));
		activitySubtitleView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_act_title"));
		activityContentView = (TextView) rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_act_content"));
		activityContainer = rootView.findViewById(SellUtils.getIdRes("v5_sell_activity_container"));

		// The adapter's constructor reads getActivity(), so it can only be built once the fragment
		// is attached, as it is here.
		paymentList.setAdapter(new PaymentMethodAdapter(this));
		// setState(0) runs before the dialogs below exist; this works because onDismiss returns at
		// once while the fragment is not yet resumed, so the still-null dialogs are not touched.
		setState(0);
		setProductInfo();
		loadingDialog = new LoadingDialog(SellUtils.getStringRes("v5_sell_loading"));
		waitDialog = new LoadingDialog(SellUtils.getStringRes("v5_sell_wait_server_result"));
		super.initRequestHelper();

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Registration lets onEventMainThread receive IntentHolder events; onDetach unregisters.
		EventBus.register(this);
		super.onAttach(activity);
	}

	/**
	 * Hands a WeChat intent posted on the EventBus to PurchaseManager.handleWeixinIntent, on the
	 * main thread.
	 */
	public void onEventMainThread(IntentHolder intentHolder) {
		super.getRequestHelper();
		PurchaseManager.handleWeixinIntent(intentHolder.intent);
	}

	@Override
	public void onDetach() {
		// Pending order re-queries are dropped first, so none runs after the fragment is detached.
		handler.removeCallbacksAndMessages(null);
		EventBus.unregister(this);
		super.onDetach();
	}

	@Override
	protected final String getTitle() {
		return getString(SellUtils.getStringRes("v5_sell_pay_order"));
	}

	@Override
	protected final int getPageType() {
		return 8;
	}

	@Override
	protected final boolean consumeBack() {
		// After a successful payment (state 4), Back closes the whole activity instead of
		// returning to the product page; in other states the base class handles it.
		boolean consumed = false;
		if (super.isActive()) {
			if (state == 4) {
				this.getActivity().finish();
				consumed = true;
			} else {
				super.consumeBack();
			}
		}
		return consumed;
	}

	@Override
	protected final void popBackIfAdded() {
		// Same rule as consumeBack: once paid, leaving this page finishes the activity.
		if (super.isActive()) {
			if (state == 4) {
				this.getActivity().finish();
			} else {
				super.popBackIfAdded();
			}
		}
	}

	/**
	 * Copies the argument product into the order summary. The original price is written only when
	 * the fee is lower, so a product without a discount leaves that view as the layout defines it.
	 * The title gets the localized "package" word appended unless it already contains it, so the
	 * word never appears twice.
	 */
	private void setProductInfo() {
		Bundle bundle = getArguments();

		if (bundle != null && bundle.getSerializable("PRODUCT") instanceof SellProduct) {
			SellProduct sellProduct = (SellProduct) bundle.getSerializable("PRODUCT");

			assert sellProduct != null;

			if (sellProduct != null) {
				product = sellProduct;

				descriptionView.setText(TextUtils.isEmpty(product.getDescription()) ? "" : product.getDescription());
				discountPriceView.setText(SellUtils.formatYen(product.getFee()));

				if (product.getFee() < product.getOriginalPrice()) {
					originalPriceView.setText(SellUtils.formatYen(product.getOriginalPrice()));
				}

				operatorView.setText(product.getOperator());
				phoneView.setText(product.getPhone());

				if (!TextUtils.isEmpty(product.getTitle())) {
					if (product.getTitle().contains(this.getString(SellUtils.getStringRes("v5_sell_package")))) {
						packageView.setText(product.getTitle());
					} else {
						packageView.setText(product.getTitle() + this.getString(SellUtils.getStringRes("v5_sell_package")));
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Replays the dialog for the current state, because onDismiss skips all dialog work while
		// the fragment is not resumed.
		onDismiss();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Leaving the page abandons the order: the loading dialog closes, the helper's purchase is
		// cancelled, and the state returns to idle, so a new click is accepted on return.
		if (loadingDialog.isAdded()) {
			loadingDialog.dismiss();
		}
		super.getRequestHelper().cancelPurchase();
		setState(0);
		super.onPause();
	}

	/**
	 * Switches between the payment-method list and the success panel; false brings the list back
	 * so the user can pick again.
	 */
	private void showPaymentSuccess(boolean isSuccessful) {
		rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_methond")).setVisibility(isSuccessful ? View.GONE : View.VISIBLE);
		paymentList.setVisibility(isSuccessful ? View.GONE : View.VISIBLE);
		rootView.findViewById(SellUtils.getIdRes("v5_sell_pay_successed_container")).setVisibility(
				isSuccessful ? View.VISIBLE : View.GONE);
	}

	/**
	 * Keeps the dialogs in step with the state. The wait dialog is hidden unless waiting (3), and
	 * the loading dialog unless placing the order (1). Failure states show their dialog once and
	 * then reset to idle; that nested setState(0) re-enters this method, which then only hides
	 * dialogs.
	 */
	private void onDismiss() {
		if (isResumed()) {
			if (state != 3) {
				waitDialog.dismiss();
			}
			if (state != 1) {
				loadingDialog.dismiss();
			}
			switch (state) {
			case 6:
			case 5:
				// Query failure (5) and order error (6) both show the same retry prompt.
				SellUtils.showDialog(getFragmentManager(), new RetryDialogFragment());
				setState(0);
				break;
			case 2:
				SellUtils.showDialog(getFragmentManager(), new PayFailedDialog());
				setState(0);
				break;
			case 1:
				SellUtils.showDialog(getFragmentManager(), loadingDialog);
				break;
			case 3:
				SellUtils.showDialog(getFragmentManager(), waitDialog);
				break;
			default:
				break;
			}
		}
	}

	// States: 0 idle, 1 placing order, 2 order failed, 3 waiting for result,
	// 4 paid, 5 status query failed, 6 order error
	private synchronized void setState(int state) {
		// The field is written before the switch, so the closing onDismiss and any nested setState
		// see the new value.
		this.state = state;
		switch (state) {
		case 0:
			break;
		case 2:
			showPaymentSuccess(false);
			break;
		case 5:
			showPaymentSuccess(false);
			break;
		case 4:
			showPaymentSuccess(true);
			// A paid order saves the recipient's name and phone through SellHistoryStore, the same
			// store PhoneAutoFillAdapter clears.
			ContactEntry contactEntry = new ContactEntry(product.getName(), product.getPhone());
			SellHistoryStore.saveRecord(getActivity(), contactEntry);
			break;
		case 1:
			// With no product or no selected method no request can be built, so the state drops
			// straight back to idle.
			if (product != null && selectedMethod != null) {
				if (selectedMethod.payChannel.equals(PayType.ALIPAY)) {
					StatAgentManager.getInstance().trackEvent(AnalyticsEvent.SELL_CHOICE_ALI_PAY.name());
				} else if (selectedMethod.payChannel.equals(PayType.WEIXIN)) {
					StatAgentManager.getInstance().trackEvent(AnalyticsEvent.SELL_CHOICE_WX_PAY.name());
				}
				// Only the phone, pay type and product id are sent; the outcome comes back through
				// onStatus and onOrder.
				PurchaseRequest request = new PurchaseRequest();
				request.phone = product.getPhone();
				request.payType = selectedMethod.payChannel;
				request.product = new Product();
				request.product.productId = product.getProductId();
				super.getRequestHelper().purchase(request);
			} else {
				setState(0);
			}
			break;
		case 3:
			// Entering the waiting state schedules the first order query through refreshTitle.
			refreshTitle();
			break;
		case 6:
			showPaymentSuccess(false);
			break;
		default:
			break;
		}
		// Every state change ends by updating the dialogs.
		onDismiss();
	}

	@Override
	public final void onStatus(int status) {
		switch (status) {
		case 1000:
		case 2000:
			setState(3);
			break;
		case 1003:
		case 2002:
			break;
		default:
			setState(2);
			break;
		}
	}

	@Override
	public final void onOrder(int status, Order order) {
		switch (status) {
		case 1000:
			setState(4);
			// The promotion panel is shown only when the order has an activity title; a title
			// holding the literal text "null" hides it again.
			if (order != null && !TextUtils.isEmpty(order.activityTitle)) {
				activityContainer.setVisibility(View.VISIBLE);
				activityTitleView.setVisibility(View.VISIBLE);

				if (PaymentFragment.isBlank(order.activityTitle)) {
					activityContainer.setVisibility(View.GONE);
					activityTitleView.setVisibility(View.GONE);
					break;
				}
				activityTitleView.setText(order.activityTitle);

				if (PaymentFragment.isBlank(order.activityResultTitle)) {
					activitySubtitleView.setVisibility(View.GONE);
				} else {
					activitySubtitleView.setText(order.activityResultTitle);
					// When a subtitle is present, the body text is set to 16sp.
					activityContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				activityContentView.setText(order.activityResultBody);
			}
			break;
		case 1001:
		case 1002:
			setState(6);
			break;
		case 2000:
			refreshTitle();
			break;
		default:
			setState(5);
			break;
		}
	}

	private static boolean isBlank(String content) {
		// The four-letter text "null" also counts as blank, so a field holding it is hidden like
		// an empty one.
		return TextUtils.isEmpty(content) || content.equals("null");
	}

	// Polls the order status again with a growing delay, giving up after five tries
	private void refreshTitle() {
		// The delay grows linearly: tries one to five wait 2, 4, 6, 8 and 10 seconds. The sixth
		// call moves to order error (6) and resets the counter for a later order.
		if (retryCount < 5) {
			retryCount = retryCount + 1;
			handler.removeCallbacks(null);
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					// The query's result returns through onOrder, which calls back here again on
					// code 2000.
					getRequestHelper().queryOrder();
				}
			}, retryCount * 2000);
		} else {
			setState(6);
			retryCount = 0;
		}
	}
}
