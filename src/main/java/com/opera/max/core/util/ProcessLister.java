/*
 * Lists processes in two ways: from ActivityManager's report of app processes, or by scanning
 * /proc and reading each process's cmdline through readFile. Both return null when their source
 * gives nothing and name each ProcessEntry by package where they can.
 */
package com.opera.max.core.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists running processes and reads /proc files.
 */
public final class ProcessLister {

    public static String readFile(String path) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
        try {
            // Reads the whole file as UTF-8; the reader is closed even when reading fails.
            return StreamUtils.readFully(reader);
        } finally {
            StreamUtils.closeQuietly(reader);
        }
    }

    /** The app processes the system reports as running, the foreground first. */
    public static List<ProcessEntry> listProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos == null) {
            return null;
        }
        List<ProcessEntry> entries = new ArrayList<ProcessEntry>();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // Uses the first package running in the process, else its process name, for example
            // when pkgList is empty.
            String name = info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0] : info.processName;
            entries.add(new ProcessEntry(info.pid, name));
        }
        return entries;
    }

    /** Every process under /proc that can be read, named by its command line. */
    public static List<ProcessEntry> listAllProcesses(Context context) {
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return null;
        }
        List<ProcessEntry> entries = new ArrayList<ProcessEntry>();
        for (File dir : dirs) {
            int pid;
            try {
                // Only directories named by a number are processes; others such as "self" or "net"
                // are skipped.
                pid = Integer.parseInt(dir.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            try {
                String cmdline = readFile(dir.getPath() + "/cmdline");
                // cmdline separates arguments with NUL bytes, so the text before the first one is
                // the program or package name.
                int end = cmdline.indexOf('\0');
                String name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
                int colon = name.indexOf(':');
                // A "com.example:remote" process counts as "com.example"; a colon at the start is
                // kept, and an empty cmdline, as for kernel threads, gives a null name.
                entries.add(new ProcessEntry(pid, name.isEmpty() ? null : colon > 0 ? name.substring(0, colon) : name));
            } catch (IOException e) {
                // the process ended or can't be read
            }
        }
        return entries;
    }
}
