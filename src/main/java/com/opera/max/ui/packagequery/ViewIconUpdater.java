/*
 * Relays app icon events from the event bus to an IconHost. Registration follows the host view's
 * attach state, so events reach the host only while its view is attached. Each AppIconTask is
 * passed on as its app id and drawable, leaving the host to match the id to its own views.
 */
package com.opera.max.ui.packagequery;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.opera.max.core.util.EventBusHelper;
import com.opera.max.core.web.AppIconTask;

public final class ViewIconUpdater {

    private final IconHost host;

    public ViewIconUpdater(IconHost host) {
        this.host = host;
        host.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            final public void onViewAttachedToWindow(final View view) {
                EventBusHelper.register(ViewIconUpdater.this);
            }

            @Override
            final public void onViewDetachedFromWindow(final View view) {
                EventBusHelper.unregister(ViewIconUpdater.this);
            }
        });
    }

    final public void onEventMainThread(AppIconTask event) {
        int appId = event.appId;
        Drawable icon = event.icon;
        host.setIcon(appId, icon);
    }
}
