package com.opera.max.core.vpn;

import android.app.ActivityManager;
import android.content.Context;
import android.util.SparseArray;

import com.opera.max.core.util.StringUtils;

import java.util.List;

/**
 * Names uids that no package claims after the processes that run under them.
 */
public final class ProcessNameResolver {
    private final ActivityManager activityManager;

    public ProcessNameResolver(Context context) {
        this.activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Fills each empty name with the name of a running process of the same uid; others stay.
     */
    public final void resolveProcessNames(int[] uids, String[] names) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        SparseArray<String> byUid = new SparseArray<String>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (byUid.get(process.uid) == null) {
                byUid.put(process.uid, process.processName);
            }
        }
        for (int i = 0; i < uids.length; i++) {
            if (StringUtils.isEmpty(names[i])) {
                names[i] = byUid.get(uids[i]);
            }
        }
    }
}
