/*
 * Walks the VPN switch cycle in order: VpnHelper.setVpnEnabled, the permission activity
 * VpnStateManager starts, the result it receives, the BoostVpnService start and stop intents, and
 * the main looper. Listeners and an EventBus subscriber record what VpnStateManager reports along
 * the way. Robolectric does not run started activities or services by itself. The test therefore
 * builds each one from the intent captured by the shadow application and hands it the next step.
 */
package com.opera.max.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.opera.max.core.util.EventBus;
import com.opera.max.core.vpn.BoostVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

/** J20: the saving switch asks for the VPN permission, starts the VPN service, and stops it again. */
@RunWith(RobolectricTestRunner.class)
public class VpnStateManagerTest {
    /**
     * EventBus subscriber that takes only VpnStartedEvent and keeps every instance it receives, so
     * the test can count them.
     */
    public static class Events {
        final List<Object> received = new ArrayList<Object>();

        public void onEvent(VpnStartedEvent event) {
            received.add(event);
        }
    }

    @Test
    public void switchApprovesStartsAndStopsTheVpn() {
        Application app = RuntimeEnvironment.getApplication();
        Events events = new Events();
        EventBus.register(events);
        // One-element arrays and lists let the anonymous listeners record calls, since the locals
        // they capture must be effectively final.
        final int[] ticks = new int[1];
        final List<Boolean> availability = new ArrayList<Boolean>();
        VpnStateManager manager = VpnStateManager.getInstance();
        manager.addListener(new TimerCallback() {
            @Override
            public void onTick() {
                ticks[0]++;
            }
        });
        manager.addStateListener(new VpnStateListener() {
            @Override
            public void onAvailabilityChanged(boolean available) {
                availability.add(available);
            }
        });

        // Not approved yet: switching on opens the permission screen.
        Intent prompt = new Intent("android.net.vpn.PROMPT");
        // A non-null prepare result means permission is not yet granted. Switching on must then
        // open StartVPNServiceActivity, which passes this prompt intent on for a result.
        ShadowVpnService.setPrepareResult(prompt);
        VpnHelper.setVpnEnabled(app, true);
        assertEquals(VpnConnectionState.STARTING, manager.getConnectionState());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(VpnStateManager.StartVPNServiceActivity.class.getName(), screen.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(VpnStateManager.StartVPNServiceActivity.class, screen).create().get();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(prompt.getAction(), asked.getAction());

        // The user approves: the VPN service starts and the engine runs.
        ShadowVpnService.setPrepareResult(null);
        // The prepare result is cleared before RESULT_OK is delivered, so the activity sees
        // permission granted and starts the service with ACTION_START.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BoostVpnService.ACTION_START, start.getAction());
        // Start ids 1 and 2 mark successive commands to the same service instance; the stop below
        // reuses this controller.
        ServiceController<BoostVpnService> service = Robolectric.buildService(BoostVpnService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isRunning());
        // After the looper runs, there is at least one timer tick, an availability of true and
        // exactly one VpnStartedEvent.
        assertTrue(ticks[0] > 0);
        assertTrue(availability.contains(true));
        assertEquals(1, events.received.size());

        // Switching off stops the service; the state becomes STOPPED, not DISCONNECTED.
        VpnHelper.setVpnEnabled(app, false);
        Intent stop = shadowOf(app).getNextStartedService();
        assertNotNull(stop);
        // The stop intent is delivered to the same service that handled the start.
        service.withIntent(stop).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isRunning());
        assertEquals(VpnConnectionState.STOPPED, manager.getConnectionState());
        assertTrue(availability.contains(false));
        EventBus.unregister(events);
    }
}
