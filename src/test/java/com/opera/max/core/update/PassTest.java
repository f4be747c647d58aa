/*
 * Parses single passes from JSON and checks which ones Pass accepts, the fields it derives and the
 * state it reports. It then checks that the purchased-passes store drops an order it cannot read
 * and keeps reading the next. Activation times are built from nowSeconds, so each expected state
 * falls clearly on one side of its boundary.
 */
package com.opera.max.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.JsonReader;

import com.opera.max.core.web.ServerTimeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class PassTest {
    private long nowSeconds;

    @Before
    public void serverTime() {
        // Server time in seconds, the unit of the activation_time fields written into the JSON.
        nowSeconds = ServerTimeManager.getInstance(RuntimeEnvironment.getApplication()).getServerTime() / 1000;
    }

    private static Pass parse(String json) throws Exception {
        // Reads names in en: when the name is an object, its en entry becomes the title.
        return new Pass(new JsonReader(new StringReader(json)), "en", 0);
    }

    private static void assertRefused(String json) throws Exception {
        try {
            parse(json);
            // fail throws AssertionError, not PassException, so an accepted pass escapes the catch
            // and fails the test.
            fail("accepted " + json);
        } catch (PassException expected) {
        }
    }

    @Test
    public void passesBreakingTheCatalogueRulesAreRefused() throws Exception {
        // Refused in turn: no id, no name, no duration, both duration and data_cap, status sold,
        // and activation type app-install.
        assertRefused("{\"name\":\"x\",\"duration\":60}");
        assertRefused("{\"id\":\"1\",\"duration\":60}");
        assertRefused("{\"id\":\"1\",\"name\":\"x\"}");
        assertRefused("{\"id\":\"1\",\"name\":\"x\",\"duration\":60,\"data_cap\":1024}");
        assertRefused("{\"id\":\"1\",\"name\":\"x\",\"duration\":60,\"status\":\"sold\"}");
        assertRefused("{\"id\":\"1\",\"name\":\"x\",\"duration\":60,\"activation_type\":\"app-install\"}");
        Pass pass = parse("{\"id\":\"1\",\"name\":{\"en\":\"Video\",\"zh\":\"x\"},\"duration\":60,\"status\":\"hidden\",\"price\":3.5}");
        assertEquals("Video", pass.title);
        // duration is given in seconds and stored in milliseconds: 60 becomes 60000.
        assertEquals(60000, pass.duration);
        assertEquals(PassAvailability.HIDDEN, pass.availability);
        assertEquals(1, pass.slot);
    }

    @Test
    public void stateFollowsActivationExpiryAndMarkers() throws Exception {
        assertEquals(PassState.PASS_INACTIVE, parse("{\"id\":\"1\",\"name\":\"x\",\"duration\":86400}").getState());
        Pass active = parse("{\"id\":\"1\",\"name\":\"x\",\"duration\":86400,\"activation_time\":" + nowSeconds + "}");
        assertEquals(PassState.PASS_ACTIVE, active.getState());
        assertTrue(active.getExpiringSoonTime() > nowSeconds * 1000);
        // An 86400 s pass activated 86000 s ago has 400 s left, which falls inside the
        // expiring-soon window. Activated 90000 s ago it is past its end, so it is expired.
        Pass ending = parse("{\"id\":\"1\",\"name\":\"x\",\"duration\":86400,\"activation_time\":" + (nowSeconds - 86000) + "}");
        assertEquals(PassState.PASS_EXPIRING_SOON, ending.getState());
        assertEquals(PassState.PASS_EXPIRED,
                parse("{\"id\":\"1\",\"name\":\"x\",\"duration\":86400,\"activation_time\":" + (nowSeconds - 90000) + "}").getState());
        Pass capped = parse("{\"id\":\"1\",\"name\":\"x\",\"data_cap\":1024,\"activation_time\":" + nowSeconds + "}");
        assertEquals(PassState.PASS_ACTIVE, capped.getState());
        // A data-capped pass has no duration, so its expiring-soon time is 0.
        assertEquals(0, capped.getExpiringSoonTime());
        Pass usedUp = parse("{\"id\":\"1\",\"name\":\"x\",\"data_cap\":1024,\"expired\":\"data_cap\",\"activation_time\":" + nowSeconds + "}");
        assertEquals(PassState.PASS_EXPIRED, usedUp.getState());
        assertFalse(usedUp.updateState());
    }

    @Test
    public void anUnreadableOrderIsDroppedAndTheNextOrderStillReads() throws Exception {
        PassStore store = (PassStore) PassManager.getInstance(RuntimeEnvironment.getApplication()).getPurchasedPassesChannel();
        // The first order's fee is an object where a number is read, so that order is dropped and
        // parsing carries on to T-2.
        PassSnapshot2 snapshot = (PassSnapshot2) store.parse(new JsonReader(new StringReader("{\"result\":1000,\"purchased\":["
                + "{\"trade_no\":\"T-1\",\"fee\":{\"amount\":3}},{\"trade_no\":\"T-2\",\"fee\":3}]}")), "purchased");
        assertNotNull(snapshot);
        assertEquals(1, snapshot.orders.size());
        assertEquals("T-2", snapshot.orders.get(0).tradeNo);
    }
}
