package com.opera.max.ui.v6.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The user centre in its register layout: phone, SMS code and password.
 */
public class UserCenterRegisterActivity extends UserCenterMainActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserCenterRegisterActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMode(UserCenterPage.REGISTER);
    }
}
