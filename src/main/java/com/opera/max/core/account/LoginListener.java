/*
 * Receives AccountManager results; userInfo is null after network or parse failures, or when the
 * reply lacks user details.
 */
package com.opera.max.core.account;

public interface LoginListener {
    void onLoginResult(int errorCode, UserInfo userInfo);
    void onRegisterResult(int errorCode, UserInfo userInfo);
    void onResetResult(int errorCode, UserInfo userInfo);
    void onSmsResult(int errorCode);
}
