/*
 * Binds PassService in-process and checks that a pass query for a uid reaches its listener with
 * the passes the local server lists. The class rule runs the local server for the whole class.
 * buyAndPay first places and pays an order there so the server has a pass to list. The test then
 * makes the app's own package the caller's and calls readValue.
 */
package com.opera.max.sdk.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.LocalServer;
import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class PassServiceTest {
    @ClassRule
    public static LocalServerRule server = new LocalServerRule();

    private static final String OTHER_UID = "0123456789abcdef0123456789abcdef";

    /** The test's own order on the billing stand-in, then paid by the test's own call. */
    private static void buyAndPay(String passId) throws Exception {
        // The order goes out as a JSON body. The reply's trade_no is handed to setPaid so the
        // server treats the order as paid.
        HttpURLConnection c = (HttpURLConnection) new URL("https://pss.service.example/api/odr/buy").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"uid\":\"" + OTHER_UID + "\",\"pass_id\":" + passId + ",\"operator\":\"CMCC\",\"pay_type\":\"alipay\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole reply as one token.
        String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        LocalServer.setPaid(new JSONObject(answer).getString("trade_no"));
    }

    @Test
    public void boundServiceListsTheOperatorsPassesToItsListener() throws Exception {
        buyAndPay("102");
        // Maps the calling uid to this app's package, so the service sees the app itself as its
        // caller.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackagesForUid(Binder.getCallingUid(), RuntimeEnvironment.getApplication().getPackageName());
        // The service runs in-process, so the binder from onBind can be cast straight to
        // IPassService.
        IPassService service = (IPassService) Robolectric.buildService(PassService.class, new Intent()).create().get()
                .onBind(new Intent());
        final String[] heard = new String[2];
        service.addListener(new PassListenerStub() {
            @Override
            public android.os.IBinder asBinder() {
                // Returning itself as its binder lets the in-process service hold and call this
                // stub directly.
                return this;
            }

            @Override
            public void onLevel(int result) {
            }

            @Override
            public void onProgress(String packageName, int result) {
            }

            @Override
            public void onMessage(String packageName, String result) {
            }

            @Override
            public void onResult(String uid, String json) throws RemoteException {
                heard[0] = uid;
                heard[1] = json;
            }
        });

        // The first answer is what the service holds; the passes the server lists reach the listener.
        assertEquals("{}", service.readValue(OTHER_UID, "CMCC", true));
        // readValue answers at once with the value it holds, {} here, while the passes arrive
        // later on the listener. The test therefore polls with await until a result naming a
        // passid appears.
        assertTrue(LocalServerRule.await(() -> heard[1] != null && heard[1].contains("passid")));
        assertEquals(OTHER_UID, heard[0]);
        JSONArray passes = new JSONObject(heard[1]).getJSONArray("data");
        assertEquals(1, passes.length());
        assertEquals("102", passes.getJSONObject(0).getString("passid"));
        // The single listed pass is 102, the one just bought, with the total and type the server
        // gives for it.
        assertEquals(1073741824L, passes.getJSONObject(0).getLong("total"));
        assertEquals(0, passes.getJSONObject(0).getInt("type"));
    }
}
