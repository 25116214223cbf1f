/*
 * Tests the history and report screens against what the stub server has recorded. Each test signs
 * in through AppTest's helpers and creates sales in one of two ways: through the app's own
 * ApiClient with send, which encrypts KEY_DATA as a screen does, or through a dashboard tile. The
 * test may then edit the server's live store, for example by moving dates, copying rows or
 * changing ids and statuses. It then opens a tile of the history or report grid and reads the list
 * or dialog it shows. Many tests replace a server route with server().on to fail, refuse or end a
 * page, and then check how the list's loading row, later pages and refreshes behave.
 */
package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ValueWrapper;
import app.recharge.ValueWrapperAlt;
import stubserver.Reply;
import stubserver.Store;

/**
 * History screens and reports against what the stand-in server recorded. Sales are made through a
 * dashboard tile, or sent as their screens send them (through the app's ApiClient), which
 * RechargeTest and SalesTest cover.
 */
public class HistoryTest extends AppTest {

    /**
     * Toast text the tests expect when a history tile is tapped by a user whose category may not
     * open that page.
     */
    private static final String REFUSED = "You are not Eligible to view this page.";
    /**
     * Toast text the tests expect from report tiles that stay closed in this edition.
     */
    private static final String FREE = "Not Available in Free Application.";

    @Test
    public void rechargeHistoryPagesThroughSalesAndRefreshes() {
        // One sale by the tile plus the 24 sent below, for numbers 01811000010 to 01811000033,
        // gives 25 sales: a first page of 20 rows, newest first, and a second page of 5.
        ActivitySecond home = flexiByTile(login("dealer", "dealer123", "1234"), "01711223344");
        for (int i = 10; i < 34; i++) recharge("64", "018110000" + i, "1234");
        tapMenu(home, "History");
        HistoryFlexiActivity history = started(HistoryFlexiActivity.class);
        RecyclerView list = rows(history, R.id.recycler_view_history, 20);
        assertEquals("01811000033", column(list, R.id.tv_recharge_number).get(0));
        waitFor("next page", () -> list.getAdapter().getItemCount() == 25);
        List<String> numbers = column(list, R.id.tv_recharge_number);
        // Putting the numbers in a set catches any row that appears on both pages: 25 distinct
        // numbers means the two pages do not overlap.
        assertEquals(25, new LinkedHashSet<>(numbers).size());
        // The tile's sale was made first, so it sorts last at position 24, and its cost 97.50 is
        // shown for an amount of 100.
        assertEquals("01711223344", numbers.get(24));
        assertEquals("100 (Prepaid) 97.50 Complete",
                row(list, 24, R.id.tv_recharge_amount, R.id.tv_recharge_cost, R.id.tv_recharge_status));
        // past the end: the loading row goes, the rows stay
        waitFor("end of list", () -> list.getAdapter().getItemCount() == 25);

        // Adding a 26th sale before the refresh means the refresh must bring it to the top and
        // start again from a single first page of 20 rows.
        recharge("64", "01555000000", "1234");
        history.onRefresh();
        waitFor("refresh", () -> column(list, R.id.tv_recharge_number).get(0).equals("01555000000"));
        assertEquals(20, column(list, R.id.tv_recharge_number).size());
    }

    @Test
    public void rechargeHistoryFiltersByServiceNumberAndDates() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        recharge("64", "01711223344", "1234");
        recharge("128", "01911000000", "1234");
        recharge("64", "01811000000", "1234");
        LocalDate past = LocalDate.now().minusDays(10);
        // Moves the oldest sale, the first one sent (01711223344), ten days back so that only it
        // falls inside the date range picked below.
        sales("dealer").get(0).put("time", past + " 10:00:00");
        tapMenu(home, "History");
        HistoryFlexiActivity history = started(HistoryFlexiActivity.class);
        rows(history, R.id.recycler_view_history, 3);

        history.findViewById(R.id.fab_by_service).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner services = dialog.findViewById(R.id.spinnerService);
        // Looks for the spinner position whose item is "Local Topup", the 128 service used by the
        // second recharge.
        int local = 0;
        while (!"Local Topup".equals(services.getAdapter().getItem(local))) local++;
        // Calls the listener directly, with the found position, as a selection made by the user
        // would.
        services.getOnItemSelectedListener().onItemSelected(services, null, local, local);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each filter opens a new history screen, so the filtered list is read from the screen
        // started next.
        history = started(HistoryFlexiActivity.class);
        assertEquals(List.of("01911000000"), numbers(history, 1));

        history.findViewById(R.id.fab_by_number).performClick();
        AlertDialog byNumber = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText number = byNumber.findViewById(R.id.et_number);
        number.setText("71");
        byNumber.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A two digit number is refused with an error on the field, and the dialog stays open for
        // a longer one.
        assertEquals("Minimum 3 digit", String.valueOf(number.getError()));
        assertTrue(byNumber.isShowing());
        // "7112" matches only 01711223344 among the three numbers.
        number.setText("7112");
        byNumber.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        history = started(HistoryFlexiActivity.class);
        assertEquals(List.of("01711223344"), numbers(history, 1));

        history.findViewById(R.id.fab_by_date).performClick();
        AlertDialog byDate = (AlertDialog) ShadowDialog.getLatestDialog();
        // The range runs from eleven days ago to ten days ago, so it only holds the sale moved
        // back above.
        pick(byDate.findViewById(R.id.et_from_date), past.minusDays(1));
        pick(byDate.findViewById(R.id.et_to_date), past);
        assertEquals(past.minusDays(1).toString(), ((TextView) byDate.findViewById(R.id.et_from_date)).getText().toString());
        byDate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("01711223344"), numbers(started(HistoryFlexiActivity.class), 1));
    }

    @Test
    public void serviceFilterWithoutRechargeServicesAsksForOne() {
        // Leaves the retailer with services 1 and 2 only, so the filter's spinner offers no
        // recharge service and confirming asks for one.
        server().store().user("retailer").put("services", new ArrayList<>(List.of(1L, 2L)));
        tapMenu(login("retailer", "retail123", "4321"), "History");
        HistoryFlexiActivity history = started(HistoryFlexiActivity.class);
        history.findViewById(R.id.fab_by_service).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please Select Service.", lastToast());
    }

    @Test
    public void cardAndBillHistoriesPrintAndShareTheirReceipts() throws Exception {
        // Sets up the paired printer before login, so the card screen can connect to it when it
        // opens.
        InputStream paper = printer();
        ActivitySecond home = login("dealer", "dealer123", "1234");
        send("/buyCard", "KEY_SERVICE", "2", "KEY_OPERATOR", "11", "KEY_AMOUNT", "102", "KEY_TYPE", "1", "KEY_PIN", "1234", "KEY_QTY", "1");
        send("/billPayReq", "KEY_SERVICE", "256", "KEY_PROVIDER", "31", "KEY_AC_TITLE", "Karim Uddin", "KEY_AC_AREA", "Mirpur",
                "KEY_RECEIVER", "20231234", "KEY_AMOUNT", "1500", "KEY_NOTE", "B-778", "KEY_PIN", "1234", "KEY_NID", "", "KEY_SENDER", "");
        tapGrid(home, R.id.gridView_history, "Prepaid");
        HistoryCardActivity cards = started(HistoryCardActivity.class);
        RecyclerView list = rows(cards, R.id.recycler_view_card_history, 1);
        assertEquals("Grameenphone 100 98.00 GP100-0001",
                row(list, 0, R.id.tv_title, R.id.tv_amount, R.id.tv_cost, R.id.tv_sl));
        // The card screen opens its printer connection in the background, and prints need the
        // stream it stores in AppConfig.
        waitFor("printer", () -> AppConfig.getOutputStream() != null);
        Dialog card = tapRow(list);
        assertEquals("841263005517", text(card, R.id.tv_card_pin));
        card.findViewById(R.id.btn_print).performClick();
        // Each assertPrinted reads only the bytes written since the last read, so this checks the
        // card's receipt alone.
        assertPrinted(paper, "Grameenphone", "PIN: 841263005517", "Refer ID: GP100-0001", "Ex Date: 2027-06-30");
        // Tapping the row again opens a fresh details dialog, and its send button opens the share
        // chooser.
        tapRow(list).findViewById(R.id.btn_send).performClick();
        assertTrue(shared().contains("PIN: 841263005517\nEx Date: 2027-06-30"));

        tapGrid(cards, R.id.gridView_history, "BillPay");
        RecyclerView bills = rows(started(HistoryBillActivity.class), R.id.recycler_view_bill_history, 1);
        Dialog bill = tapRow(bills);
        // Reads the bill details dialog's fields joined by single spaces; the shown cost 1515.00
        // is more than the 1500 sent.
        assertEquals("Dhaka WASA Karim Uddin 20231234 B-778 1515.00 BP1001 Complete",
                texts(bill::findViewById, R.id.tv_provider, R.id.tv_acc_name, R.id.tv_acc_id, R.id.tv_bill_no,
                        R.id.tv_bill_cost, R.id.tv_bill_tid, R.id.tv_bill_status));
        bill.findViewById(R.id.btn_print).performClick();
        assertPrinted(paper, "Dhaka WASA", "Account Name: Karim Uddin", "Bill No: B-778", "TRXID: BP1001");
        tapRow(bills).findViewById(R.id.btn_send).performClick();
        assertTrue(shared().contains("Account ID: 20231234\nBill No: B-778\nAmount: 1500.00"));
    }

    @Test
    public void laterPageWithoutAnswerIsAskedForAgain() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // Makes one sale of each of the four history kinds, so after the copies below each list
        // has exactly one full page of 20 rows.
        send("/sendmessege", "KEY_SERVICE", "1", "KEY_NUMBER", "01711000001", "KEY_SENDER", "Shop", "KEY_SMS", "Eid sale today");
        send("/buyCard", "KEY_SERVICE", "2", "KEY_OPERATOR", "11", "KEY_AMOUNT", "102", "KEY_TYPE", "1", "KEY_PIN", "1234", "KEY_QTY", "1");
        send("/billPayReq", "KEY_SERVICE", "256", "KEY_PROVIDER", "31", "KEY_AC_TITLE", "Karim Uddin", "KEY_AC_AREA", "Mirpur",
                "KEY_RECEIVER", "20231234", "KEY_AMOUNT", "1500", "KEY_NOTE", "B-778", "KEY_PIN", "1234", "KEY_NID", "", "KEY_SENDER", "");
        recharge("64", "01711223344", "1234");
        List<Map<String, Object>> sales = sales("dealer");
        // Copies a snapshot of the list, so the 19 copies added for each sale are not visited
        // again by the loop.
        for (Map<String, Object> sale : new ArrayList<>(sales)) {
            for (int i = 1; i < 20; i++) sales.add(new HashMap<>(sale));
        }
        List<RecyclerView> lists = new ArrayList<>();
        tapGrid(home, R.id.gridView_history, "SMS");
        lists.add(rows(started(HistorySMSActivity.class), R.id.recycler_view_sms_history, 20));
        tapGrid(home, R.id.gridView_history, "Prepaid");
        lists.add(rows(started(HistoryCardActivity.class), R.id.recycler_view_card_history, 20));
        tapGrid(home, R.id.gridView_history, "BillPay");
        lists.add(rows(started(HistoryBillActivity.class), R.id.recycler_view_bill_history, 20));
        tapMenu(home, "History");
        lists.add(rows(started(HistoryFlexiActivity.class), R.id.recycler_view_history, 20));
        // the next page gets no answer the first time it is asked for, then the end of the list
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // This route answers the load-more of all four lists; the first request after each clear
        // throws, which gives no answer, and the second returns data 0, the end of the list.
        server().on("/history", req -> {
            asked.add(req.text("KEY_LIMIT"));
            if (asked.size() == 1) throw new IllegalStateException("no answer");
            return Reply.enc(Store.obj("success", 1, "data", 0));
        });
        for (RecyclerView list : lists) {
            // Clears the requests seen for the previous list, so the first request for this list
            // is the one that fails.
            asked.clear();
            layout(list); // the end is in sight: a load-more
            // After the failure the list must be back to its 20 rows, with no loading row left
            // behind.
            waitFor("failed page", () -> !asked.isEmpty() && list.getAdapter().getItemCount() == 20);
            // A second layout shows the end again, so the list must ask again for the same page.
            layout(list);
            waitFor("asked again", () -> asked.size() == 2 && list.getAdapter().getItemCount() == 20);
            // Both requests carried the same KEY_LIMIT, "40", so the failed page was asked for
            // again rather than skipped.
            assertEquals(List.of("40", "40"), asked);
        }
    }

    @Test
    public void refreshedCardRowsShowOnlyTheirOwnLogo() throws Exception {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        send("/buyCard", "KEY_SERVICE", "2", "KEY_OPERATOR", "11", "KEY_AMOUNT", "102", "KEY_TYPE", "1", "KEY_PIN", "1234", "KEY_QTY", "1");
        List<Map<String, Object>> sales = sales("dealer");
        // Twenty copies of the one card sale fill a first page, so the firstLogo layout keeps the
        // list's end out of sight.
        for (int i = 1; i < 20; i++) sales.add(new HashMap<>(sales.get(0)));
        File logos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppConfig.getAppName());
        // Login saves the known service logos to the public Downloads folder, and the refresh
        // below needs the prepaid card logo already on disk.
        waitFor("logo saved at login", () -> new File(logos, "prepaidcard.png").exists());
        // cards of a service the phone does not know, nor has a logo of: a text logo
        for (Map<String, Object> sale : sales) {
            sale.put("service", "Gift Card");
            sale.put("service_id", 4096L);
        }
        tapGrid(home, R.id.gridView_history, "Prepaid");
        HistoryCardActivity cards = started(HistoryCardActivity.class);
        RecyclerView list = rows(cards, R.id.recycler_view_card_history, 20);
        // A service with no saved logo gets a text logo drawn as the image view's background.
        assertNotNull(firstLogo(list).getBackground());

        for (Map<String, Object> sale : sales) sale.put("service_id", 2L); // Prepaid Card, its logo saved
        // Refreshes through answered, so the rows are rebound only after the server's answer has
        // been handled.
        answered(cards::onRefresh);
        assertNotNull(firstLogo(list).getDrawable());
        // The same row view now shows the saved image and must drop the background left from the
        // text logo.
        assertNull(firstLogo(list).getBackground());

        for (Map<String, Object> sale : sales) sale.put("service_id", 0L);
        answered(cards::onRefresh);
        // With service id 0 there is neither a saved logo nor a service, so the image from the
        // last binding must be cleared too.
        assertNull(firstLogo(list).getDrawable());
    }

    /** The logo of a list's first card, laid out a few rows tall (the end out of sight). */
    private static ImageView firstLogo(RecyclerView list) {
        // A 400 px tall layout shows only the first few rows, so no load-more request starts and
        // changes the list during the check.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // Gets position 0's row view, which the refreshes above rebind in place.
        return list.getLayoutManager().findViewByPosition(0).findViewById(R.id.image_card_history);
    }

    @Test
    public void smsAndTicketHistoriesShowRowsAndDetails() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        send("/sendmessege", "KEY_SERVICE", "1", "KEY_NUMBER", "01711000001", "KEY_SENDER", "Shop", "KEY_SMS", "Eid sale today");
        // Books a ticket whose details dialog is checked below; the dates are sent as plain text
        // fields.
        send("/ticketReq", "KEY_SERVICE", "1024", "KEY_PROVIDER", "51", "KEY_FLY_FROM", "Dhaka", "KEY_FLY_TO", "Jeddah",
                "KEY_FROM_DATE", "2027-01-10", "KEY_RETURN_DATE", "2027-02-10", "KEY_WHATS_APP", "01711000101", "KEY_PIN", "1234",
                "KEY_NID", "", "KEY_SENDER", "");
        tapGrid(home, R.id.gridView_history, "SMS");
        HistorySMSActivity sms = started(HistorySMSActivity.class);
        RecyclerView list = rows(sms, R.id.recycler_view_sms_history, 1);
        // The SMS row shows the number, its cost of 0.50 and the status; the details dialog adds
        // the sender and the message.
        assertEquals("01711000001 0.50 Complete", row(list, 0, R.id.tv_sms_number, R.id.tv_sms_cost, R.id.tv_sms_status));
        Dialog details = tapRow(list);
        assertEquals("Dhaka Telecom Shop Eid sale today Complete",
                texts(details::findViewById, R.id.tv_sender, R.id.tv_sms_sender, R.id.tv_sms, R.id.tv_sms_status));

        tapGrid(sms, R.id.gridView_history, "Ticket");
        Dialog ticket = tapRow(rows(started(HistoryTicketActivity.class), R.id.recycler_view_ticket_history, 1));
        assertEquals("Biman Bangladesh 01711000101 Dhaka Jeddah 2027-01-10 2027-02-10 Open",
                texts(ticket::findViewById, R.id.tv_provider, R.id.tv_number, R.id.tv_fly_from, R.id.tv_fly_to,
                        R.id.tv_from_date, R.id.tv_out_date, R.id.tv_status));
    }

    @Test
    public void paymentAndReceivedHistoriesFilterByType() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // Type "1" pays the retailer and type "2" takes balance back; the filter buttons below
        // sort the two apart.
        payRetailer("500", "1", "Weekly stock");
        payRetailer("200", "2", "Taken back");
        // Adds balance to the dealer by a balance card PIN, which the Receive history then lists.
        send("/balance_add", "KEY_USERID", "101", "KEY_CARDPIN", "555000111222");
        tapGrid(home, R.id.gridView_history, "Payment");
        HistoryPaymentActivity paid = started(HistoryPaymentActivity.class);
        RecyclerView list = rows(paid, R.id.recycler_view_payment_history, 1);
        assertEquals("retailer 500.00 5500.00 Weekly stock",
                row(list, 0, R.id.tv_added_to, R.id.tv_pay_amount, R.id.tv_pay_balance, R.id.tv_pay_note));
        // Each filter button starts a new payment history screen, so the list is taken from the
        // screen started next.
        paid.findViewById(R.id.fab_returned).performClick();
        paid = started(HistoryPaymentActivity.class);
        list = rows(paid, R.id.recycler_view_payment_history, 1);
        assertEquals("200.00 5300.00", row(list, 0, R.id.tv_pay_amount, R.id.tv_pay_balance));
        paid.findViewById(R.id.fab_refund).performClick();
        paid = started(HistoryPaymentActivity.class);
        // No entry has the refund type, so a count of 0 is waited for once the loading dialog has
        // gone.
        rows(paid, R.id.recycler_view_payment_history, 0);
        paid.findViewById(R.id.fab_all).performClick();
        paid = started(HistoryPaymentActivity.class);
        list = rows(paid, R.id.recycler_view_payment_history, 2);
        // The unfiltered list runs newest first: the return made second comes before the payment.
        assertEquals(List.of("Taken back", "Weekly stock"), column(list, R.id.tv_pay_note));
        Dialog details = tapRow(list);
        assertEquals("retailer 200.00 Balance return Taken back",
                texts(details::findViewById, R.id.tv_addedto, R.id.tv_amount, R.id.tv_type, R.id.tv_note));

        tapGrid(paid, R.id.gridView_history, "Receive");
        list = rows(started(HistoryReceiveActivity.class), R.id.recycler_view_receive_history, 1);
        assertEquals("retailer 250.00 49950.00 Balance card 1000",
                row(list, 0, R.id.tv_added_by, R.id.tv_pay_amount, R.id.tv_pay_balance, R.id.tv_pay_note));
        assertEquals("retailer", text(tapRow(list), R.id.tv_addedby));
    }

    @Test
    public void paymentHistoryEndAfterARefreshKeepsItsRows() throws Exception {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        payRetailer("500", "1", "Weekly stock");
        tapGrid(home, R.id.gridView_history, "Payment");
        HistoryPaymentActivity paid = started(HistoryPaymentActivity.class);
        // the page asked for after the refresh: past the end (data 0), then refused (success 0)
        for (Reply next : new Reply[]{null, Reply.fail("No more history.")}) {
            if (next != null) {
                // The second pass starts on a freshly opened screen, so its list again has a
                // single row and a pending load-more.
                paid.findViewById(R.id.fab_all).performClick();
                paid = started(HistoryPaymentActivity.class);
            }
            RecyclerView list = paid.findViewById(R.id.recycler_view_payment_history);
            // the end is in sight: a load-more puts up its loading row, and asks 2 s later
            waitFor("loading row", () -> list.getAdapter().getItemCount() == 2);
            // The refresh comes before the load-more's delayed request is due.
            paid.onRefresh(); // pulled down before that
            // waitStill keeps the clock still, so the refresh is answered and removes the loading
            // row before the delayed load-more runs.
            waitStill("refresh", () -> list.getAdapter().getItemCount() == 1);
            // Installs the refusal only now, so the refresh above still got the normal answer.
            if (next != null) server().on("/paymentHistory", req -> next);
            // Moving the clock 2 s lets the delayed load-more send its request, and answered waits
            // until its answer has been handled.
            answered(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)));
            // Neither the end of the list nor a refusal may clear the row the refresh brought.
            assertEquals(List.of("Weekly stock"), column(list, R.id.tv_pay_note));
        }
    }

    /** Runs the main looper with its clock standing still (nothing delayed runs) until the condition holds. */
    private static void waitStill(String what, BooleanSupplier condition) throws InterruptedException {
        // Same 15 second deadline as AppTest.waitFor, but idle runs only the tasks that are
        // already due, so posted work delayed into the future stays pending.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            // Lets the main looper handle answers that the network threads have posted since the
            // last check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void receivedHistoryAsksAgainForAPageThatFailed() {
        // Synchronized because the server's handler adds to it from its own thread while the test
        // reads it.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        Map<String, Object> received = Store.obj("bal_to_name", "retailer", "amount", "250.00", "actual", "49950.00",
                "paytime", "2026-12-01 10:00:00", "note", "Balance card 1000", "type", "Balance transfer");
        // one row; the next page fails once, then is past the end
        server().on("/balanceHistory", req -> {
            // The first page is asked for with OFFSET "20"; this handler counts only later pages,
            // which are asked for with OFFSET "40".
            String offset = req.text("OFFSET");
            if (!offset.equals("20")) {
                asked.add(offset);
                // Only the first later page request fails; the one after it gets an answer for
                // that offset and marks the end.
                if (asked.size() == 1) throw new IllegalStateException("down");
            }
            return Reply.page(List.of(received), offset, "history");
        });
        tapGrid(login("dealer", "dealer123", "1234"), R.id.gridView_history, "Receive");
        RecyclerView list = started(HistoryReceiveActivity.class).findViewById(R.id.recycler_view_receive_history);
        // the loading row goes with the failure, and the next load-more asks for the same page
        waitFor("end of list", () -> asked.size() == 2 && list.getAdapter().getItemCount() == 1);
        // The failed page was asked for again with the same offset, and the one row stayed alone
        // in the list.
        assertEquals(List.of("40", "40"), asked);
        assertEquals(List.of("Balance card 1000"), column(list, R.id.tv_pay_note));
    }

    @Test
    public void balanceCardAndBankPaymentHistoriesShowWhatWasMade() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // Makes one balance card for 01711223344 worth 500, whose PIN must not be shown.
        send("/balanceCard_add", "KEY_USERID", "101", "KEY_NUMBER", "01711223344", "KEY_AMOUNT", "500", "KEY_USERPIN", "1234");
        // Makes one bank payment request of 2000 to account 2; the row shows a charge of 20.00 and
        // the status Pending.
        send("/add_bankpment", "KEY_ACCID", "2", "KEY_SENDER", "01711999888", "KEY_TRXID", "TX7781", "KEY_AMOUNT", "2000",
                "KEY_DETAILS", "Cash deposit");
        tapGrid(home, R.id.gridView_history, "Balance Card");
        HistoryBalanceCardActivity cards = started(HistoryBalanceCardActivity.class);
        RecyclerView list = rows(cards, R.id.recycler_view_balance_card_view, 1);
        assertEquals("01711223344 500.00 1001 Not Used",
                row(list, 0, R.id.tv_bal_card_number, R.id.tv_bal_card_amount, R.id.tv_bal_card_serial, R.id.tv_bal_card_status));
        Dialog card = tapRow(list);
        // The details dialog shows stars in place of the PIN.
        assertEquals("* * * * *", text(card, R.id.tv_card_pin));
        // The newest stored card's PIN must not appear as the text of any view in the dialog.
        assertNull(findByText(card.getWindow().getDecorView(), str(server().store().list("balance_cards"), "pin")));

        tapGrid(cards, R.id.gridView_history, "Payment Request");
        list = rows(started(history_BankPay_Activity.class), R.id.recycler_view_bank_pay, 1);
        assertEquals("Account : Tisya Plus Ltd (Bank- BRAC Bank) Amount : 2000.00, Charge- 20.00 Pending",
                row(list, 0, R.id.tv_bank_name, R.id.tv_amount, R.id.tv_status));
    }

    @Test
    public void recycledTicketAndBankPaymentRowsShowTheirOwnLogoAndStatus() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        for (String to : new String[]{"Jeddah", "Dubai"}) {
            send("/ticketReq", "KEY_SERVICE", "1024", "KEY_PROVIDER", "51", "KEY_FLY_FROM", "Dhaka", "KEY_FLY_TO", to,
                    "KEY_FROM_DATE", "2027-01-10", "KEY_RETURN_DATE", "2027-02-10", "KEY_WHATS_APP", "01711000101",
                    "KEY_PIN", "1234", "KEY_NID", "", "KEY_SENDER", "");
            send("/add_bankpment", "KEY_ACCID", "2", "KEY_SENDER", "01711999888", "KEY_TRXID", "TX" + to, "KEY_AMOUNT", "2000",
                    "KEY_DETAILS", "Cash deposit");
        }
        // Both lists are live parts of the store, and the server answers from them, so changes
        // here show in the next history request.
        List<Map<String, Object>> tickets = sales("dealer"), payments = server().store().list("bank_payments");
        // The last ticket sent is the newest, so it is row 0 of the newest-first list.
        tickets.get(tickets.size() - 1).put("service_id", 0L); // the newer ticket names no service
        // The older payment becomes row 1 and the newer one row 0.
        payments.get(payments.size() - 2).put("status", 4L); // the older payment is complete
        payments.get(payments.size() - 1).put("status", 1L); // the newer one has a status without a label
        tapGrid(home, R.id.gridView_history, "Ticket");
        HistoryTicketActivity ticketHistory = started(HistoryTicketActivity.class);
        // Row 1's view, bound first to the older ticket with its logo, is bound again to row 0,
        // whose ticket names no service, so the logo must be gone.
        View ticket = rebound(rows(ticketHistory, R.id.recycler_view_ticket_history, 2), 1, 0);
        assertNull(((ImageView) ticket.findViewById(R.id.image_ticket_history)).getDrawable());

        tapGrid(ticketHistory, R.id.gridView_history, "Payment Request");
        // Row 1's complete payment is bound first, then row 0's unlabeled status, which must leave
        // the status text empty.
        View payment = rebound(rows(started(history_BankPay_Activity.class), R.id.recycler_view_bank_pay, 2), 1, 0);
        assertEquals("", ((TextView) payment.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The row view of a list's position from, bound again to position to, as scrolling recycles it. */
    @SuppressWarnings("unchecked")
    private static View rebound(RecyclerView list, int from, int to) {
        // Works on the adapter itself rather than through layout, so the same holder is certainly
        // reused for both positions.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Uses position from's view type, so the holder matches the row bound to it first.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(from));
        adapter.bindViewHolder(holder, from);
        adapter.bindViewHolder(holder, to);
        return holder.itemView;
    }

    @Test
    public void levelOneAndOtherCategoriesAreRefused() {
        // Category 2 for the retailer; each of the three tiles below must refuse it.
        server().store().user("retailer").put("cat", 2L);
        ActivitySecond home = login("retailer", "retail123", "4321");
        for (String title : new String[]{"Payment", "Balance Card", "Payment Request"}) {
            // Clears the earlier toast, so every tile must raise its own refusal.
            ShadowToast.reset();
            tapGrid(home, R.id.gridView_history, title);
            assertEquals(title, REFUSED, lastToast());
            // A refusal starts no screen; nextStarted skips permission requests, so only a real
            // screen start would fail this.
            assertNull(nextStarted());
        }
    }

    @Test
    public void refreshWithoutRowsKeepsTheList() throws Exception {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        send("/balanceCard_add", "KEY_USERID", "101", "KEY_NUMBER", "01711223344", "KEY_AMOUNT", "500", "KEY_USERPIN", "1234");
        tapGrid(home, R.id.gridView_history, "Balance Card");
        HistoryBalanceCardActivity cards = started(HistoryBalanceCardActivity.class);
        RecyclerView list = rows(cards, R.id.recycler_view_balance_card_view, 1);
        // This load-more reaches the end and keeps the one row; the server is emptied only after
        // it, so the refresh is the only request that finds no rows.
        layout(list); // the end is in sight: the load-more finds no more rows
        waitFor("end of list", () -> list.getAdapter().getItemCount() == 1);
        // the card is gone on the server: the refresh brings no rows
        server().store().list("balance_cards").clear();
        // The refresh gets an empty answer, and the list keeps the row it already had instead of
        // clearing it.
        answered(cards::onRefresh);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void totalAndCurrentPeriodReportsFromTheReportsGrid() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // Two Flexiload sales of 100, each costing 97.50, give the totals 200 and 195 and a profit
        // of 5.
        recharge("64", "01711223344", "1234");
        recharge("64", "01811223344", "1234");
        // The 500 paid to the retailer shows as balance sold; the expected current balance 49305.0
        // equals 50000 less 195 and less 500.
        payRetailer("500", "1", "");
        tapGrid(home, R.id.gridView_report, "Total Report");
        report_Total_Activity total = started(report_Total_Activity.class);
        waitFor("report", () -> text(total, R.id.tv_totalCost).equals("195.00"));
        // Row 1 of the report table holds the service's name, amount and cost.
        assertEquals(List.of("Flexiload", "200.0", "195.0"), cells(total.findViewById(R.id.table_total_report), 1));
        assertEquals("49305.0 500.0 50000.00 -50000.00",
                texts(total::findViewById, R.id.tv_cBalance, R.id.tv_balance_sell, R.id.tv_total, R.id.tv_balance_summery));

        for (String title : new String[]{"Daily Report", "This Month"}) {
            // Both current period tiles open the same profit and loss screen, and all the sales
            // fall inside both periods.
            tapGrid(total, R.id.gridView_report, title);
            report_ProfitLoss_Activity period = started(report_ProfitLoss_Activity.class);
            waitFor(title, () -> text(period, R.id.tv_total_amount).equals("200.00"));
            assertEquals("195.00 5.00", texts(period::findViewById, R.id.tv_total_cost, R.id.tv_profit));
        }
        for (String title : new String[]{"Last Month", "3 Month", "6 Month", "Reseller Report"}) {
            // Clears the earlier toast, so the check sees this tile's refusal.
            ShadowToast.reset();
            tapGrid(total, R.id.gridView_report, title);
            assertEquals(title, FREE, lastToast());
            assertNull(nextStarted());
        }
    }

    @Test
    public void totalReportSaysSoWhenItsAnswerIsUnreadable() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // A plain, unencrypted answer cannot be decrypted by the app, which must then show its
        // error toast.
        server().on("/totalReport", req -> Reply.plain(Store.obj("success", 1)));
        tapGrid(home, R.id.gridView_report, "Total Report");
        started(report_Total_Activity.class);
        waitForToast("Server Response Error..");
    }

    @Test
    public void pastPeriodAndResellerReportsBehindTheGate() throws Exception {
        login("retailer", "retail123", "4321");
        recharge("64", "01711223344", "4321");
        recharge("128", "01911000000", "4321");
        // The last day of the month before today's, so the moved sale falls inside last month and
        // the other sale stays in the current month.
        LocalDate lastMonth = LocalDate.now().withDayOfMonth(1).minusDays(1);
        // Moves the first sale sent, the Flexiload one, into last month.
        sales("retailer").get(0).put("time", lastMonth + " 10:00:00");
        // The Last Month tile only shows the FREE refusal, so the screen is opened with the extras
        // a tile would pass, option "2" and the "Last Month " label.
        Intent intent = new Intent(app(), report_ProfitLoss_Activity.class).putExtra("KEY_date", "Last Month ")
                .putExtra("KEY_REPORT_OPTION", "2");
        report_ProfitLoss_Activity period = open(report_ProfitLoss_Activity.class, intent);
        // Only the moved sale of 100, cost 97.50, counts for last month.
        waitFor("last month", () -> text(period, R.id.tv_total_amount).equals("100.00"));
        assertEquals("97.50", text(period, R.id.tv_total_cost));

        // Signs in as the dealer, whose sub-reseller is the retailer, to read the retailer's
        // report.
        ActivitySecond home = login("dealer", "dealer123", "1234");
        payRetailer("1000", "1", "");
        Dialog choose = resellers(home);
        // The dialog's spinner lists the dealer's resellers, and the retailer comes first.
        assertEquals("retailer", ((Spinner) choose.findViewById(R.id.spinnerRsList)).getSelectedItem());
        choose.findViewById(R.id.btn_sumbit).performClick();
        report_Reseller_Activity report = started(report_Reseller_Activity.class);
        assertEquals("Reseller: retailer(2)", text(report, R.id.tv_rsName));
        // The report counts the 1000 the dealer paid as received by the retailer.
        waitFor("report", () -> text(report, R.id.tv_totalReceive).equals("1000.0"));
        assertEquals(List.of("Flexiload", "100.0", "97.5"), cells(report.findViewById(R.id.table_total_report), 1));
        assertEquals("196.00 5804.0", texts(report::findViewById, R.id.tv_totalCost, R.id.tv_cBalance));
    }

    @Test
    public void resellerDialogWithoutResellersOnlyCloses() throws Exception {
        // The retailer has no resellers of its own, so the spinner is empty and submitting must
        // only close the dialog.
        Dialog choose = resellers(login("retailer", "retail123", "4321"));
        choose.findViewById(R.id.btn_sumbit).performClick();
        assertFalse(choose.isShowing());
        assertNull(nextStarted());
    }

    // ------------------------------------------------------------------ helpers

    /** Sends a request as a screen does (KEY_DATA through the app's ApiClient); fails unless it succeeds. */
    private static void send(String path, String... fields) {
        // Fields come in key and value pairs; an odd count makes the loop read past the end of the
        // array and throw.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) data.put(fields[i], fields[i + 1]);
        Map<String, String> params = new HashMap<>();
        String[] answer = new String[1];
        try {
            // Encrypts the map's toString form, {KEY=value, ...}, as the KEY_DATA parameter.
            params.put("KEY_DATA", AesCrypto.encrypt(data.toString()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The error callback also fills answer, so the wait below ends either way, and the decrypt
        // step then fails with the error's text.
        ApiClient.getInstance(app()).postRequest(AppConfig.getServerUrl() + path, params, r -> answer[0] = r, e -> answer[0] = "" + e);
        waitFor(path, () -> answer[0] != null);
        try {
            // Decrypts the answer and requires success to be 1; the path and raw answer go into
            // the failure message.
            assertEquals(path + " " + answer[0], 1, new JSONObject(AesCrypto.decrypt(answer[0])).getInt("success"));
        } catch (Exception e) {
            throw new AssertionError(path + " " + answer[0], e);
        }
    }

    /** The dealer's balance to its sub-reseller retailer: TYPE "1" pay, "2" return. */
    private static void payRetailer(String amount, String type, String note) {
        // RSID 201 and RSUSERNAME retailer name the dealer's sub-reseller, and KEY_USERPIN is the
        // dealer's PIN.
        send("/addPayment", "RSID", "201", "RSUSERNAME", "retailer", "AMOUNT", amount, "TYPE", type, "DESC", note, "KEY_USERPIN", "1234");
    }

    /** 100 by a recharge service: Flexiload (64, country 0) or Local Topup (128), Prepaid. */
    private static void recharge(String service, String number, String pin) {
        // Country "0" goes with Flexiload (64) and "-2" with any other service; the operator is
        // always "-2", and the type is "1" for Prepaid.
        send("/request", "KEY_SERVICE", service, "KEY_NUMBER", number, "KEY_AMOUNT", "100", "KEY_TYPE", "1", "KEY_COUNTRY",
                service.equals("64") ? "0" : "-2", "KEY_OPERATOR", "-2", "KEY_PIN", pin, "KEY_NID", "", "KEY_SENDER", "");
    }

    /** 100 Flexiload through its tile; returns the dashboard the app opens after it. */
    private static ActivitySecond flexiByTile(ActivitySecond home, String number) {
        // Taps the dashboard's Flexiload tile, which moves on to the amount screen.
        tapTile(home, "Flexiload");
        req_recharge_stage3_Activity stage3 = waitForStart(req_recharge_stage3_Activity.class);
        RecyclerView amounts = stage3.findViewById(R.id.recycler_view_recharge_amount);
        waitFor("amounts", () -> amounts.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The amount at position 2 is the 100 that the history test expects from this sale.
        tapRow(amounts, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_number)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first latest dialog is the confirmation; confirming it opens the PIN dialog, which
        // becomes the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_pinRequired)).setText("1234");
        pin.findViewById(R.id.btn_confirm).performClick();
        // Once the sale is sent the app returns to a new dashboard, and later taps must use that
        // screen.
        return waitForStart(ActivitySecond.class);
    }

    /** Taps a tile of a HistoryMenu grid (history or report) by its title. */
    private static void tapGrid(Activity screen, int grid, String title) {
        GridView tiles = screen.findViewById(grid);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            Object item = tiles.getAdapter().getItem(i);
            // Grid items are either ValueWrapper or ValueWrapperAlt; any other type would fail the
            // cast.
            if (title.equals(item instanceof ValueWrapper ? ((ValueWrapper) item).getValue() : ((ValueWrapperAlt) item).getValue())) {
                shadowOf(tiles).performItemClick(i);
                return;
            }
        }
        fail("no tile " + title);
    }

    /** A history list once the first answer is in (the loading dialog gone) with this many rows. */
    private static RecyclerView rows(Activity screen, int id, int count) {
        RecyclerView list = screen.findViewById(id);
        // A ProgressDialog still showing means the first answer has not been handled yet; a count
        // of 0 is only accepted once it has closed.
        waitFor("rows", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())
                && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static List<String> numbers(HistoryFlexiActivity history, int count) {
        return column(rows(history, R.id.recycler_view_history, count), R.id.tv_recharge_number);
    }

    /** Lays a list out tall enough to show every row, as scrolling through it does. */
    private static void layout(RecyclerView list) {
        // 20000 px tall lays out every row of a 20 row page and puts the list's end in sight,
        // which starts a load-more.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The texts of a view in every row of a list (loading rows left out). */
    private static List<String> column(RecyclerView list, int id) {
        // Lays out first, so every position has a view to read.
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            // Loading rows lack the view, and positions that are not laid out have no view at all;
            // both are skipped.
            if (row != null && row.findViewById(id) != null) texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The texts of views in a row of a list, space separated. */
    private static String row(RecyclerView list, int position, int... ids) {
        layout(list);
        // The position must be laid out; a missing row view throws here.
        return texts(list.getLayoutManager().findViewByPosition(position)::findViewById, ids);
    }

    private static String texts(IntFunction<View> views, int... ids) {
        StringBuilder texts = new StringBuilder();
        // Joins the texts with single spaces and no leading space, matching the space separated
        // strings the tests compare against.
        for (int id : ids) texts.append(texts.length() == 0 ? "" : " ").append(((TextView) views.apply(id)).getText());
        return texts.toString();
    }

    /** Taps the first row; returns the details dialog it opens. */
    private static Dialog tapRow(RecyclerView list) {
        // Waits out AppTest's tap delay, so this tap is not taken as half of a double tap with an
        // earlier one.
        tapRow(list, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** The cell texts of a table row. */
    private static List<String> cells(TableLayout table, int row) {
        List<String> texts = new ArrayList<>();
        // The row index counts the table's children, so the tests read data from row 1.
        TableRow cells = (TableRow) table.getChildAt(row);
        for (int i = 0; i < cells.getChildCount(); i++) texts.add(((TextView) cells.getChildAt(i)).getText().toString());
        return texts;
    }

    /** The day's date picked in the picker that focusing a date field opens. */
    private static void pick(View field, LocalDate day) {
        // Focusing the field opens its picker; a field that already has focus is not focused
        // again.
        if (!field.hasFocus()) field.requestFocus();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so a LocalDate month needs minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the button's click is handled on the main looper
    }

    /** A saved, bonded Bluetooth printer; returns what it is sent. */
    private static InputStream printer() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The address is saved as printer_id below, so the app finds this bonded device.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("POS58 Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // Written with commit, so the preferences are saved before the app reads them.
        app().getSharedPreferences("MyPref", 0).edit().putString("printer_id", "00:11:22:AA:BB:CC")
                .putString("printer_name", "POS58 Printer").commit();
        // The tests read from this stream whatever the app sends to the printer's socket.
        return shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
    }

    private static void assertPrinted(InputStream paper, String... lines) throws Exception {
        // Reads only the bytes available now, so a later call sees just the receipts printed after
        // this one.
        String receipt = new String(paper.readNBytes(paper.available()));
        for (String line : lines) assertTrue(line + " in " + receipt, receipt.contains(line));
    }

    /** The text the share chooser was opened with. */
    private static String shared() {
        Intent chooser;
        do {
            // Skips every other start until the chooser; if no chooser was started, the null
            // intent throws.
            chooser = shadowOf(app()).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens the Reseller Report's list dialog behind the Free edition's gate (the tile refuses). */
    private static Dialog resellers(ActivitySecond home) throws Exception {
        // Calls the private loadResellers directly, since the Reseller Report tile only shows the
        // FREE refusal.
        Method load = HistoryMenu.class.getDeclaredMethod("loadResellers");
        load.setAccessible(true);
        load.invoke(new HistoryMenu(home, ""));
        // Waits until the latest dialog is the reseller list, once its answer has arrived.
        waitFor("resellers", () -> ShadowDialog.getLatestDialog().findViewById(R.id.spinnerRsList) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs an action that sends a request and waits until the app has handled the answer. */
    private static void answered(Runnable action) throws Exception {
        // Reads ApiClient's private Volley queue, so the test can see when a request has finished.
        Field field = ApiClient.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(ApiClient.getInstance(app()));
        int[] done = {0};
        // Counts every request that finishes on the queue, so the first one to finish after the
        // action ends the wait.
        RequestQueue.RequestFinishedListener<Object> listener = request -> done[0]++;
        queue.addRequestFinishedListener(listener);
        action.run();
        waitFor("answer", () -> done[0] > 0);
        // Removes the listener, so later requests do not add to a counter no one reads.
        queue.removeRequestFinishedListener(listener);
    }

    private static List<Map<String, Object>> sales(String user) {
        // Returns the user's live sales list in the store; editing it changes what the server
        // answers next.
        return Store.list(server().store().user(user), "history");
    }

    private static String str(List<Map<String, Object>> rows, String field) {
        // Reads the field of the newest row, the last one appended, as text.
        return String.valueOf(rows.get(rows.size() - 1).get(field));
    }
}
