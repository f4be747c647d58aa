package com.opera.max.ui.pass;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.opera.max.R;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.StreamUtils;
import com.opera.max.ui.notifier.NotifierManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The feedback page of the feedback server, in its own process (":feedback"). The page asks the
 * device info through the "feedback" JavaScript interface. Opening it tells the main process that
 * the replies were read.
 */
public class FeedbackActivity extends PassBaseActivity {

    private WebView webView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    public static boolean isFeedbackProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName != null && info.processName.endsWith(":feedback");
                }
            }
        }
        return false;
    }

    /**
     * Asks the feedback server, off the main thread, how many replies the user has not read yet;
     * any shows the "feedback" notifier. A failed request leaves the notifier as it is.
     */
    public static void fetchUnreadRepliedCount() {
        final Uri url = Uri.parse("https://feedback.example/api/ucr/feedback/unread").buildUpon()
                .appendQueryParameter("_u", String.valueOf(DeviceInfo.getUid())).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                    InputStream in = connection.getInputStream();
                    final int count = new JSONObject(new String(StreamUtils.readBytes(in), "UTF-8")).optInt("count");
                    StreamUtils.closeQuietly(in);
                    if (count > 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                NotifierManager.getInstance().show("feedback");
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public static String getDeviceInfo() {
        return DeviceInfo.buildReportJson("1.0").toString();
    }

    /** The feedback process starts none of the app's services. */
    @Override
    protected boolean isBootstrapEnabled() {
        return false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_feedback);
        webView = (WebView) findViewById(R.id.pass_feedback_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new FeedbackJsInterface(this), "feedback");
        webView.setWebViewClient(new WebViewClient());
        Uri.Builder builder = Uri.parse("https://feedback.example/feedback/pass/").buildUpon();
        String uid = DeviceInfo.getUid();
        if (!TextUtils.isEmpty(uid)) {
            builder.appendQueryParameter("_u", uid);
        }
        webView.loadUrl(builder.build().toString());
        sendBroadcast(new Intent("action_feedback_read").setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
