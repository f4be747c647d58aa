package com.opera.max.core.util;

import java.io.File;

public class FileUtils {
    /** Deletes the file if there is one; false when it stays. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
