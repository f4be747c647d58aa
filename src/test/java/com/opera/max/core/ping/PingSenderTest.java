/*
 * Starts the app's services against the local server and checks that a startup ping arrives on the
 * stat path. The ping must be JSON carrying data version 3.0 and this device's uid. The class rule
 * keeps one local server for the whole class.
 */
package com.opera.max.core.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opera.max.BoostApplication;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;
import server.LocalServerRule;

// Needs httpclient ahead of android-all in the pom's dependencies (see ApacheHttpRunner).
@RunWith(server.ApacheHttpRunner.class)
public class PingSenderTest {
    @ClassRule
    public static LocalServerRule server = new LocalServerRule();

    @Test
    public void startupPingReachesTheCollectorOnceServicesStart() throws Exception {
        BoostApplication.getInstance().initServices();
        // await polls until the server has recorded a request on that path, and returns false if
        // none ever arrives.
        assertTrue(LocalServerRule.await(() -> !LocalServer.received("/tlj/stat.php").isEmpty()));
        JSONObject ping = new JSONObject(LocalServer.received("/tlj/stat.php").get(0));
        assertEquals("3.0", ping.getString("data_version"));
        assertEquals(com.opera.max.core.util.DeviceInfo.getUid(), ping.getString("uid"));
    }
}
