package com.opera.max.core.util;

import java.io.IOException;
import java.util.Locale;

/**
 * A running process and the package it runs.
 */
public final class ProcessEntry {
    public final int pid;
    public final String packageName;

    public ProcessEntry(int pid, String packageName) {
        this.pid = pid;
        this.packageName = packageName;
    }

    /** The trimmed text of the process's /proc entry of that name. */
    public String readProperty(String name) throws IOException {
        return ProcessLister.readFile(String.format(Locale.US, "/proc/%d/%s", pid, name)).trim();
    }
}
