/*
 * Shows the about screen. onCreate inflates the layout, lets ButterKnife bind mQQGroupTv and the
 * handlers, and fills the version label from the installed package. UpgradeManager2 is resumed
 * while the screen is in front and paused when it leaves. The upgrade row asks UpgradeManager2 to
 * check for an update, and the terms row opens the EULA screen. A long press on the mQQGroupTv row
 * copies that row's text to the clipboard.
 */
package com.opera.max.ui.pass;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.opera.max.R;
import com.opera.max.core.upgrade.UpgradeManager2;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.ui.base.TransitionUtil;

public class DrarinoPassAboutActivity extends PassBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DrarinoPassAboutActivity.class);
        context.startActivity(intent);
    }

    @InjectView(R.id.pass_setting_qq_group)
    protected TextView mQQGroupTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_about);

        // Injection must come after setContentView because the bound views belong to this layout.
        ButterKnife.inject(this);

        String packName = this.getPackageName();
        PackageManager pm = this.getPackageManager();

        TextView abouView = (TextView) findViewById(R.id.about_version);
        // If the package lookup fails, the label keeps the text it has in the layout.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packName, 0);
            abouView.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are paired with the activity's own lifecycle, so the singleton only
        // runs its work while this screen is visible.
        UpgradeManager2.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpgradeManager2.getInstance().resume();
    }

    @OnClick(R.id.pass_setting_upgrade)
    public void checkUpdate() {
        UpgradeManager2.getInstance().checkForUpdate();
    }

    @OnClick(R.id.pass_setting_eula)
    public void startEula() {
        DrarinoPassEULAActivity.start(this);
        TransitionUtil.applyTransition(this);
    }

    @OnLongClick(R.id.pass_setting_qq_group)
    public boolean copyQQGroup() {
        Context ctx = this.getApplicationContext();
        ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("drarino qq group", mQQGroupTv.getText()));
        ReplaceableToast.makeText(ctx, this.getResources().getString(R.string.pass_toast_alread_copy_group), 2000);
        return true;
    }
}
