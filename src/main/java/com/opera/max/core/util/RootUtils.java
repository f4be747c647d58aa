package com.opera.max.core.util;

import android.app.ActivityManager;
import android.content.Context;

import com.opera.max.core.UserSettings;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.List;

public class RootUtils {

    private static final String tag = RootUtils.class.getSimpleName();

    /**
     * Returns null when the process list is null or lacks this pid.
     */
    public static String getCurrentProcessName(Context context) {
        String currentProcessName = null;
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        final int pid = android.os.Process.myPid();

        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.pid == pid) {
                    currentProcessName = processInfo.processName;
                    break;
                }
            }
        }

        return currentProcessName;
    }

    /**
     * Runs a command as root (su)
     *
     * @param command
     *            shell command to run
     * @return boolean true on success, false on failure
     */
    public static boolean runAsRoot(String command) {
        boolean result = false;
        // Returns false without running anything when isRunSilently() is set.
        if (!UserSettings.getInstance().isRunSilently()) {
            result = execute(command, "su");
        }
        return result;
    }

    private static boolean execute(String command, String suCommand) {
        boolean result = false;
        DataOutputStream os = null;
        Process su = null;
        try {
            su = new ProcessBuilder(suCommand).redirectErrorStream(true).start();
            os = new DataOutputStream(su.getOutputStream());

            os.writeBytes(command + "\n");
            os.flush();

            // Sends exit so the shell terminates and waitFor can return. Only exit code 0 counts
            // as success.
            os.writeBytes("exit\n");
            os.flush();

            InputStream in = su.getInputStream();
            byte[] buf = new byte[1024];
            while (in.read(buf) != -1) {
                // discard shell output so the process cannot block on a full pipe
            }
            in.close();

            int exitCode = su.waitFor();
            result = (exitCode == 0);
        } catch (Exception e) {
            result = false;
        } finally {
            StreamUtils.closeQuietly(os);
            if (su != null) {
                su.destroy();
            }
        }
        return result;
    }
}
