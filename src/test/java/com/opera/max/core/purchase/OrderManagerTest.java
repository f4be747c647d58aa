/*
 * Follows one purchase through OrderManager against the local server. startPurchase makes the
 * order and reports a trade number and a first result. A query before payment reports a second
 * result. Once the server marks the trade paid, a further query reports a third result along with
 * the order's details. Results from both onResult overloads go into one list, so their order in it
 * is the order of the callbacks.
 */
package com.opera.max.core.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;
import server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {
    @ClassRule
    public static LocalServerRule server = new LocalServerRule();

    @Test
    public void orderStaysPendingUntilPaidThenCarriesItsDetails() throws Exception {
        final List<Integer> results = new ArrayList<>();
        // One-element arrays let the anonymous listener write values that the test reads
        // afterwards, since captured locals must be effectively final.
        final String[] tradeNo = new String[1];
        final OrderInfo[] info = new OrderInfo[1];
        OrderManager manager = new OrderManager();
        manager.setListener(new OrderListener() {
            @Override
            public void onMessage(String trade) {
                tradeNo[0] = trade;
            }

            @Override
            public void onResult(int result) {
                results.add(result);
            }

            @Override
            public void onResult(int result, OrderInfo orderInfo) {
                results.add(result);
                info[0] = orderInfo;
            }
        });
        PurchaseRequest2 request = new PurchaseRequest2();
        request.passId = "101";
        request.payType = PayType2.alipay;
        assertTrue(manager.startPurchase(request));
        // The billing stand-in makes the order and asks for payment, which no activity can launch here.
        assertTrue(LocalServerRule.await(() -> !results.isEmpty()));
        assertNotNull(tradeNo[0]);
        assertEquals(Integer.valueOf(1002), results.get(0));

        assertTrue(manager.queryOrder());
        // Each await waits for the list to reach an exact size, so an extra callback would make
        // the wait time out.
        assertTrue(LocalServerRule.await(() -> results.size() == 2));
        assertEquals(Integer.valueOf(2000), results.get(1));

        LocalServer.setPaid(tradeNo[0]);
        assertTrue(manager.queryOrder());
        assertTrue(LocalServerRule.await(() -> results.size() == 3));
        assertEquals(Integer.valueOf(1000), results.get(2));
        assertEquals(tradeNo[0], info[0].tradeNo);
        assertEquals("paid", info[0].status);
    }
}
