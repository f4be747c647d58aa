/*
 * Phone number input with suggestions from sale history and contacts, plus an action icon whose
 * meaning follows the input state: 1 for empty, 2 for partial and 3 for complete. On inflation it
 * builds the views and starts two background loads into the suggestion adapter. On attach it hooks
 * a text watcher and, after a short delay, fills in the first history number or shows the
 * keyboard. onInputChanged moves between states and tells the listener, the page that requests
 * products, when a number is complete or has been cleared.
 */
package com.opera.max.ui.v5.trafficsell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.ImeHandler;
import com.opera.max.core.util.ReplaceableToast;

public class SellPhoneAutoFillView extends LinearLayout {
    private final View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            // With empty or complete input, the icon posts an event that opens the contact picker;
            // with partial input, it clears the text.
            switch (inputState) {
                case 1:
                case 3:
                    EventBus.post(new SellPlaceholder());
                    break;
                case 2:
                    showContact("", "");
                    break;
            }
        }
    };
    private final OnClickListener inputClickListener = new OnClickListener() {

        @Override
        public final void onClick(View v) {
            // Filtering with an empty string and opening the dropdown lets a tap show suggestions
            // without any typing.
            phoneInput.performFiltering("", 0);
            phoneInput.showDropDown();
            ImeHandler.tryToShowKeyboard(phoneInput);
        }

    };
    private ImageView actionIcon;
    /**
     * Current input state, compared in onInputChanged so the icon is only updated on a change.
     */
    int inputState;
    PhoneAutoFillAdapter suggestionAdapter;
    SellAutoCompleteTextView phoneInput;

    private TextView descriptionText;
    private Handler uiHandler;
    private SuggestionListener readyListener;
    private PhoneTextWatcher textWatcher;

    public SellPhoneAutoFillView(Context context) {
        super(context);
    }

    public SellPhoneAutoFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        suggestionAdapter = new PhoneAutoFillAdapter(this);

        LayoutInflater.from(getContext()).inflate(
                SellUtils.getLayoutRes("v5_sell_phone_autofill_view"), this);
        actionIcon = (ImageView) findViewById(SellUtils.getIdRes("v5_sell_auto_fill_action"));
        actionIcon.setOnClickListener(actionClickListener);
        phoneInput = (SellAutoCompleteTextView) findViewById(SellUtils
                .getIdRes("v5_sell_auto_fill_phone"));
        phoneInput.setAdapter(suggestionAdapter);
        descriptionText = (TextView) findViewById(SellUtils
                .getIdRes("v5_sell_auto_fill_descritpion"));

        // Starts empty, so the contact icon shows before any text arrives.
        inputState = 1;
        updateActionIcon();

        new LoadSuggestionsTask(this).execute();
        new LoadContactsTask(this).execute();
    }

    protected final void onInputChanged() {
        int newState = 0;
        CharSequence text = phoneInput.getText();

        // Thirteen or more characters counts as complete; for example, 12 characters stays partial
        // and keeps filtering suggestions.
        if (text.length() == 0) {
            newState = 1;
            suggestionAdapter.getFilter().filter(phoneInput.getText());
            phoneInput.showDropDown();
            // Empty or partial input withdraws any earlier complete number, so the page cancels
            // its request and returns to input.
            if (readyListener != null)
                readyListener.onDismiss();
        } else if (text.length() < 13) {
            newState = 2;
            suggestionAdapter.getFilter().filter(phoneInput.getText());
            phoneInput.showDropDown();

            descriptionText.setText("");

            if (readyListener != null)
                readyListener.onDismiss();
        } else {
            newState = 3;
            phoneInput.dismissDropDown();

            // Complete input closes the dropdown, labels the number with a matching name from the
            // adapter, and passes on the number extracted from the text before hiding the
            // keyboard.
            String foundName = suggestionAdapter.findNameByPhone(phoneInput.getText().toString());
            descriptionText.setText(foundName);

            if (readyListener != null) {
                readyListener.onSuggestionSelected(new ContactEntry(foundName, SellUtils
                        .extractPhone(phoneInput.getText().toString())));
                ImeHandler.hideIme(phoneInput);
            }
        }

        if (inputState != newState) {
            inputState = newState;
            updateActionIcon();
        }
    }

    private void updateActionIcon() {
        switch (inputState) {
            case 1:
                actionIcon.setImageResource(SellUtils.getDrawableRes("v5_sell_contract_icon"));
                descriptionText.setText("");
                break;
            case 2:
                actionIcon.setImageResource(SellUtils.getDrawableRes("v5_sell_delete_icon"));
                break;
            case 3:
                actionIcon.setImageResource(SellUtils.getDrawableRes("v5_sell_contract_icon"));
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        textWatcher = new PhoneTextWatcher(this, phoneInput);

        phoneInput.addTextChangedListener(textWatcher);
        phoneInput.setOnClickListener(inputClickListener);
        uiHandler = new Handler(Looper.getMainLooper());
        // If the history load has not filled the adapter within 200 ms, the keyboard is shown
        // instead of a prefilled number.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                final ContactEntry first = suggestionAdapter.getFirstHistory();
                if (first == null) {
                    ImeHandler.showIme(phoneInput);
                } else {
                    showContact(first.name, first.phone);
                    phoneInput.dismissDropDown();
                }
            }
        }, 200L);
    }

    public void setOnPhoneReadyListener(SuggestionListener listener) {
        readyListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        phoneInput.removeTextChangedListener(textWatcher);
        phoneInput.setOnClickListener(null);

        // Dropping pending callbacks stops the delayed prefill from running on a detached view.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
    }

    final void showContact(String name, String phone) {
        // Compares the raw number with the current text; when they already match, only the
        // dropdown and keyboard are closed.
        if (!phone.equals(phoneInput.getText().toString())) {
            phoneInput.setText(SellUtils.formatPhone(phone));
            descriptionText.setText(name);
        } else {
            phoneInput.dismissDropDown();
            ImeHandler.hideIme(phoneInput);
        }
    }

    public void setContact(ContactEntry entry) {
        // Clearing first makes the next showContact compare against empty text, so the number is
        // written even if it is already shown.
        showContact("", "");

        if (entry != null) {
            showContact(entry.name, entry.phone);
            phoneInput.dismissDropDown();
        } else {
            // A null entry, such as a picked contact without a phone, leaves the field empty and
            // shows a toast.
            ReplaceableToast.makeText(getContext(),
                    SellUtils.getStringRes("v5_sell_is_not_phone"));
        }
    }
}
