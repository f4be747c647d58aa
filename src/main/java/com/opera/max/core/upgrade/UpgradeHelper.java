/*
 * Static helpers for the upgrade code: a check for a cmwap mobile connection, a header splitter
 * that keeps the part before the first semicolon, and a ZIP check that walks every entry.
 */
package com.opera.max.core.upgrade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.opera.max.core.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class UpgradeHelper {

    private static final Pattern semicolonPattern = Pattern.compile(";");

    public static boolean isCmwapNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only for an active mobile network whose extra info is "cmwap" in any letter case;
        // Wi-Fi or no active network gives false.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                "cmwap".equalsIgnoreCase(networkInfo.getExtraInfo());
    }

    public static String firstToken(String header) {
        // For "text/html; charset=utf-8" the result is "text/html". A header made only of
        // semicolons splits into no tokens and is returned unchanged. A null header throws
        // NullPointerException.
        String[] tokens = semicolonPattern.split(header);
        if (tokens.length > 0) {
            return tokens[0].trim();
        }
        return header;
    }

    public static boolean isValidZip(final File file) throws IOException {
        ZipFile zipFile = null;
        ZipInputStream inputStream = null;
        ZipEntry zipEntry;

        try {
            // The file is opened twice. ZipInputStream walks the entries in order, and each entry
            // found is opened, then closed at once, through ZipFile. A file with no entries gives
            // false. An IOException from opening or reading reaches the caller, and both handles
            // are closed in finally on every path.
            zipFile = new ZipFile(file);
            inputStream = new ZipInputStream(new FileInputStream(file));
            zipEntry = inputStream.getNextEntry();
            if (zipEntry == null) {
                return false;
            }

            while (zipEntry != null) {
                StreamUtils.closeQuietly(zipFile.getInputStream(zipEntry));
                zipEntry = inputStream.getNextEntry();
            }
        } finally {
            StreamUtils.closeQuietly(zipFile);
            StreamUtils.closeQuietly(inputStream);
        }

        return true;
    }
}
