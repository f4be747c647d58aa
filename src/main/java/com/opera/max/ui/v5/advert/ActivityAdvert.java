/*
 * Shows a full-screen advert picture from a downloaded file, with a button that counts down once
 * per second and also skips. Without a profile or stored picture path, onCreate forwards straight
 * to the pass store; otherwise it shows the picture, starts the countdown and clears
 * AdvertUtil.shouldShowAdvert. Skip, the countdown's end and the no-advert case all leave through
 * goToPassStore.
 */
package com.opera.max.ui.v5.advert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.opera.max.R;
import com.opera.max.core.util.ThreadUtils;
import com.opera.max.ui.pass.DrarinoPassStoreActivity;
import com.opera.max.ui.v2.EventBusActivity;
import com.opera.max.ui.v5.advert.AdvertUtil.AdvertInfoProfile;

import java.io.File;

public class ActivityAdvert extends EventBusActivity
{

    private AdvertInfoProfile profile;
    @InjectView(R.id.image_advert)
    private ImageView mContent;
    @InjectView(R.id.btn_count_down)
    Button mTimeCountDown;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        profile = AdvertUtil.loadAdvertInfo();
        if (profile == null || TextUtils.isEmpty(profile.picPath)) {
            goToPassStore();
        } else {
            setContentView(R.layout.activity_advert);
            ButterKnife.inject(this);
            AdvertInfoProfile info = profile;
            Uri uri = Uri.fromFile(new File(info.picPath));
            mContent.setImageURI(uri);
            remainingSeconds = info.countDownSeconds;
            countDownTask.run();

            AdvertUtil.shouldShowAdvert = false;
        }
    }

    @OnClick(R.id.btn_count_down)
    public void onClickSkip(View view)
    {
        goToPassStore();
    }

    /**
     * The empty body swallows back presses, so this screen closes only through skip or the
     * countdown.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    protected void onDestroy()
    {
        // Drops any queued tick so the runnable cannot fire against a finished activity and start
        // the pass store again.
        ThreadUtils.cancelPending(countDownTask);
        super.onDestroy();
    }

    public final void goToPassStore()
    {
        Intent intent = new Intent(this, DrarinoPassStoreActivity.class);
        if (getIntent() != null) {
            intent.putExtras(getIntent());
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    int remainingSeconds = 0;
    final Runnable countDownTask = new Runnable() {
        @Override
        public void run()
        {
            // With countDownSeconds 3 the label reads 3, 2, 1, 0 at one-second steps, and the tick
            // that shows 0 drops the count to -1 and leaves, about three seconds after start; with
            // 0 it shows 0 and leaves at once.
            String format = getString(R.string.skip_advert, remainingSeconds);
            mTimeCountDown.setText(format);
            remainingSeconds -= 1;
            if (remainingSeconds >= 0) {
                ThreadUtils.postDelayedMain(countDownTask, 1000);
            } else {
                goToPassStore();
            }
        }
    };

}
