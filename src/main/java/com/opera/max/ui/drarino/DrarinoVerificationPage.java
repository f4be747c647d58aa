/*
 * Collects an invite code, sends it to InviteCodeChecker, and shows the progress and failure state
 * of the check. After inflation, onFinishInflate wires three controls: the submit button, the
 * keyboard's Done or Enter action, and a long press on the tips text that copies the public test
 * number to the clipboard. submitCode hides the keyboard and starts a check with this view as the
 * callback. It then disables the button and shows the loading spinner. onResult re-enables the
 * button and shows an error only for a null or invalid result; a valid result leaves the button
 * disabled.
 */
package com.opera.max.ui.drarino;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opera.max.InviteCodeChecker;
import com.opera.max.InviteCodeListener;
import com.opera.max.InviteResult;
import com.opera.max.core.util.ReplaceableToast;
import com.drarino.pass.R;

/**
 * The page holding the invite code verification.
 */
public class DrarinoVerificationPage extends RelativeLayout implements View.OnClickListener,
        InviteCodeListener {

    /**
     * These views are assigned in onFinishInflate, so submitCode and onResult may only run once
     * the layout has been inflated.
     */
    private TextView statusText;
    private Button submitButton;
    private EditText codeInput;
    private Marker listener;

    public DrarinoVerificationPage(Context context) {
        super(context);
    }

    public DrarinoVerificationPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyle is not passed to the superclass; the assert only states that zero is expected and
     * is checked only when assertions are enabled.
     */
    public DrarinoVerificationPage(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
        assert defStyle == 0;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        submitButton = (Button)findViewById(R.id.verification_button);
        submitButton.setOnClickListener(this);

        statusText = (TextView)findViewById(R.id.verification_text_bold);
        codeInput = (EditText)findViewById(R.id.verification_code_input);

        final TextView qqInput = (TextView)findViewById(R.id.verification_info_text);
        // Read once and captured by the long-click listener, so the copied text always matches the
        // number formatted into the tips.
        final String string = getResources().getString(R.string.drarino_public_test_qq_number);
        // The tips resource takes the number as a format argument and is then parsed as HTML so
        // its markup renders as styled text.
        qqInput.setText(Html.fromHtml(getResources().getString(R.string.drarino_verification_tips,
                string)));

        qqInput.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData
                        .newPlainText("examplecorp public test qq number", string);
                // Replaces whatever the clipboard's primary clip held before.
                clipboard.setPrimaryClip(clip);
                ReplaceableToast.makeText(getContext(), getResources().getString(R.string.drarino_public_test_qq_number_copied));
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }

        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                boolean actionDone = (actionId == EditorInfo.IME_ACTION_DONE);
                // event is read only when actionId is IME_NULL. For IME_ACTION_DONE the event can
                // be null, and the short-circuiting && and || keep it from being dereferenced.
                boolean triggeredByReturnKey = (actionId == EditorInfo.IME_NULL)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);

                // Differentiate "Enter"-key-down and "Enter"-key-up, so this will
                // correctly ignore the first event (down).
                if (actionDone || triggeredByReturnKey) {
                    // Both the key-down and the key-up are reported as handled, so the field's
                    // default Enter behaviour runs for neither; only the up event submits.
                    handled = true;
                    if (actionDone || (event.getAction() == KeyEvent.ACTION_UP)) {
                        submitCode();
                    }
                }

                return handled;
            }
        });
    }

    /**
     * Callback used by {@link InviteCodeChecker}, to notify code verification result
     */
    @Override
    public final void onResult(InviteResult result) {
        // A null result is treated as a network failure and an invalid one as a rejected code. The
        // status text picks the message on the same test.
        if ((result != null) && result.valid) {
            notifyListener();
        } else {
            // Re-enabled only on failure so the user can correct the code and retry.
            submitButton.setEnabled(true);
            findViewById(R.id.verification_spinner).setVisibility(View.INVISIBLE);
            findViewById(R.id.verification_result).setVisibility(View.VISIBLE);
            statusText.setText(result == null ? R.string.turbo_verification_network_failure
                    : R.string.turbo_verification_failed);
            statusText.setTextAppearance(getContext(), R.style.drarino_verification_status_error);

            notifyListener();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.verification_button) {
            submitCode();
        }
    }

    /**
     * Each submission creates a new InviteCodeChecker with this view as its listener, and the
     * entered text is sent untrimmed.
     */
    final void submitCode() {
        InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        }
        InviteCodeChecker checker = new InviteCodeChecker(this);
        checker.checkCode(getContext(), codeInput.getText().toString());

        // Disabling the button blocks repeat taps while a check is pending; it stays disabled
        // until onResult reports a failure.
        submitButton.setEnabled(false);
        // Loading state: the spinner is shown and the previous result indicator is hidden, the
        // reverse of what onResult sets on failure.
        findViewById(R.id.verification_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.verification_result).setVisibility(View.INVISIBLE);
        findViewById(R.id.verification_spinner).setVisibility(View.VISIBLE);
        statusText.setText(R.string.turbo_verification_logging);
        statusText.setTextAppearance(getContext(), R.style.drarino_verification_status_default);
    }

    public void setListener(Marker listener) {
        // May be null.
        this.listener = listener;
    }

    private void notifyListener() {
    }
}
