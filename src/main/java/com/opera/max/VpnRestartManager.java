/*
 * Decides at launch whether to start the native auto-restart process by counting launches that
 * follow the previous one within a minute. The counter and the last-launch time live in
 * UserSettings, and checkRestart records the current time on each call.
 */
package com.opera.max;

import android.content.Context;
import android.os.Build;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.UserSettings;
import com.opera.max.core.vpn.NativeVPN;

public final class VpnRestartManager
{
    private static VpnRestartManager instance = null;
    private final Context context;
    
    private VpnRestartManager(Context c)
    {
        context = c;
    }
    
    public static VpnRestartManager getInstance()
    {
        if (instance == null)
        {
            instance = new VpnRestartManager(ApplicationEnvironment.getAppContext());
        }
        return instance;
    }
    
    public final void checkRestart()
    {
        long now = System.currentTimeMillis();
        
        long last = UserSettings.getInstance().getLastLaunchTime();
        // A launch 20 s after the previous one increments the counter; a gap of 60 s or more, or
        // of zero or less when the clock moved back, resets it.
        if (now - last > 0L && now - last < 60000L)
        {
            UserSettings.getInstance().incrementAutoRestartTimes();
        }
        else
        {
            UserSettings.getInstance().resetAutoRestartTimes();
        }
        
        // Once quick relaunches push the counter to 3, the restart process stops being started
        // until a launch after a longer gap resets it.
        if (UserSettings.getInstance().getAutoRestartTimes() < 3)
        {
            final String libDir = context.getApplicationInfo().nativeLibraryDir;
            final String packageName = context.getPackageName();
            new Thread(new Runnable()
            {
                @Override
                public final void run()
                {
                    NativeVPN.tryStartAutoRestartProcess(libDir, packageName,
                        Build.VERSION.SDK_INT >= 17);
                }
            }).start();
        }
        
        // Recorded on every call, even when no restart process is started, so the next launch
        // measures its gap from this one.
        UserSettings.getInstance().setLastLaunchTime(now);
    }
}
