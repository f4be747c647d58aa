package com.opera.max.core.traffic_package.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.opera.max.core.traffic_package.store.OperatorInfo;
import com.opera.max.core.traffic_package.store.PackageQuery;
import com.opera.max.core.traffic_package.store.QueryReason;

import org.junit.Before;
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

/**
 * J8: the SMS package query of a slot texts the operator and waits for its reply, which the test
 * supplies as the operator's SMS; how a query ends when the SMS is not sent or no reply comes.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsPackageQueryTest {
    final List<QueryResult> results = new ArrayList<>();
    Application app;

    @Before
    public void listen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app context and the manager outlive a test in Robolectric's class loader; each test
        // starts with this test's application and a new manager
        ApplicationEnvironment.setAppContext(RuntimeEnvironment.getApplication());
        Field instance = TrafficPackageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        TrafficPackageManager.getInstance().addListener(0, new TrafficPackageListener() {
            @Override
            public void onQueryResult(int slot, PackageInfo2 info, QueryResult result, QueryReason reason) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The query SMS the app sent, answered by the radio with resultCode. */
    ShadowSmsManager.TextSmsParams sent(int resultCode) {
        ShadowSmsManager.TextSmsParams params =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(0)).getLastSentTextMessageParams();
        Intent sentIntent = shadowOf(params.getSentIntent()).getSavedIntent();
        app.sendOrderedBroadcast(sentIntent, null, null, null, resultCode, null, null);
        idle();
        return params;
    }

    /** An SMS-DELIVER PDU from sender with text in UCS-2 (at most 70 characters). */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(sender.length());
        out.write(0x81);
        for (int i = 0; i < sender.length(); i += 2) {
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0x0F;
            out.write((high << 4) | (sender.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x08);
        out.write(new byte[] {0x52, 0x21, 0x61, 0x01, 0x00, 0x00, 0x23}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    void reply(String sender, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu(sender, text)}).putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        idle();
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
        reply("10010", "您本月套餐总流量1GB，已使用256MB，剩余768MB。");
        assertEquals(0, results.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(SmsPackageQuery.SmsQueryError.RECV_SMS_TIMEOUT_ERROR, results.get(0));
    }
}
