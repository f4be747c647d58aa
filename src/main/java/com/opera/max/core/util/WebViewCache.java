/*
 * Sets up WebView database and application-cache storage in two directories under the app's cache
 * directory. The paths are computed, and the directories created, only on the first configure
 * call, using that WebView's context; later calls reuse them.
 */
package com.opera.max.core.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public final class WebViewCache {
    private static boolean initialized = false;
    private static String appCachePath;
    private static String databasePath;

    public static boolean enabled = false;

    public static void configure(WebView webView) {
        Context context = webView.getContext();
        if (appCachePath == null) {
            appCachePath = context.getCacheDir().getAbsolutePath() + "/webviewAppCache";
            File appCache = new File(appCachePath);
            // A plain file with the directory's name is deleted first so mkdirs can create the
            // directory.
            if (!appCache.exists() || !appCache.isDirectory()) {
                appCache.delete();
                appCache.mkdirs();
            }

            databasePath = context.getCacheDir().getAbsolutePath() + "/webviewDatabases";
            File database = new File(databasePath);
            if (!database.exists() || !database.isDirectory()) {
                database.delete();
                database.mkdirs();
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setDatabasePath(databasePath);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 50 × 1024 × 1024 = 52,428,800 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 50);
    }
}
