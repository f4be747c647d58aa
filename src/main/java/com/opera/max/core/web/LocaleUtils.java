/*
 * Holds a lazily created singleton whose dispatcher tells callbacks when the device locale
 * changes. The receiver also refreshes the shared timeFormat for the new locale before it
 * notifies.
 */
package com.opera.max.core.web;

import android.content.Context;
import android.content.Intent;

import com.opera.max.core.util.BaseReceiver;

import java.text.DateFormat;

public final class LocaleUtils {

    public static class LocaleChangeReceiver extends BaseReceiver {
        private static LocaleChangeReceiver instance = new LocaleChangeReceiver();

        @Override
        public void onReceive(Context context, Intent intent) {
            // peekInstance avoids creating the singleton just for a broadcast. If none exists yet,
            // the change is ignored and timeFormat stays as it was.
            LocaleUtils localeUtils = peekInstance();
            if (localeUtils != null && intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                localeUtils.dispatcher.notifyCallbacks();
            }
        }
    }

    /**
     * Set only by LocaleChangeReceiver here, and null until the first locale change is received.
     */
    static DateFormat timeFormat;

    private static LocaleUtils instance;

    public final ActionDispatcher dispatcher = new ActionDispatcher();

    public static synchronized LocaleUtils getInstance() {
        if (instance == null) {
            instance = new LocaleUtils();
        }

        return instance;
    }

    public static synchronized LocaleUtils peekInstance() {
        return instance;
    }

    private LocaleUtils() {
    }
}
