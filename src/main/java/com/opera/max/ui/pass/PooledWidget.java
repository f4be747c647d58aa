/*
 * Pool entry that pairs a soft reference to a widget with a flag marking whether it is handed out.
 */
package com.opera.max.ui.pass;

import java.lang.ref.SoftReference;

final class PooledWidget {
    SoftReference<MyPassPassInfoWidget> widgetRef;
    boolean inUse;

    public PooledWidget(final MyPassPassInfoWidget widget) {
        this.widgetRef = new SoftReference<MyPassPassInfoWidget>(widget);
        this.inUse = false;
    }
}
