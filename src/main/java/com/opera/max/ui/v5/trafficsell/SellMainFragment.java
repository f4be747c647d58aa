/*
 * Main sale page: the user enters or picks a phone number, and the page requests the product list
 * for it and shows the result. The auto-fill view reports a complete number through
 * onSuggestionSelected and a cleared or incomplete one through onDismiss. The page then drives
 * five view states through showState: input, loading, failed with retry, product grid and no
 * packages. Contact picking runs through the event bus: the placeholder event starts the system
 * picker, and the result comes back through the host activity to onActivityResult. A requesting
 * flag keeps a single product-list request in flight.
 */
package com.opera.max.ui.v5.trafficsell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.purchase.ProductList;
import com.opera.max.core.purchase.ProductListRequest;
import com.opera.max.core.util.AnalyticsEvent;
import com.opera.max.core.util.EventBus;
import com.opera.max.ui.base.TransitionUtil;

public class SellMainFragment extends SellBaseFragment implements SuggestionListener {
    TextView operatorText;
    GridView productGrid;

    private Button faqButton;
    private ImageView loadingIcon;
    private Button tryAgainButton;
    private TextView activityText;
    private TextView requestDesc;
    /**
     * Initial text of the request description from the layout; the failed state restores it after
     * the no-package state has replaced it.
     */
    private CharSequence failedDesc;
    private ProductGridAdapter adapter;
    private Animation loadingAnimation;
    private SellStepTextView stepView;
    private View loadingContainer, failedContainer;
    private SellPhoneAutoFillView phoneAutoFill;

    /**
     * Set when a product-list request starts and cleared on its response or on dismissal; while it
     * is set, new selections are ignored.
     */
    private boolean requesting;
    /**
     * Last selection that passed the null and in-flight checks, reused by the retry button.
     */
    ContactEntry selectedContact;

    @Override
    protected final String getTitle() {
        return getString(SellUtils.getStringRes("v5_sell_traffic_sell"));
    }

    @Override
    protected final int getPageType() {
        return 0;
    }

    @Override
    protected final void onPrimaryAction() {
        // Opens the order-record page on top of this one, hiding this page.
        if (super.isActive()) {
            super.switchFragment(this, new SellOrderRecordFragment());
            StatAgentManager.getInstance().trackEvent(
                    AnalyticsEvent.SELL_ORDER_RECORD_CLICK.name());
        }
    }

    @Override
    protected final void popBackIfAdded() {
        if (super.isActive())
            getActivity().finish();
    }

    @Override
    protected final boolean consumeBack() {
        if (super.isActive()) {
            getActivity().finish();
            return true;
        }

        return false;
    }

    @Override
    public final void onProductList(int statusCode, ProductList list) {
        // The response ends the request whatever its outcome, so a later selection or retry can
        // start a new one.
        requesting = false;

        // Status 1001 shows the retry state, status 1000 with a list shows its content, and
        // anything else shows the no-package state.
        if (statusCode == 1001) {
            showState(2);
        } else if (statusCode == 1000 && list != null) {
            if (TextUtils.isEmpty(list.operator)) {
                operatorText.setVisibility(View.INVISIBLE);
            } else {
                operatorText.setVisibility(View.VISIBLE);
                // Province and operator are joined with no separator, so the label reads as the
                // province followed by the operator.
                operatorText.setText(list.province + list.operator);
            }

            if (list.products != null && list.products.size() > 0) {
                adapter.setItems(list.products);
                showState(3);
            } else {
                showState(4);
            }

            // An empty activity body leaves the text as it was; the loading and input states clear
            // it.
            if (!TextUtils.isEmpty(list.activityBody))
                activityText.setText(list.activityBody);
        } else {
            showState(4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(SellUtils.getLayoutRes("v5_sell_fragment_main"), parent, false);

        productGrid = (GridView) root.findViewById(SellUtils.getIdRes("v5_sell_product_grid"));
        phoneAutoFill = (SellPhoneAutoFillView) root.findViewById(SellUtils
                .getIdRes("sell_input_phone"));
        stepView = (SellStepTextView) root.findViewById(SellUtils.getIdRes("v5_sell_step_view"));
        failedContainer = root.findViewById(SellUtils.getIdRes("v5_sell_failed_container"));
        loadingIcon = (ImageView) root.findViewById(SellUtils.getIdRes("v5_sell_loading"));
        loadingContainer = root.findViewById(SellUtils.getIdRes("v5_sell_loading_container"));
        requestDesc = (TextView) root.findViewById(SellUtils.getIdRes("v5_sell_request_des"));
        failedDesc = requestDesc.getText();
        tryAgainButton = (Button) root.findViewById(SellUtils.getIdRes("v5_sell_try_again"));
        operatorText = (TextView) root.findViewById(SellUtils.getIdRes("v5_sell_operator"));
        activityText = (TextView) root.findViewById(SellUtils.getIdRes("v5_sell_product_activity"));

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Retry repeats the last selection; while selectedContact is still null it returns
                // without a request.
                if (SellMainFragment.super.isActive())
                    onSuggestionSelected(selectedContact);
            }
        });

        faqButton = (Button) root.findViewById(SellUtils.getIdRes("v5_sell_faq"));
        faqButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (SellMainFragment.super.isActive()) {
                    SellMainFragment.this.startActivity(new Intent(SellMainFragment.this
                            .getActivity(), SellFaqActivity.class));
                    TransitionUtil.applyTransition(SellMainFragment.this.getActivity());
                }
            }
        });

        adapter = new ProductGridAdapter(this);
        productGrid.setAdapter(adapter);
        // Must come after the views exist and before any selection, since onSuggestionSelected and
        // onDestroy use the request helper.
        super.initRequestHelper();

        phoneAutoFill.setOnPhoneReadyListener(this);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), SellUtils
                .getAnimRes("v5_sell_loading"));

        // Starts in the input state, with the step view and FAQ button visible.
        showState(0);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering on attach and unregistering on detach limits the contact event handlers to
        // the time the page belongs to an activity.
        EventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the contact pick started from the placeholder event handler.
        if (resultCode != Activity.RESULT_OK || requestCode != 1)
            return;

        ContactInfo info = SellUtils.loadContact(data.getData(), getActivity());
        if (info == null || info.phones.size() == 0) {
            phoneAutoFill.setContact(null);
            return;
        }

        // A contact with several numbers goes through a choice dialog; a contact with one number
        // is filled in directly.
        if (info.phones.size() > 1)
            SellUtils.showDialog(getFragmentManager(), new ContactChoiceDialog(getActivity(), info));
        else if (info.phones.size() == 1)
            phoneAutoFill.setContact(new ContactEntry(info.name, info.phones.get(0)));
    }

    /**
     * Selection from a contact choice; its label is used as the phone number.
     */
    public void onEventMainThread(ContactSelection event) {
        phoneAutoFill.setContact(new ContactEntry(event.name, event.label));
    }

    public void onEventMainThread(SellPlaceholder event) {
        // Starts the system contact picker through the activity, whose onActivityResult forwards
        // the result back to this page.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public final void onSuggestionSelected(ContactEntry entry) {
        // Tracked before the checks, so it also counts null and ignored selections.
        StatAgentManager.getInstance().trackEvent(AnalyticsEvent.SELL_INPUT_PHONE_COMPLETE.name());
        if (entry == null || requesting)
            return;

        selectedContact = entry;

        // An unsupported number resets the page to the input state and then shows the operator
        // text as a message, since showState(0) hides it.
        if (!SellUtils.isValidPhone(entry.phone)) {
            operatorText.setText(getString(SellUtils.getStringRes("v5_sell_not_support_this_number")));

            showState(0);
            operatorText.setVisibility(View.VISIBLE);
        } else {
            ProductListRequest request = new ProductListRequest();
            request.phone = entry.phone;
            super.getRequestHelper().requestProductList(request);
            requesting = true;
            showState(1);
        }
    }

    @Override
    public final void onDismiss() {
        // The number was cleared or is incomplete, so any pending product-list request is
        // cancelled and the page returns to the input state.
        super.getRequestHelper().cancelProductList();
        requesting = false;
        showState(0);
    }

    private void showState(int type) {
        // Stopping the spinner first means only the loading state leaves it running.
        loadingIcon.clearAnimation();

        switch (type) {
            case 0: {
                activityText.setText("");
                stepView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                failedContainer.setVisibility(View.GONE);
                operatorText.setVisibility(View.INVISIBLE);
                productGrid.setVisibility(View.GONE);
                faqButton.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                activityText.setText("");
                stepView.setVisibility(View.GONE);
                failedContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
                productGrid.setVisibility(View.GONE);
                loadingIcon.startAnimation(loadingAnimation);
                operatorText.setVisibility(View.INVISIBLE);
                faqButton.setVisibility(View.GONE);
                break;
            }
            case 2: {
                stepView.setVisibility(View.GONE);
                failedContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                tryAgainButton.setVisibility(View.VISIBLE);
                requestDesc.setText(failedDesc);
                productGrid.setVisibility(View.GONE);
                operatorText.setVisibility(View.INVISIBLE);
                faqButton.setVisibility(View.GONE);
                break;
            }
            // Operator text and activity text stay as onProductList set them.
            case 3: {
                stepView.setVisibility(View.GONE);
                failedContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);
                productGrid.setVisibility(View.VISIBLE);
                faqButton.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                stepView.setVisibility(View.GONE);
                failedContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                requestDesc.setVisibility(View.VISIBLE);
                tryAgainButton.setVisibility(View.GONE);
                productGrid.setVisibility(View.GONE);
                // Passes a resource id, so the text view loads that string.
                requestDesc.setText(SellUtils.getStringRes("v5_sell_no_valid_package"));
                faqButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
