/*
 * Writes settings through VpnSettings' static setters with the application Context. It then reads
 * them back from the getInstance() singleton's slotOverrides and cluster fields.
 */
package com.opera.max.core.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The turbo servers the engine and the SIM slots are given. */
@RunWith(RobolectricTestRunner.class)
public class VpnSettingsTest {
    @Test
    public void slotAddressesServeSlotsByIndexUntilResetToDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // The comma-separated list, including the space after the comma, is split so that entry i
        // serves slot "i". The keyword default clears every override again.
        VpnSettings.setSlotAddresses(context, "a.example:80, b.example:81");
        VpnSettings settings = VpnSettings.getInstance();
        assertEquals("a.example:80", settings.slotOverrides.getServer("0"));
        assertEquals("b.example:81", settings.slotOverrides.getServer("1"));
        VpnSettings.setSlotAddresses(context, "default");
        assertNull(settings.slotOverrides.getServer("0"));
    }

    @Test
    public void customEntryIsUsedOnceSelectedAndClusterServerOtherwise() {
        Context context = RuntimeEnvironment.getApplication();
        VpnSettings.setCluster(context, "c.example:8080");
        VpnSettings.Cluster cluster = VpnSettings.getInstance().cluster;
        // Selecting entry 0 gives the host and port set by setCluster. A custom entry with no port
        // then reports 443, while getDefaultServer still returns the server set by setCluster.
        cluster.selectEntry(0);
        assertEquals("c.example", cluster.getHost());
        assertEquals(8080, cluster.getPort());
        cluster.setCustomEntry("d.example");
        assertEquals("d.example", cluster.getCurrentEntry());
        assertEquals(443, cluster.getPort());
        assertEquals("c.example:8080", cluster.getDefaultServer());
    }
}
