package com.opera.max.ui.v6.usercenter;

/**
 * The layouts UserCenterMainActivity shows: login, register, or reset password.
 */
public enum UserCenterPage {
    LOGIN,
    REGISTER,
    RESET,
}
