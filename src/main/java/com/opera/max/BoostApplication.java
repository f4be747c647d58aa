/*
 * Sets up app-wide services when the process starts. onCreate publishes the singleton. In the
 * feedback process it sets only the app context and returns. Otherwise it registers analytics,
 * initializes the environment, installs itself as the default uncaught-exception handler, fills
 * the shared date-format patterns, starts optional native helper processes and forces the
 * simplified-Chinese locale. initServices is a separate one-shot step that starts background
 * services and hooks VPN state ticks to launch the UI service.
 */
package com.opera.max;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.opera.max.core.AppSettings;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.analytics.StatAgentManager;
import com.opera.max.core.ping.PingInfoCollector;
import com.opera.max.core.purchase.CallerWhitelist;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.UsedByNative;
import com.opera.max.core.vpn.NativeVPN;
import com.opera.max.core.web.TimerCallback;
import com.opera.max.core.web.VpnStateManager;
import com.opera.max.core.web.WebUsageManager;
import com.opera.max.crashhandler.CrashHandler;
import com.opera.max.crashhandler.CrashSenderService;
import com.opera.max.download.DownloadController;
import com.opera.max.stats.StatisticsAgent;
import com.opera.max.ui.MainEventHandler;
import com.opera.max.ui.base.DateFormatSettings;
import com.opera.max.ui.notifier.NotifierManager;
import com.opera.max.ui.pass.FeedbackActivity;

import java.util.Locale;

@UsedByNative
public class BoostApplication extends Application implements Thread.UncaughtExceptionHandler
{
    /**
     * Assigned at the very start of onCreate, before super.onCreate, so getInstance returns null
     * until the application object has been created.
     */
    private static BoostApplication instance = null;
    
    /**
     * Handler that was installed before this class replaced it; used only as a fallback in
     * uncaughtException.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    
    public static BoostApplication getInstance()
    {
        return instance;
    }
    
    /**
     * Set only after every start-up step has run, so if one of them throws, a later call starts
     * over.
     */
    private boolean initialized = false;
    
    public final void initServices()
    {
        if (!this.initialized)
        {
            ApplicationEnvironment.startServices();
            
            VpnStateManager.getInstance().addListener(new TimerCallback() {
                @Override
                public final void onTick()
                {
                    // Checked on each tick; the UI service is launched 1.5 seconds later only if
                    // the VPN is running and silent running is off.
                    if (VpnStateManager.getInstance().isRunning()
                        && !UserSettings.getInstance().isRunSilently())
                    {
                        // new Handler() binds to the Looper of the thread that delivers the tick,
                        // so that thread must have one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run()
                            {
                                BoostUIService.start(ApplicationEnvironment.getAppContext());
                            }
                        }, 1500L);
                    }
                }
            });
            
            WebUsageManager.getDefaultInstance();
            NotifierManager.getInstance().checkUpgrade();
            this.initialized = true;
        }
    }
    
    @Override
    public void onCreate()
    {
        instance = this;
        super.onCreate();
        
        // The feedback process needs only the app context, so analytics, crash handling and the
        // rest of start-up are skipped there.
        if (FeedbackActivity.isFeedbackProcess(this))
        {
            ApplicationEnvironment.setAppContext(getApplicationContext());
            return;
        }
        
        StatAgentManager.getInstance().addAgent(new StatisticsAgent());
        ApplicationEnvironment.initialize(this);
        
        // The current default is saved before being replaced so it can still be reached if killing
        // the process fails.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        CrashHandler.init(this);
        CrashSenderService.setupAlarm(this);
        
        ApplicationEnvironment.setBridgeClass(BoostUIService.class);
        
        Context context = ApplicationEnvironment.getAppContext();
        
        // The patterns below build on each other, so their order matters: monthDayFormat needs
        // dayFormat, yearMonthFormat needs yearFormat and monthFormat, and fullDateTimeFormat
        // needs yearMonthFormat and dayFormat. With month unit m and day unit d, monthDayFormat
        // becomes "MM" + m + "dd" + d.
        DateFormatSettings.weekdayFormat = "EEEE";
        DateFormatSettings.monthFormat =
            ("MM" + context.getString(R.string.drarino_unit_month));
        
        DateFormatSettings.dayFormat =
            ("dd" + context.getString(R.string.drarino_unit_day));
        
        DateFormatSettings.monthDayFormat =
            ("MM" + context.getString(R.string.drarino_unit_month) + DateFormatSettings.dayFormat);
        
        DateFormatSettings.yearFormat =
            ("yyyy" + context.getString(R.string.drarino_unit_year));
        
        DateFormatSettings.yearMonthFormat = (DateFormatSettings.yearFormat + DateFormatSettings.monthFormat);
        
        DateFormatSettings.dayWeekdayFormat = "dd   EEEE";
        
        DateFormatSettings.fullDateTimeFormat =
            (DateFormatSettings.yearMonthFormat + DateFormatSettings.dayFormat + " HH:mm:ss");
        
        MainEventHandler.getInstance().init();
        
        // Before API 21 only, a background thread builds the feedback URL and asks the native side
        // to start the feedback process, keeping this work off the main thread.
        if (!AppSettings.API_21_OR_LATER)
        {
            new Thread(new Runnable()
            {
                @Override
                public final void run()
                {
                    Uri.Builder builder =
                        Uri.parse("http://uninstall.vendor.example/feed/pass/").buildUpon();
                    String uid = DeviceInfo.getUid();
                    // The _u parameter is appended only when a uid exists; otherwise the URL is
                    // the bare feed path.
                    if (!TextUtils.isEmpty(uid))
                    {
                        builder.appendQueryParameter("_u", uid);
                    }
                    String url = builder.build().toString();
                    NativeVPN.tryStartFeedbackProcess(
                        getApplicationInfo().nativeLibraryDir, getPackageName(),
                        DeviceInfo.findBrowserActivity(BoostApplication.this, url),
                        Build.VERSION.SDK_INT >= 17, url);
                }
            }).start();
        }
        
        // Auto-restart bookkeeping runs only when CallerWhitelist recognizes the loader.
        if (CallerWhitelist.isChinaLoader(ApplicationEnvironment.getAppContext()))
        {
            VpnRestartManager.getInstance().checkRestart();
        }
        
        // Both the JVM default locale and the base context's resource configuration are replaced,
        // so formatting and resource lookups switch to simplified Chinese whatever the device
        // setting.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
            getBaseContext().getResources().getDisplayMetrics());
        
        PingInfoCollector.getInstance().markAppLaunch();
        
        DownloadController.getInstance().init(getApplicationContext());
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // kill the process; the previous handler is only used if that fails
        try
        {
            
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception logSendException)
        {
            // The saved handler is called only when killProcess throws and a previous handler
            // existed; otherwise the exception is dropped.
            if (previousHandler != null)
            {
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }
}
