/*
 * Phone and password posted by AccountManager.login; on success the phone is stored as the
 * signed-in user.
 */
package com.opera.max.core.account;

public final class LoginRequest {
    public String phone;
    public String password;
}
