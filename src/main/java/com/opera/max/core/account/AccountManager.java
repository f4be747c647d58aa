/*
 * Singleton that signs users in, registers them, resets passwords and requests SMS codes by phone
 * number, and stores the phone and token it gets back in UserSettings. Each operation builds a
 * JSON body from buildBaseParams plus its own fields and POSTs it through an AsyncHttpTask. The
 * task's callback is registered with a handler on the main looper. In each callback, onStatus
 * records the HTTP code, and onData maps a non-200 status to NETWORK, a parse failure to GARBAGE,
 * or otherwise passes on the reply's code; onError maps to NETWORK. Login, register and reset save
 * the credentials only on an OK reply, after which isLoggedIn is true. From then on those three
 * calls return at once until logout empties the stored values.
 */
package com.opera.max.core.account;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.opera.max.BoostApplication;
import com.opera.max.core.UserSettings;
import com.opera.max.core.util.AsyncHttpTask;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.HttpCallback;
import com.opera.max.core.util.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public final class AccountManager {

    /**
     * Created eagerly when the class loads; phone and token caching lives in its fields, so
     * callers share it through getInstance.
     */
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    private static final String API_REG = "https://accounts.example/api/ucr/reg";
    private static final String API_LOGIN = "https://accounts.example/api/ucr/login";
    private static final String API_RESET = "https://accounts.example/api/ucr/reset";
    private static final String API_SMS = "https://accounts.example/api/ucr/sendsms";

    /**
     * One task per operation: starting an operation cancels its previous task first, and every
     * callback path sets the field back to null before notifying the listener.
     */
    AsyncHttpTask regTask;
    AsyncHttpTask loginTask;
    AsyncHttpTask resetTask;
    AsyncHttpTask smsTask;

    /**
     * Passed with every callback registration so that results are delivered through the main
     * looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazy caches of the stored credentials: null means not yet read, while the empty string
     * written by logout counts as a cached value and is not re-read.
     */
    private String phone;
    private String token;

    /**
     * Shared by all four operations; when null, results are dropped, but login, register and reset
     * still save credentials on OK.
     */
    LoginListener listener;

    public void setListener(LoginListener l) {
        this.listener = l;
    }

    /**
     * Returns null when the reply has no "uidinfo" object; missing keys fall back to the optString
     * and optInt defaults, which are the empty string and 0.
     */
    static UserInfo parseUserInfo(JSONObject obj) {
        UserInfo userInfo;
        if (obj != null) {
            userInfo = new UserInfo();
            userInfo.uid = obj.optString("s_uid");
            userInfo.sUidPassCount = obj.optInt("s_uid_pass_cnt");
            userInfo.cUidPassCount = obj.optInt("c_uid_pass_cnt");
        } else {
            userInfo = null;
        }
        return userInfo;
    }

    /**
     * Returns without a request or a callback while a phone is stored, so callers must check
     * isLoggedIn if they need to know why no result arrives.
     */
    public void login(final LoginRequest request) {
        if (isLoggedIn()) {
            return;
        }

        if (loginTask != null) {
            loginTask.cancel();
        }

        loginTask = new AsyncHttpTask(BoostApplication.getInstance(), API_LOGIN);
        loginTask.setMethod(HttpMethod.POST);
        loginTask.disableCompression();

        // buildBaseParams returns a new object on each call, so the fields added here never leak
        // into another request.
        JSONObject params = buildBaseParams();
        try {
            params.put("phone", request.phone);
            params.put("password", request.password);
        } catch (JSONException e) {
            // never
            return;
        }
        loginTask.setBody(params.toString());

        loginTask.setListener(new HttpCallback() {
            // Starts at 0, so if onData arrives without an earlier onStatus the reply is reported
            // as NETWORK.
            int status;

            @Override
            public void onStatus(int status) {
                this.status = status;
            }

            @Override
            public void onData(byte[] data, int offset, int length) {
                // Any status other than 200 is reported as NETWORK without reading the body.
                if (this.status != HttpURLConnection.HTTP_OK) {
                    loginTask = null;
                    onReply(ErrorCode.NETWORK, null, "");
                    if (listener != null) {
                        listener.onLoginResult(ErrorCode.NETWORK, null);
                    }
                } else {
                    try {
                        // Decoded with the platform default charset, and the whole reply must
                        // arrive in this one onData call to parse.
                        String data2 = new String(data, offset, length);
                        JSONObject obj = new JSONObject(data2);
                        int rc = obj.optInt("");
                        String msg = obj.optString("");
                        String token = obj.optString("token");
                        UserInfo userInfo = parseUserInfo(obj.optJSONObject("uidinfo"));
                        // Cleared before the listener runs, so a listener that calls login again
                        // does not cancel this already finished task.
                        loginTask = null;
                        // Saves the phone and token only when rc equals ErrorCode.OK; the token is
                        // the empty string if the reply had none.
                        onReply(rc, token, msg);
                        if (listener != null) {
                            listener.onLoginResult(rc, userInfo);
                        }
                    } catch (JSONException e) {
                        loginTask = null;
                        onReply(ErrorCode.GARBAGE, null, "");
                        if (listener != null) {
                            listener.onLoginResult(ErrorCode.GARBAGE, null);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                loginTask = null;
                onReply(ErrorCode.NETWORK, null, "");
                if (listener != null) {
                    listener.onLoginResult(ErrorCode.NETWORK, null);
                }
            }

            // Only ErrorCode.OK has an effect; every other code, including the local NETWORK and
            // GARBAGE codes, leaves the stored credentials unchanged, and msg is not used.
            private void onReply(int rc, String token, String msg) {
                switch (rc) {
                    case ErrorCode.OK:
                        saveCredentials(request.phone, token);
                        break;
                }
            }
        }, handler);
        loginTask.startWithTimeout(10000);
    }

    /**
     * Same flow as login, but the SMS code is also sent and results go to onRegisterResult. A
     * successful registration also signs the user in by saving the phone and token.
     */
    public void register(final RegisterRequest request) {
        if (isLoggedIn()) {
            return;
        }

        if (regTask != null) {
            regTask.cancel();
        }

        regTask = new AsyncHttpTask(BoostApplication.getInstance(), API_REG);
        regTask.setMethod(HttpMethod.POST);
        regTask.disableCompression();

        JSONObject params = buildBaseParams();
        try {
            params.put("phone", request.phone);
            params.put("code", request.code);
            params.put("password", request.password);
        } catch (JSONException e) {
            // never
            return;
        }
        regTask.setBody(params.toString());

        // The status field, the listener call order and the saving rule match login's callback.
        regTask.setListener(new HttpCallback() {
            int status;

            @Override
            public void onStatus(int status) {
                this.status = status;
            }

            @Override
            public void onData(byte[] data, int offset, int length) {
                if (status != HttpURLConnection.HTTP_OK) {
                    regTask = null;
                    onReply(ErrorCode.NETWORK, null, "");
                    if (listener != null) {
                        listener.onRegisterResult(ErrorCode.NETWORK, null);
                    }
                } else {
                    try {
                        String data2 = new String(data, offset, length);
                        JSONObject obj = new JSONObject(data2);
                        int rc = obj.optInt("");
                        String msg = obj.optString("");
                        String token = obj.optString("token");
                        UserInfo userInfo = parseUserInfo(obj.optJSONObject("uidinfo"));
                        regTask = null;
                        onReply(rc, token, msg);
                        if (listener != null) {
                            listener.onRegisterResult(rc, userInfo);
                        }
                    } catch (JSONException e) {
                        regTask = null;
                        onReply(ErrorCode.GARBAGE, null, "");
                        if (listener != null) {
                            listener.onRegisterResult(ErrorCode.GARBAGE, null);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                regTask = null;
                onReply(ErrorCode.NETWORK, null, "");
                if (listener != null) {
                    listener.onRegisterResult(ErrorCode.NETWORK, null);
                }
            }

            private void onReply(int rc, String token, String msg) {
                switch (rc) {
                    case ErrorCode.OK:
                        saveCredentials(request.phone, token);
                        break;
                }
            }
        }, handler);
        regTask.startWithTimeout(10000);
    }

    /**
     * Same flow as register against the reset endpoint, with results sent to onResetResult.
     * Because of the isLoggedIn check, a reset can only start while signed out; on OK it also
     * signs the user in.
     */
    public void resetPassword(final RegisterRequest request) {
        if (isLoggedIn()) {
            return;
        }

        if (resetTask != null) {
            resetTask.cancel();
        }

        resetTask = new AsyncHttpTask(BoostApplication.getInstance(), API_RESET);
        resetTask.setMethod(HttpMethod.POST);
        resetTask.disableCompression();

        JSONObject params = buildBaseParams();
        try {
            params.put("phone", request.phone);
            params.put("code", request.code);
            params.put("password", request.password);
        } catch (JSONException e) {
            // never
            return;
        }
        resetTask.setBody(params.toString());

        resetTask.setListener(new HttpCallback() {
            int status;

            @Override
            public void onStatus(int status) {
                this.status = status;
            }

            @Override
            public void onData(byte[] data, int offset, int length) {
                if (status != HttpURLConnection.HTTP_OK) {
                    resetTask = null;
                    onReply(ErrorCode.NETWORK, null, "");
                    if (listener != null) {
                        listener.onResetResult(ErrorCode.NETWORK, null);
                    }
                } else {
                    try {
                        String data2 = new String(data, offset, length);
                        JSONObject obj = new JSONObject(data2);
                        int rc = obj.optInt("");
                        String msg = obj.optString("");
                        String token = obj.optString("token");
                        UserInfo userInfo = parseUserInfo(obj.optJSONObject("uidinfo"));
                        resetTask = null;
                        onReply(rc, token, msg);
                        if (listener != null) {
                            listener.onResetResult(rc, userInfo);
                        }
                    } catch (JSONException e) {
                        resetTask = null;
                        onReply(ErrorCode.GARBAGE, null, "");
                        if (listener != null) {
                            listener.onResetResult(ErrorCode.GARBAGE, null);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                resetTask = null;
                onReply(ErrorCode.NETWORK, null, "");
                if (listener != null) {
                    listener.onResetResult(ErrorCode.NETWORK, null);
                }
            }

            private void onReply(int rc, String token, String msg) {
                switch (rc) {
                    case ErrorCode.OK:
                        saveCredentials(request.phone, token);
                        break;
                }
            }
        }, handler);
        resetTask.startWithTimeout(10000);
    }

    /**
     * Unlike the other three operations, this one is not blocked by a stored phone and saves
     * nothing. Its tag is "reg" when register is true and "reset" otherwise. It returns false only
     * when the body cannot be built; true means the request started, and its outcome arrives later
     * through onSmsResult.
     */
    public boolean sendSms(String phone, boolean register) {
        if (smsTask != null) {
            smsTask.cancel();
        }

        smsTask = new AsyncHttpTask(BoostApplication.getInstance(), API_SMS);
        smsTask.setMethod(HttpMethod.POST);
        smsTask.disableCompression();

        JSONObject params = buildBaseParams();
        try {
            params.put("phone", phone);
            params.put("tag", register ? "reg" : "reset");
        } catch (JSONException e) {
            // never
            return false;
        }
        smsTask.setBody(params.toString());

        smsTask.setListener(new HttpCallback() {
            int status;

            @Override
            public void onStatus(int status) {
                this.status = status;
            }

            @Override
            public void onData(byte[] data, int offset, int length) {
                // Same status handling as the other operations, but only the code is reported,
                // with no user details.
                if (status != HttpURLConnection.HTTP_OK) {
                    smsTask = null;
                    if (listener != null) {
                        listener.onSmsResult(ErrorCode.NETWORK);
                    }
                } else {
                    try {
                        String data2 = new String(data, offset, length);
                        JSONObject obj = new JSONObject(data2);
                        int rc = obj.optInt("");
                        String msg = obj.optString("");
                        smsTask = null;
                        if (listener != null) {
                            listener.onSmsResult(rc);
                        }
                    } catch (JSONException e) {
                        smsTask = null;
                        if (listener != null) {
                            listener.onSmsResult(ErrorCode.GARBAGE);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                smsTask = null;
                if (listener != null) {
                    listener.onSmsResult(ErrorCode.NETWORK);
                }
            }
        }, handler);
        smsTask.startWithTimeout(10000);
        return true;
    }

    /**
     * Writes empty strings instead of removing the keys; isLoggedIn uses TextUtils.isEmpty, so an
     * empty phone counts as signed out.
     */
    public void logout() {
        saveCredentials("", "");
    }

    /**
     * Only the phone decides this; a stored phone with an empty token still counts as signed in.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getPhone());
    }

    /**
     * Reads UserSettings once and keeps the value; if the read gives null, the next call reads it
     * again.
     */
    public String getPhone() {
        if (phone == null) {
            phone = UserSettings.getInstance().getString("pass_user_phone");
        }
        return phone;
    }

    public String getToken() {
        if (token == null) {
            token = UserSettings.getInstance().getString("pass_user_token");
        }
        return token;
    }

    /**
     * Updates the cache and the persisted copy together, so getPhone and getToken agree with what
     * a later process start will load.
     */
    private void saveCredentials(String phone, String token) {
        this.phone = phone;
        UserSettings.getInstance().putString("pass_user_phone", this.phone);
        this.token = token;
        UserSettings.getInstance().putString("pass_user_token", this.token);
    }

    /**
     * OK is compared against the codes the server returns. NETWORK and GARBAGE are produced
     * locally and reach listeners in the same int parameter as server codes.
     */
    private static class ErrorCode {
        public static final int OK = 1000;
        public static final int NETWORK = 1001;
        public static final int GARBAGE = 2000;
    }

    /**
     * Device and package identifiers sent with every request. org.json drops a key whose value is
     * null, so a missing identifier is left out. An exception here would leave only the entries
     * already put.
     */
    private static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("", 1);
            params.put("package", DeviceInfo.getPackageName());
            params.put("", DeviceInfo.getChannel());
            params.put("uid", DeviceInfo.getUid());
            params.put("", DeviceInfo.getSessionId());
            params.put("imei", DeviceInfo.getDeviceId());
            params.put("mac", DeviceInfo.getMacAddress());
            params.put("android_id", DeviceInfo.getAndroidId());
        } catch (JSONException e) {
            // never
        }
        return params;
    }
}
