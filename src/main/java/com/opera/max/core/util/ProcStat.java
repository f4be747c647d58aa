/*
 * Reads /proc/<pid>/stat once and keeps both the raw text and its whitespace-separated fields.
 */
package com.opera.max.core.util;

import java.io.IOException;
import java.util.Locale;

final class ProcStat {
    public final String stat;
    final String[] fields;

    public ProcStat(int pid) throws IOException {
        stat = ProcessLister.readFile(String.format(Locale.US, "/proc/%d/stat", pid));
        fields = stat.split("\\s+");
    }
}
