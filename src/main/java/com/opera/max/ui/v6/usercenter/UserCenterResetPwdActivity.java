package com.opera.max.ui.v6.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The user centre in its reset-password layout: phone, SMS code and new password.
 */
public class UserCenterResetPwdActivity extends UserCenterMainActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserCenterResetPwdActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(UserCenterPage.RESET);
    }
}
