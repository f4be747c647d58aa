/*
 * Reads /proc/<pid>/status once; getUid parses the first number on its "Uid:" line.
 */
package com.opera.max.core.util;

import java.io.IOException;
import java.util.Locale;

final class ProcStatus {
    public final String status;

    public ProcStatus(int pid) throws IOException {
        status = ProcessLister.readFile(String.format(Locale.US, "/proc/%d/status", pid));
    }

    public final int getUid() {
        try {
            final String key = "Uid" + ":";
            String rawValue = null;
            for (String line : status.split("\n")) {
                if (line.startsWith(key)) {
                    rawValue = line.split(key)[1].trim();
                    break;
                }
            }
            // A missing line leaves rawValue null and a bad number fails to parse; both land in
            // the catch and give -1, while "Uid:\t1000\t1000\t1000\t1000" yields 1000.
            return Integer.parseInt(rawValue.split("\\s+")[0]);
        } catch (Exception e) {
            // Parsing error
        }
        return -1;
    }
}
