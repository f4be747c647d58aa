/*
 * Runs slot 0's traffic package query by SMS from start to finish. Each test configures the slot's
 * operator and asks TrafficPackageManager for a query. It then plays the radio with sent(), which
 * reports the send result through the app's own sent intent, and plays the operator with reply(),
 * which broadcasts a hand-built SMS PDU. Outcomes reach the results list through a listener that
 * keeps only package-query reasons.
 */
package com.opera.max.core.traffic_package.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.traffic_package.PackageInfo2;
import com.opera.max.core.traffic_package.QueryResult;
import com.opera.max.core.traffic_package.TrafficPackageListener;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.UsageInfo;
import com.opera.max.core.traffic_package.store.OperatorField;
import com.opera.max.core.traffic_package.store.OperatorInfo;
import com.opera.max.core.traffic_package.store.PackageQuery;
import com.opera.max.core.traffic_package.store.QueryReason;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J8: a slot's package learnt by texting the operator and reading the reply, which the test
 * supplies as the operator's SMS; the local server replacement reads the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsPackageQueryTest {
    final List<QueryResult> results = new ArrayList<>();
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    @Before
    public void listen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app context and the manager outlive a test in Robolectric's class loader; each test
        // starts with this test's application and a new manager
        ApplicationEnvironment.setAppContext(RuntimeEnvironment.getApplication());
        // Clears the static singleton so getInstance builds a fresh manager, with an empty
        // listener list, for this test.
        Field instance = TrafficPackageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // reply() sends the SMS_RECEIVED broadcast as this app, so the app is granted
        // BROADCAST_SMS first.
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        TrafficPackageManager.getInstance().addListener(0, new TrafficPackageListener() {
            @Override
            public void onQueryResult(int slot, PackageInfo2 info, QueryResult result, QueryReason reason) {
                // Only package-query reasons are kept, so other results for the slot cannot shift
                // results.get(0).
                if (reason.isPkgQuery()) {
                    results.add(result);
                }
            }
        });
    }

    /** Beijing, China Mobile (whose number is 10086), brand 全球通; the inquiry code is given unless null. */
    static OperatorInfo configure(String inquiryCode) {
        OperatorInfo operator = TrafficPackageManager.getInstance().getAccount(0);
        operator.setProvince("北京");
        operator.setOperator("中国移动");
        operator.setBrand("全球通");
        if (inquiryCode != null) {
            operator.setInquiryCode(inquiryCode, true);
        }
        return operator;
    }

    void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever comes due, which lets
        // delayed steps of the query fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling runs posted work, and the real 20 ms sleep gives work outside the looper time
            // to post more. The final idle runs anything posted after done turned true.
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        idle();
    }

    /** The query SMS the app sent, answered by the radio with resultCode. */
    ShadowSmsManager.TextSmsParams sent(int resultCode) {
        ShadowSmsManager.TextSmsParams params =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(0)).getLastSentTextMessageParams();
        Intent sentIntent = shadowOf(params.getSentIntent()).getSavedIntent();
        // Sends the query SMS's own sent intent as an ordered broadcast whose initial result code
        // is resultCode, so the app's receiver reads that code through getResultCode.
        app.sendOrderedBroadcast(sentIntent, null, null, null, resultCode, null, null);
        idle();
        return params;
    }

    /** An SMS-DELIVER PDU from sender with text in UCS-2 (at most 70 characters). */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A zero-length service centre address, so the next byte is the DELIVER header octet.
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not bytes: 5 for 10086.
        out.write(sender.length());
        out.write(0x81);
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0x0F;
            // Digits are packed two to a byte, low nibble first. An odd count pads the last high
            // nibble with 0x0F, so 10086 becomes 0x01, 0x80, 0xF6.
            out.write((high << 4) | (sender.charAt(i) - '0'));
        }
        out.write(0x00);
        // Data coding 0x08 selects UCS-2, which matches the UTF-16BE body below.
        out.write(0x08);
        out.write(new byte[] {0x52, 0x21, 0x61, 0x01, 0x00, 0x00, 0x23}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length counts octets, two per character here, so 70 characters give 140. write(int)
        // keeps only the low 8 bits.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    void reply(String sender, String text) {
        // pdus and format are the extras a platform SMS broadcast carries; here that is one 3GPP
        // PDU.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(sender, text)}).putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        idle();
    }

    @Test
    public void theOperatorsReplyUpdatesThePackage() {
        configure("CXLL");
        PackageQuery account = TrafficPackageManager.getInstance().getTrafficAccount(0);
        TrafficPackageManager.getInstance().requestQuery(0, true);
        // Lets the query send its SMS, so that sent() finds it as the last sent message.
        idle();

        ShadowSmsManager.TextSmsParams params = sent(Activity.RESULT_OK);
        assertEquals("10086", params.getDestinationAddress());
        assertEquals("CXLL", params.getText());
        reply("10086", "您本月套餐总流量1GB，已使用256MB，剩余768MB。");
        // Waits in real time, because handling the reply does not finish within a single idle.
        waitUntil(() -> !results.isEmpty());

        assertEquals(SmsPackageQuery.SmsQueryError.NO_ERROR, results.get(0));
        UsageInfo sum = account.getInfo().getSumItem();
        // Sizes are in KB: 1GB is 1024 × 1024 = 1048576, 256MB is 262144 and 768MB is 786432.
        assertEquals(1048576, sum.total);
        assertEquals(262144, sum.used);
        assertEquals(786432, sum.left);
        assertFalse(TrafficPackageManager.getInstance().isQuerying(0));
    }

    @Test
    public void aSlotWithoutInquiryCodeAsksTheQueryServerForIt() {
        OperatorInfo operator = configure(null);
        TrafficPackageManager.getInstance().requestQuery(0, true);
        // The inquiry code arrives before the SMS is sent, so the SMS can only be checked once the
        // field is filled.
        waitUntil(() -> !operator.getField(OperatorField.OPERATOR_INQUIRY_CODE).isEmpty());

        ShadowSmsManager.TextSmsParams params = sent(Activity.RESULT_OK);
        assertEquals(operator.getField(OperatorField.OPERATOR_INQUIRY_CODE), params.getText());
        assertEquals("10086", params.getDestinationAddress());
    }

    @Test
    public void aFailedSendEndsTheQueryAndKeepsThePackage() {
        configure("CXLL");
        PackageQuery account = TrafficPackageManager.getInstance().getTrafficAccount(0);
        TrafficPackageManager.getInstance().requestQuery(0, true);
        idle();
        ShadowSmsManager.TextSmsParams params = sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);

        assertEquals("10086", params.getDestinationAddress());
        assertEquals("CXLL", params.getText());
        // No wait is needed, because the failure is already in the list after the idle in sent().
        assertEquals(SmsPackageQuery.SmsQueryError.SEND_SMS_ERROR, results.get(0));
        assertEquals(SmsPackageQuery.SmsQueryError.SEND_SMS_ERROR, account.getQueryResult());
        assertFalse(account.hasInfo());
        assertFalse(TrafficPackageManager.getInstance().isQuerying(0));
    }

    @Test
    public void aReplyFromAnotherNumberIsIgnoredAndTheWaitTimesOut() {
        configure("CXLL");
        TrafficPackageManager.getInstance().requestQuery(0, true);
        idle();
        sent(Activity.RESULT_OK);
        // 10010 is not the number the query texted, so no result arrives.
        reply("10010", "您本月套餐总流量1GB，已使用256MB，剩余768MB。");
        assertEquals(0, results.size());

        // Two minutes of looper time carries the clock past the reply wait, whose timeout then
        // reports the error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(SmsPackageQuery.SmsQueryError.RECV_SMS_TIMEOUT_ERROR, results.get(0));
    }

    @Test
    public void aReplyTheServerCannotReadIsNotSupported() {
        configure("CXLL");
        PackageQuery account = TrafficPackageManager.getInstance().getTrafficAccount(0);
        TrafficPackageManager.getInstance().requestQuery(0, true);
        idle();
        sent(Activity.RESULT_OK);
        reply("10086", "欢迎使用，回复1查询话费。");
        waitUntil(() -> !results.isEmpty());

        assertEquals(SmsPackageQuery.SmsQueryError.NOT_SUPPORT_ERROR, results.get(0));
        assertNull(account.getInfo().getQueryId());
    }
}
