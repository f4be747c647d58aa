/*
 * Drives the traffic sell screen against the local server with native graphics, using three
 * helpers. waitUntil polls a condition, stepping the main looper and sleeping on each round; view
 * looks up a view by its resource name through SellUtils; start builds the activity and runs 300
 * ms of looper time. The tests type a number and buy a product, checking the upload count and the
 * order record row; pick a contact suggestion from a one-row contacts provider; check the number
 * filled from the stored history; and check the states for a number that is not supported and for
 * an empty one.
 */
package com.opera.max.ui.v5.trafficsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import server.LocalServer;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * J14: the traffic sell screen against the local server replacement. Native graphics: the step
 * view sizes its text by measuring it, which legacy graphics does not do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    /** A contacts provider holding one phone row, for the suggestion test. */
    public static final class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Two columns, display_name and data1; the suggestion test reads the name and the
            // number from them.
            MatrixCursor cursor = new MatrixCursor(new String[] {"display_name", "data1"});
            cursor.addRow(new Object[] {"Alice", "+86 138 0013 8000"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Bounded at 20 seconds of wall-clock time; each round runs 100 ms of looper time and then
     * sleeps 20 ms for background threads. An interrupt ends the wait without failing.
     */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast; a
     * wrong type fails with ClassCastException at the call.
     */
    static <T extends View> T view(SellMainActivity activity, String name) {
        return activity.findViewById(SellUtils.getIdRes(name));
    }

    static SellMainActivity start() {
        ActivityController<SellMainActivity> controller = Robolectric.buildActivity(SellMainActivity.class).setup();
        // 300 ms of looper time runs the work the activity posts while it starts, before a test
        // touches its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller.get();
    }

    @Test
    public void typedNumberListsProductsAndBuyEndsUnpaidInOrderRecords() {
        SellMainActivity activity = start();
        TextView phone = view(activity, "v5_sell_auto_fill_phone");
        phone.setText(""); // a number bought for in an earlier test may be filled at start: its request ends here
        // The field regroups the digits 3-4-4 with spaces, so "13000130000" reads "130 0013 0000".
        phone.setText("13000130000");
        assertEquals("130 0013 0000", phone.getText().toString());

        GridView grid = view(activity, "v5_sell_product_grid");
        // Waits for both the grid being visible and exactly one product in it.
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 1);
        View first = grid.getAdapter().getView(0, null, grid);
        // The first product must read "200 MB", and the operator label must match the number typed
        // above.
        assertEquals("200 MB", ((TextView) first.findViewById(SellUtils.getIdRes("v5_sell_product_package_name"))).getText().toString());
        assertEquals("BeijingCU", ((TextView) view(activity, "v5_sell_operator")).getText().toString());

        // Buy the first product with Alipay: the stand-in answers "cancelled", and the result goes up to the server.
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getCurrent returns the current sell fragment; the cast fails if the product click did
        // not open the payment page.
        PaymentFragment payment = (PaymentFragment) SellBaseFragment.getCurrent();
        ListView methods = view(activity, "v5_sell_payment_list");
        // The upload count is taken before the click, so the wait looks for a new request and not
        // one from an earlier test.
        int uploads = LocalServer.received("/api/v1/upload_alipay_result").size();
        // Clicks the first payment method in the list.
        methods.getAdapter().getView(0, null, methods).performClick();
        waitUntil(() -> LocalServer.received("/api/v1/upload_alipay_result").size() > uploads);
        assertNotEquals(4, payment.state);

        // Back to the main page, then the order records notice.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The notice comes from the main R class, unlike the sell views, which are found by name.
        View notice = activity.findViewById(com.opera.max.R.id.pass_title_bar_notice);
        notice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView records = view(activity, "v5_sell_record_list");
        waitUntil(() -> records.getVisibility() == View.VISIBLE);
        // Row 0 must hold the number typed above, with status "unpaid".
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("13000130000", ((TextView) row.findViewById(SellUtils.getIdRes("v5_sell_item_phone"))).getText().toString());
        assertEquals("unpaid", ((TextView) row.findViewById(SellUtils.getIdRes("v5_sell_item_status"))).getText().toString());
        // The order holds the CU product that was bought: its title, fee and the date it was made.
        assertEquals("Recharge200 MB", ((TextView) row.findViewById(SellUtils.getIdRes("v5_sell_item_title"))).getText().toString());
        assertEquals("¥14", ((TextView) row.findViewById(SellUtils.getIdRes("v5_sell_item_amount"))).getText().toString());
        // substring(0, 10) keeps only the yyyy-MM-dd part of the date text, so the comparison
        // ignores any time shown after it.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                ((TextView) row.findViewById(SellUtils.getIdRes("v5_sell_item_date"))).getText().toString().substring(0, 10));
    }

    @Test
    public void contactSuggestionFillsTheNumber() {
        // The provider is registered under the contacts authority before the activity starts, so
        // the contacts loaded at start come from it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        SellMainActivity activity = start();
        SellAutoCompleteTextView phone = view(activity, "v5_sell_auto_fill_phone");
        // Waits until the adapter has loaded exactly the one contact row.
        waitUntil(() -> ((PhoneAutoFillAdapter) phone.getAdapter()).contactList.size() == 1);

        // The name in the contact row starts with "Al", so the filter is expected to give exactly
        // one suggestion.
        phone.setText("Al");
        shadowOf(Looper.getMainLooper()).idle();
        PhoneAutoFillAdapter suggestions = (PhoneAutoFillAdapter) phone.getAdapter();
        waitUntil(() -> suggestions.getCount() == 1);
        suggestions.getView(0, null, null).performClick();

        // The clicked suggestion fills its number, regrouped 3-4-4 with spaces.
        assertEquals("138 0013 8000", phone.getText().toString());
        GridView grid = view(activity, "v5_sell_product_grid");
        // The filled number triggers the product request, and the test waits until the grid shows.
        waitUntil(() -> grid.getVisibility() == View.VISIBLE);
    }

    @Test
    public void newestHistoryNumberIsFilledAtStart() {
        // Two numbers bought for before, stored as SellHistoryStore keeps them: the newer one comes first.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_SELL_HISTORY", Context.MODE_PRIVATE).edit()
                .putString("RECORES", "[{\"name\":\"Old\",\"phone\":\"13900139000\",\"update_time\":1},"
                        + "{\"name\":\"New\",\"phone\":\"13800138000\",\"update_time\":2}]").commit();
        // The cached records are cleared, so the history is read again from the preferences just
        // written.
        SellHistoryStore.cachedRecords = null;
        SellMainActivity activity = start();
        TextView phone = view(activity, "v5_sell_auto_fill_phone");
        // The entry with update_time 2 is filled although it comes second in the JSON, so order
        // follows update_time and not the stored order.
        assertEquals("138 0013 8000", phone.getText().toString());
        assertEquals("New", ((TextView) view(activity, "v5_sell_auto_fill_descritpion")).getText().toString());
    }

    @Test
    public void emptyOrMalformedNumberIsRefused() {
        SellMainActivity activity = start();
        TextView phone = view(activity, "v5_sell_auto_fill_phone");
        TextView operator = view(activity, "v5_sell_operator");
        // a number bought for in an earlier test is filled at start: let its product request end first
        if (phone.getText().length() > 0) {
            waitUntil(() -> view(activity, "v5_sell_product_grid").getVisibility() == View.VISIBLE);
        }

        // A 13-digit number sets the operator label to the not-supported message and makes it
        // visible.
        phone.setText("2380013800012");
        assertEquals(View.VISIBLE, operator.getVisibility());
        assertEquals(activity.getString(SellUtils.getStringRes("v5_sell_not_support_this_number")), operator.getText().toString());

        phone.setText("");
        // Clearing the number hides the operator label as INVISIBLE, keeping its space, while the
        // product grid goes GONE and the step view shows.
        assertEquals(View.INVISIBLE, operator.getVisibility());
        assertEquals(View.VISIBLE, view(activity, "v5_sell_step_view").getVisibility());
        assertEquals(View.GONE, view(activity, "v5_sell_product_grid").getVisibility());
        // the step view keeps its own height; the failure state has its text
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getResources().getDimensionPixelSize(com.opera.max.R.dimen.v5_sell_step_view_height),
                view(activity, "v5_sell_step_view").getHeight());
        assertEquals(activity.getString(SellUtils.getStringRes("v5_sell_request_failed")),
                ((TextView) view(activity, "v5_sell_request_des")).getText().toString());
    }
}
