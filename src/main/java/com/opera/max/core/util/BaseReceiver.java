package com.opera.max.core.util;

import android.content.BroadcastReceiver;

/**
 * Adds no members. Subclasses supply onReceive.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

}
