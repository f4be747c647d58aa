/*
 * Binds PackageQueryService in-process and checks the JSON answers its callbacks receive, with the
 * local server answering the queries. Before each test, the TrafficPackageManager singleton is
 * reset by reflection and ApplicationEnvironment is pointed at the current application. bind keeps
 * the service controller so the @After step can destroy the service. Its callback collects
 * messages, and waitForMessage waits for them by stepping the paused main looper. The SIM state or
 * operator set on the shadow TelephonyManager before binding decides which answer comes back.
 */
package com.opera.max.sdk.traffic_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.ui.pass.PassScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J23: another app binds the package query service, asks a query and gets the answer through its
 * callback; the local server replacement is the query server.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageQueryServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    /**
     * The app context and the manager outlive a test in Robolectric's class loader; each test
     * starts with this test's application and a new manager.
     */
    @Before
    public void newManager() throws Exception {
        // The context is set first because the next getInstance builds a new manager. Clearing the
        // private static instance field is what forces that rebuild.
        ApplicationEnvironment.setAppContext(RuntimeEnvironment.getApplication());
        Field instance = TrafficPackageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Filled by the callback registered in bind, and read by waitForMessage and the assertions.
     */
    final List<String> messages = new ArrayList<>();
    ServiceController<PackageQueryService> controller;

    /** The service lets go of the manager when it is destroyed, as after an unbind. */
    @After
    public void unbind() {
        // The controller is null when a test has already destroyed the service itself, which
        // avoids a second destroy.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The service as a calling app binds it, with a callback that keeps the messages. */
    /** A calling app's callback that only takes the operator's messages. */
    abstract static class MessageCallback extends PackageQueryResultStub {
        @Override
        public void onResult(int slot, String sender, String body, long when) {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    IPackageQueryService bind() {
        controller = Robolectric.buildService(PackageQueryService.class).create();
        // The intent's action is the interface name. Because the binder is local,
        // queryLocalInterface returns the service object, not a proxy.
        IBinder binder = controller.get().onBind(new Intent("com.opera.max.sdk.traffic_package.IPackageQueryService"));
        IPackageQueryService service = (IPackageQueryService)
                binder.queryLocalInterface("com.opera.max.sdk.traffic_package.IPackageQueryService");
        service.registerCallback(new MessageCallback() {
            @Override
            public void onMessage(String message) {
                messages.add(message);
            }
        });
        return service;
    }

    /**
     * Polls for up to 20 seconds. Each round advances the paused main looper by 100 ms and sleeps
     * 20 ms of real time so other threads, such as calls to the local server, can progress. The
     * test fails once the deadline passes.
     */
    void waitForMessage() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (messages.isEmpty()) {
            if (System.currentTimeMillis() > end) fail("no answer");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void aPackageQueryWithoutReadySimIsAnsweredWithItsError() throws Exception {
        // The SIM is set absent before binding, so the query's answer is the not-ready error.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        IPackageQueryService service = bind();
        // These calls return at once; the outcome arrives later as a message. getPolicy's second
        // argument comes back as queryType in that message: 0 here, 1 in the next test.
        assertTrue(service.isAllowed(0, "北京"));
        assertTrue(service.isRestricted(0, "全球通"));
        assertEquals(0, service.getPolicy(0, 0));

        waitForMessage();
        JSONObject answer = new JSONObject(messages.get(0));
        assertEquals(0, answer.getInt("slotId"));
        assertEquals(0, answer.getInt("queryType"));
        assertEquals("Sim card is not ready", answer.getString("errorMsg"));
    }

    @Test
    public void aBoundCallerGetsTheOperatorOfItsSim() throws Exception {
        // a China Mobile SIM
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // With an operator code set, the answer carries errorCode 0 and an operatorInfo object
        // with the operator's name and a non-empty brands list.
        shadowOf(telephony).setSimOperator("46000");
        IPackageQueryService service = bind();

        assertTrue(service.isAllowed(0, "北京"));
        assertTrue(service.isRestricted(0, "全球通"));
        // getPackageName and getLabel return the two strings passed to isAllowed and isRestricted
        // for the same slot.
        assertEquals("北京", service.getPackageName(0));
        assertEquals("全球通", service.getLabel(0));
        assertEquals(0, service.getPolicy(0, 1));

        waitForMessage();
        JSONObject answer = new JSONObject(messages.get(0));
        assertEquals(0, answer.getInt("slotId"));
        assertEquals(1, answer.getInt("queryType"));
        assertEquals(0, answer.getInt("errorCode"));
        JSONObject operator = answer.getJSONObject("operatorInfo");
        assertEquals("中国移动", operator.getString("operator"));
        assertTrue(operator.getJSONArray("brands").length() > 0);
    }

    @Test
    public void anOperatorAnswerAfterTheCallerLeftEndsTheQuery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("46000");
        IPackageQueryService service = bind();
        // getPolicy with type 2 starts an operator query; after the looper is idled, the slot-0
        // account reports that it is querying.
        assertEquals(0, service.getPolicy(0, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrafficPackageManager.getInstance().getTrafficAccount(0).isOperatorQuerying());
        // Destroying the service stands for the caller leaving. Clearing controller makes the
        // @After step skip a second destroy. waitUntil then passes only once the query ends with
        // no caller left to answer.
        controller.destroy();
        controller = null;

        PassScreens.waitUntil(() -> !TrafficPackageManager.getInstance().getTrafficAccount(0).isOperatorQuerying());
    }

    /** The calling app registers its callback anew on another thread while a message is handed out. */
    @Test
    public void aCallbackRegisteredDuringAMessageWaitsForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        final IPackageQueryService service = bind();
        // An exception on the other thread would not fail the test, so it is captured here and
        // checked at the end.
        final Throwable[] failure = new Throwable[1];
        final Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    service.registerCallback(new MessageCallback() {
                        @Override
                        public void onMessage(String message) {
                        }
                    });
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        // This callback runs while a message is being delivered. It starts the other thread and
        // spins for up to 5 seconds until that thread is BLOCKED, so its registerCallback is held
        // up by the delivery in progress. Only then is the message recorded.
        service.registerCallback(new MessageCallback() {
            @Override
            public void onMessage(String message) {
                other.start();
                long end = System.currentTimeMillis() + 5000;
                while (other.isAlive() && other.getState() != Thread.State.BLOCKED
                        && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
                messages.add(message);
            }
        });
        assertTrue(service.isAllowed(0, "北京"));
        assertTrue(service.isRestricted(0, "全球通"));
        assertEquals(0, service.getPolicy(0, 0));

        waitForMessage();
        // Joining gives the held registration time to finish after the delivery ends; a null
        // failure shows it did not throw.
        other.join(5000);
        assertNull(failure[0]);
    }
}
