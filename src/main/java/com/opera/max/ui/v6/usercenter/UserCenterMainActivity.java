/*
 * A phone-number account screen that runs login, registration and password reset through the
 * AccountManager singleton. The current UserCenterPage mode decides which inputs are visible and
 * what the main button submits. Text watchers re-check the phone, password and code on every edit
 * to enable or disable the buttons. Results come back through the LoginListener callbacks, which
 * hide the loading overlay, flag the bad field or hand a successful user to handleResponse. A
 * successful SMS request starts a 60-second countdown on a Timer, whose ticks are posted to the
 * main-thread handler; onDestroy cancels both.
 */
package com.opera.max.ui.v6.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.opera.max.R;
import com.opera.max.core.account.AccountManager;
import com.opera.max.core.account.LoginListener;
import com.opera.max.core.account.LoginRequest;
import com.opera.max.core.account.RegisterRequest;
import com.opera.max.core.account.UserInfo;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.ui.base.TransitionUtil;
import com.opera.max.ui.pass.DrarinoMyPassesActivity;
import com.opera.max.ui.pass.PassBaseActivity;
import com.opera.max.ui.pass.dialogs.DialogResult;
import com.opera.max.ui.pass.dialogs.PassDialogFragment;
import com.opera.max.ui.pass.dialogs.ResultListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class UserCenterMainActivity extends PassBaseActivity implements LoginListener{
    /**
     * Selects the field layout and the request that onClickButton builds; set only through
     * setMode, and onCreate starts it at LOGIN.
     */
    private UserCenterPage mode;

    /**
     * Bound to the main looper so countdown ticks coming from the Timer thread can update views on
     * the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while an SMS resend countdown is running; refreshButtons and setLoading read
     * this to keep the send button disabled until it finishes.
     */
    Timer timer;
    /**
     * Seconds left in the countdown, decremented once per tick on the main thread.
     */
    int countdown;
    private final int countdownSeconds = 60;

    @InjectView(R.id.phone)
    private EditText mPhone;
    @InjectView(R.id.phone_clear)
    private ImageView mPhoneClear;

    @InjectView(R.id.sendsms_container)
    private View mSendsmsContainer;
    @InjectView(R.id.sendsms)
    TextView mSendsms;

    @InjectView(R.id.code)
    private EditText mCode;

    @InjectView(R.id.password)
    EditText mPassword;
    @InjectView(R.id.pwd_visible)
    private ImageView mPwdVisible;

    @InjectView(R.id.button)
    private TextView mButton;
    @InjectView(R.id.reset_pwd)
    private TextView mResetPwd;

    @InjectView(R.id.loading)
    private View mLoadingView;
    @InjectView(R.id.loading_img)
    private ImageView mLoadingImg;
    @InjectView(R.id.loading_txt)
    private TextView mLoadingText;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserCenterMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of this screen, closing the
        // activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usercenter_main);

        // Must run before the watchers and listeners below, because every @InjectView field is
        // null until injection fills it.
        ButterKnife.inject(this);

        mPhone.addTextChangedListener(inputTextWatcher);
        mPassword.addTextChangedListener(passwordTextWatcher);
        mCode.addTextChangedListener(inputTextWatcher);

        mLoadingView.setBackgroundColor(0);
        mLoadingText.setText("");

        // Registering as the listener before any request is sent ensures the result callbacks
        // reach this screen; onDestroy unregisters it.
        AccountManager.getInstance().setListener(this);
        // setMode also runs refreshButtons, so the main button starts disabled while the fields
        // are empty.
        setMode(UserCenterPage.LOGIN);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The string resource id doubles as the menu item id, and onOptionsItemSelected matches on
        // that same value.
        menu.add(0, R.string.udpw_title_register, 0, R.string.udpw_title_register
        ).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
        case R.string.udpw_title_register:
            UserCenterRegisterActivity.launch(this);
            TransitionUtil.applyTransition(this);
            break;

        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }

        return ret;
    }

    @OnClick(R.id.sendsms)
    public void onClickSendsms() {
        // The isEnabled check ignores clicks while a request or countdown has the button disabled.
        if(mSendsms.isEnabled()) {
            clearInputErrors();
            String phone = mPhone.getText().toString();
            if( isValidPhone(phone)) {
                // Disabled before the request so a second tap cannot send another SMS; onSmsResult
                // re-enables it on failure or starts the countdown on success.
                mSendsms.setEnabled(false);
                // The boolean tells AccountManager whether the code is for registration (true) or
                // for another mode such as reset (false).
                AccountManager.getInstance().sendSms(phone, mode == UserCenterPage.REGISTER);

                setLoading(true);
            }

        }
    }

    @OnClick(R.id.phone_clear)
    public void onClickClearPhone() {
        mPhone.setText("");
    }

    @OnClick(R.id.reset_pwd)
    public void onClickResetPwd() {
        UserCenterResetPwdActivity.launch(UserCenterMainActivity.this);
        TransitionUtil.applyTransition(UserCenterMainActivity.this);
    }


    @OnClick(R.id.pwd_visible)
    public void onClickPwdVisible() {
        // The selected state of the eye icon records whether the password is currently shown, so
        // each click flips it.
        boolean visible = !mPwdVisible.isSelected();
        setPasswordVisible(visible);
    }

    /**
     * Shared by the phone and code fields: every edit recomputes button states and clears the
     * error highlight set by showErrorMessage.
     */
    private final TextWatcher inputTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshButtons();
            clearInputErrors();
        }
    };

    /**
     * Strips disallowed characters from the password as the user types, then refreshes the buttons
     * once the text is clean.
     */
    private final TextWatcher passwordTextWatcher = new TextWatcher() {

        // matches every character that is not allowed in a password
        private final String allowedCharsRegex = "[^a-zA-Z_0-9!@#$%^&+=-]";

        private Pattern allowedPattern;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();

            // The pattern is compiled lazily on the first edit and reused for every later one.
            if (allowedPattern == null) {
                allowedPattern = Pattern.compile(allowedCharsRegex);
            }

            // Every character outside letters, digits, underscore and !@#$%^&+=- is removed. For
            // example, typing "ab c" gives "abc".
            String filteredStr = allowedPattern.matcher(str).replaceAll("").trim();

            if (!filteredStr.equals(s.toString())) {
                // The caret moves back by the number of removed characters. For "ab c" with the
                // caret at 4, one character is dropped, so selection = 4 - (4 - 3) = 3.
                int selection = mPassword.getSelectionStart() - (s.toString().length() - filteredStr.length());

                // setText triggers afterTextChanged again; that second pass finds nothing to strip
                // and takes the else branch, so the buttons are refreshed against the cleaned
                // text.
                mPassword.setText(filteredStr);
                // Clamped so setSelection never points past the end of the shorter string.
                selection = Math.min(selection, filteredStr.length());

                mPassword.setSelection(selection);
            } else {
                refreshButtons();
                clearInputErrors();
            }
        }
    };

    @OnClick(R.id.button)
    public void onClickButton() {
        // Each check below re-validates the fields, because the button can be tapped before
        // refreshButtons has disabled it. When any check fails, nothing is sent.
        if(mButton.isEnabled()) {
            clearInputErrors();
            String phone = mPhone.getText().toString();
            if(isValidPhone(phone)) {
                String password = mPassword.getText().toString();
                if(isValidPassword(password)) {
                    String code = mCode.getText().toString();

                    // LOGIN needs only phone and password. REGISTER and RESET also require a valid
                    // SMS code and send the same RegisterRequest shape to different AccountManager
                    // calls.
                    switch(mode) {
                        case LOGIN:
                            LoginRequest request = new LoginRequest();
                            request.phone = phone;
                            request.password = password;

                            AccountManager.getInstance().login(request);

                            setLoading(true);

                            break;
                        case REGISTER:
                            if(isValidCode(code)) {
                                RegisterRequest rrequest = new RegisterRequest();
                                rrequest.phone = phone;
                                rrequest.password = password;
                                rrequest.code = code;

                                AccountManager.getInstance().register(rrequest);
                                setLoading(true);
                            }
                            break;
                        case RESET:
                            if(isValidCode(code)) {
                                RegisterRequest rrequest = new RegisterRequest();
                                rrequest.phone = phone;
                                rrequest.password = password;
                                rrequest.code = code;

                                AccountManager.getInstance().resetPassword(rrequest);
                                setLoading(true);

                            }
                            break;
                    }

                }
            }
        }
    }

    /**
     * Shows or hides the overlay with a rotating image and blocks both action buttons while a
     * request is pending. Every result callback calls this with false.
     */
    private void setLoading(boolean loading) {
        if(loading) {
            mLoadingView.setVisibility(View.VISIBLE);

            mLoadingImg.setImageLevel(8750);
            Animation animation = AnimationUtils.loadAnimation(UserCenterMainActivity.this, R.anim.rotate);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            mLoadingImg.setAnimation(animation);

        } else {
            mLoadingImg.clearAnimation();
            mLoadingView.setVisibility(View.GONE);
        }

        mButton.setEnabled(!loading);
        // The send button stays disabled after loading ends if a countdown is still running.
        mSendsms.setEnabled(!loading && timer == null);
    }

    private void setPasswordVisible(boolean visible) {
        mPwdVisible.setSelected(visible);
        // Without the password variation flag the text is shown in plain characters.
        int inputType = visible ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // Changing the input type can move the caret, so its position is saved first and restored
        // after.
        int selection = mPassword.getSelectionStart();
        mPassword.setInputType(inputType);
        mPassword.setSelection(selection);
    }

    /**
     * Switches which inputs are visible for the given mode. LOGIN hides the SMS row and code field
     * and masks the password. REGISTER and RESET show them and reveal the password.
     */
    protected final void setMode(UserCenterPage mode) {
        this.mode = mode;

        switch (this.mode) {
            case LOGIN:
                mSendsmsContainer.setVisibility(View.GONE);
                mPhoneClear.setVisibility(View.VISIBLE);
                mCode.setVisibility(View.GONE);
                mButton.setText(R.string.udpw_title_login);
                // ResetPassword
                mResetPwd.setVisibility(View.VISIBLE);
                mPassword.setHint(R.string.udpw_password);
                setPasswordVisible(false);
                break;

            case REGISTER:
                mSendsmsContainer.setVisibility(View.VISIBLE);
                mPhoneClear.setVisibility(View.GONE);
                mCode.setVisibility(View.VISIBLE);
                mButton.setText(R.string.udpw_title_register);
                // ResetPassword
                mResetPwd.setVisibility(View.INVISIBLE);
                mPassword.setHint(R.string.udpw_password);
                setPasswordVisible(true);
                break;

            case RESET:
                mSendsmsContainer.setVisibility(View.VISIBLE);
                mPhoneClear.setVisibility(View.GONE);
                mCode.setVisibility(View.VISIBLE);
                mButton.setText(R.string.udpw_reset_password);
                // ResetPassword
                mResetPwd.setVisibility(View.INVISIBLE);
                mPassword.setHint(R.string.udpw_password_new);
                setPasswordVisible(true);
                break;
        }

        refreshButtons();
        clearInputErrors();
    }

    /**
     * Enables the main button only when every field the current mode needs passes validation. In
     * REGISTER and RESET it also enables the send button when the phone is valid.
     */
    final void refreshButtons() {
        String phone = mPhone.getText().toString();
        String password = mPassword.getText().toString();
        String code = mCode.getText().toString();

        switch(mode) {
            case LOGIN:
                if(isValidPhone(phone) && isValidPassword(password)) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }
                break;
            case REGISTER:
            case RESET:
                if(isValidPhone(phone) && isValidPassword(password) && isValidCode(code)) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }

                // While a countdown runs, the send button is left alone so its disabled state and
                // countdown text are not overwritten.
                if(timer == null) {
                    if(isValidPhone(phone)) {
                        mSendsms.setEnabled(true);
                    } else {
                        mSendsms.setEnabled(false);
                    }
                }
                break;
        }
    }

    private static boolean isValidPhone(String phone) {
        // The isEmpty test is needed because TextUtils.isDigitsOnly returns true for an empty
        // string. Exactly 11 digits pass: a 10-digit number fails, and so does any non-digit.
        return !TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone) && phone.length()==11;
    }

    private static boolean isValidCode(String code) {
        // Accepts four or more digits with no upper limit, so both "1234" and "123456" pass.
        return !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code) && code.length()>=4;
    }

    private static boolean isValidPassword(String password) {
        // Accepts any six or more characters; the allowed character set is enforced separately by
        // passwordTextWatcher.
        return !TextUtils.isEmpty(password) && password.length()>=6;
    }


    /**
     * Resets the activated state on all three inputs; showErrorMessage sets it to false on the
     * field a result code points at.
     */
    final void clearInputErrors() {
        mPhone.setActivated(true);
        mCode.setActivated(true);
        mPassword.setActivated(true);
    }

    private void showToast(String text) {
        // Null or empty messages are skipped, so no blank toast appears.
        if(!TextUtils.isEmpty(text)) {
            ReplaceableToast.makeText(this, text, 3500);
        }
    }

    @Override
    public final void onLoginResult(int resultCode, final UserInfo user) {

        setLoading(false);
        switch(resultCode) {
            case 1000:
                handleResponse(user);

                break;

            default:
                showErrorMessage(resultCode);

                break;
        }
    }

    @Override
    public final void onRegisterResult(int resultCode, UserInfo user) {
        setLoading(false);

        switch(resultCode) {
            case 1000:
                handleResponse(user);
                break;

            default:
                showErrorMessage(resultCode);

                break;
        }
    }

    @Override
    public final void onResetResult(int resultCode, UserInfo user) {
        setLoading(false);

        switch(resultCode) {
            case 1000:
                handleResponse(user);
                break;

            default:
                showErrorMessage(resultCode);

                break;
        }
    }

    @Override
    public final void onSmsResult(int resultCode) {
        setLoading(false);

        switch(resultCode) {
            case 1000:
                if(timer!=null){
                    timer.cancel();
                }
                countdown = countdownSeconds;
                // The daemon Timer thread does not keep the process alive; its task only posts
                // work to the main handler.
                timer = new Timer(true);

                // ticks once a second and updates the resend button on the main thread
                TimerTask task = new TimerTask() {
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                // The first tick fires immediately and shows 60. Each tick then
                                // shows the current value before decrementing it, so the label
                                // counts 60 down to 0.
                                String temp =
                                        countdown + getResources().getString(R.string.sec_after_again);
                                mSendsms.setText(temp);

                                // On the tick that shows 0, the post-decrement test succeeds. The
                                // timer is cancelled and nulled, and the original label returns,
                                // about 60 seconds after the SMS result.
                                if (countdown-- <= 0) {
                                    timer.cancel();
                                    timer = null;
                                    mSendsms.setEnabled(true);
                                    mSendsms.setText(R.string.user_center_sendsms);
                                }
                            }
                        });
                    }
                };

                // Zero delay and a one-second period, so the first label appears at once.
                timer.schedule(task, 0, 1000);

                mSendsms.setEnabled(false);

                break;

            default:
                // On failure the send button becomes usable again so the user can retry straight
                // away.
                mSendsms.setEnabled(true);
                showErrorMessage(resultCode);
                break;
        }
    }

    /**
     * Maps a failed result code to a toast and, for some codes, marks the phone, code or password
     * field with setActivated(false). 1000 shows nothing. Unlisted codes fall to the same
     * server-error message as 1001 and 2000.
     */
    private void showErrorMessage(int resultCode) {
        switch(resultCode) {
            case 1000:
                break;
            case 1001:
            case 2000:
                showToast(getResources().getString(R.string.notifiation_server_error));
                break;
            case 20010:
                mCode.setActivated(false);
                showToast(getResources().getString(R.string.error_msg_code_not_correct));
                break;
            case 20020:
                mPhone.setActivated(false);
                showToast(getResources().getString(R.string.v6_usercenter_error_reg_phone));
                break;
            case 20030:
            case 20050:
                mPhone.setActivated(false);
                showToast(getResources().getString(R.string.v6_usercenter_error_login_phone));
                break;
            case 20040:
                mPassword.setActivated(false);
                showToast(getResources().getString(R.string.v6_usercenter_error_pwd));
                break;
            case 20090:
                mPhone.setActivated(false);
                showToast(getResources().getString(R.string.v6_usercenter_error_sms_exceed));
                break;
            default:
                showToast(getResources().getString(R.string.notifiation_server_error));
                break;
        }
    }

    private void handleResponse(final UserInfo user) {
        // The uid branch is taken only when the returned user has a non-empty uid that differs
        // from the uid stored in DeviceInfo. A null user, an empty uid or the same uid goes
        // straight to the passes screen without the flag.
        if(user!=null && !TextUtils.isEmpty(user.uid) && !user.uid.equals(DeviceInfo.getUid())){

            // With a zero or negative cUidPassCount the new uid is stored without asking; a
            // positive count first asks for confirmation in a dialog.
            if(user.cUidPassCount<=0){
                DeviceInfo.setUid(user.uid);
                DrarinoMyPassesActivity.start(UserCenterMainActivity.this,true);
            } else {
                PassDialogFragment dlg = new PassDialogFragment();
                dlg.setResultListener(new ResultListener() {
                    @Override
                    public boolean onResult(DialogResult dialogResult) {
                        switch (dialogResult) {
                            case OK_CLICKED:
                                DeviceInfo.setUid(user.uid);
                                DrarinoMyPassesActivity.start(UserCenterMainActivity.this,true);
                                break;

                            // Any dialog result other than OK_CLICKED logs the account out and
                            // leaves the stored uid unchanged.
                            default:
                                AccountManager.getInstance().logout();
                                break;
                        }
                        return false;
                    }
                });
                dlg.show(getFragmentManager(),null);
            }

        } else {
            DrarinoMyPassesActivity.start(UserCenterMainActivity.this);
        }
    }

    @Override
    protected void onDestroy() {

        // Cancelling the timer stops further ticks from being posted after the views are gone.
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }

        // Removes ticks that were already posted but not yet run, which would otherwise touch
        // views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        // Unregistering means results of requests still in flight are no longer delivered to this
        // destroyed screen.
        AccountManager.getInstance().setListener((LoginListener)null);
        mLoadingImg.clearAnimation();

        super.onDestroy();
    }
}
