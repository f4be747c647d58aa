/*
 * Phone, SMS code and password posted by AccountManager.register and resetPassword.
 */
package com.opera.max.core.account;

public final class RegisterRequest {
    public String phone;
    public String code;
    public String password;
}
