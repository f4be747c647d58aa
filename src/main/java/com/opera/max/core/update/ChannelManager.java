/*
 * Lazily created singleton. On each refresh it reloads the active passes store from PassManager,
 * switching PassManager inactive before the swap and active again once a store is found. On its
 * first refresh it also creates an AppBlocker and wires it to VPN state, roaming, pass events, the
 * active passes channel and the event bus. onTick does nothing.
 */
package com.opera.max.core.update;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.web.RoamingMonitor;
import com.opera.max.core.web.TimerCallback;
import com.opera.max.core.web.VpnStateManager;

public class ChannelManager implements TimerCallback {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile ChannelManager instance;
    private ChannelUpdater2 channels;
    private AppBlocker registration;

    @Override
    public final void onTick() {

    }

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    private ChannelManager() {
    }

    public final void refresh() {
        // PassManager is deactivated only when a store was held before.
        if (channels != null) {
            channels = null;
            PassManager.getInstance(ApplicationEnvironment.getAppContext()).setActive(false);
        }
        PassManager passManager = PassManager.getInstance(ApplicationEnvironment.getAppContext());
        channels = passManager.getActivePassesStore();
        // Activation happens only when PassManager returns a store; otherwise it stays inactive.
        if (channels != null) {
            passManager.setActive(true);
        }
        // The AppBlocker is created once, so later refresh calls never register its listeners
        // again.
        if (registration == null) {
            registration = new AppBlocker(ApplicationEnvironment.getAppContext());
            AppBlocker reg = registration;
            if (!reg.enabled) {
                reg.enabled = true;
                VpnStateManager.getInstance().addListener(reg.stateListener);
                RoamingMonitor.getInstance(reg.context).addListener(reg.connectivityListener);
                PassManager.getInstance(reg.context).registerPassListener(reg.appEventListener);
                PassManager.getInstance(reg.context).getActivePassesChannel().addListener(reg.screenListener);
                EventBus.register(reg);
                // Refreshed only after all its listeners are registered.
                reg.refresh();
            }
        }
    }
}
