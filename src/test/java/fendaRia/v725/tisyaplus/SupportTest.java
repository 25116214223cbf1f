/*
 * Integration tests that drive the app's screens in Robolectric against a local server whose store
 * each test seeds or changes first. A typical test logs in or starts the app, opens a screen by
 * menu item, click or intent, waits for its list to load, and reads row text through cell. cell
 * forces a layout so that the RecyclerView creates its rows. Some tests replace a server route
 * with one that throws, to check how the app shows failed requests. checkStatus, statusDialog and
 * redeem wrap the two e-card flows: checking a card's status and redeeming a PIN.
 */
package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.recharge.ApiClient;
import app.recharge.ChatMessage;
import app.recharge.DriveOfferAdapter;
import app.recharge.DriveOfferItem;
import app.recharge.ServiceDatabaseHelper;
import stubserver.Store;

/** Notices, offers, access logs, complaints and chat, distributors, e-cards and grids against the stand-in server. */
public class SupportTest extends AppTest {

    /** The text of view id in the row at position of a list, laid out as on a screen. */
    private static String cell(RecyclerView list, int position, int id) {
        // RecyclerView binds rows only after measure and layout; a fixed 1080 by 4000 size lays
        // out the first rows the tests read. findViewByPosition returns null for a row that is not
        // laid out, which would end this call with a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    private static int notifications() {
        // Counts every notification posted so far in the current test's application.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void dashboardNoticesAreStoredNotifiedListedNewestFirstAndMarkedRead() {
        // The notice is seeded before login so that the dashboard shows it once login ends.
        server().store().map("settings").put("notice", "Offices close on Friday.");
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // The dealer's login posts three notifications; the retailer login in the next test posts
        // one.
        assertEquals(3, notifications());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // lock reminder: Later
        // Running the main looper's queued work lets the notice dialog appear and become the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offices close on Friday.", text(ShadowDialog.getLatestDialog(), R.id.tv_notice));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_all_notice));
        notice_Activity notices = started(notice_Activity.class);
        RecyclerView list = loaded(notices, R.id.recycler_view_all_notice, 3);
        // Rows must come newest first: the three subjects are joined with spaces and compared in
        // one assertion.
        assertEquals("Server maintenance Rate update Welcome", cell(list, 0, R.id.tv_subject) + " "
                + cell(list, 1, R.id.tv_subject) + " " + cell(list, 2, R.id.tv_subject));
        assertEquals("Unread", cell(list, 0, R.id.tv_status));
        // Tapping a row opens its detail dialog; the check after reopening expects that row to
        // have turned Read.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.layout1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Message: Service pauses tonight from 02:00 to 03:00.", text(detail, R.id.tv_message));
        detail.findViewById(R.id.btn_close).performClick();
        // The screen is opened again so that the statuses are reloaded rather than kept from the
        // first list.
        RecyclerView again = loaded(started(notice_Activity.class), R.id.recycler_view_all_notice, 3);
        assertEquals("Read Unread", cell(again, 0, R.id.tv_status) + " " + cell(again, 1, R.id.tv_status));
    }

    @Test
    public void notificationWorkerStoresAndNotifiesTheServersNewNotice() {
        login("retailer", "retail123", "4321");
        assertEquals(1, notifications());
        // The notice is added after login, so the second notification can only come from the
        // worker run below.
        server().store().list("notices").add(Store.obj("noti_id", "11", "subject", "Eid bonus", "massege", "2% extra today.", "to", "retailer"));
        // The host's part: WorkManager would run the worker; Robolectric has no WorkManager. And one
        // process has one Application, which ApiClient keeps; Robolectric makes one for each test.
        new ApiClient(app());
        // Runnable::run is passed as the executor so that any task handed to it runs at once on
        // the calling thread; the run attempt count is 1 and the remaining parts are null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null);
        new AppHelper_NotificationWorker(app(), params).doWork();
        waitFor("notification", () -> notifications() == 2);
        Cursor stored = new ServiceDatabaseHelper(app()).getNotices();
        stored.moveToFirst();
        // Columns 2 to 5 of the first stored row are joined into one string: subject, message, the
        // notice id 11 and a 0.
        assertEquals("Eid bonus 2% extra today. 11 0", stored.getString(2) + " " + stored.getString(3) + " "
                + stored.getString(4) + " " + stored.getString(5));
    }

    @Test
    public void offerMarqueeOpensTheOfferGrid() {
        ActivitySecond home = login("retailer", "retail123", "4321");
        TextView marquee = home.findViewById(R.id.tv_available_offers);
        // The marquee joins the retailer's two offers with " |".
        assertEquals("Bangladesh BD GP 50 min bundle |India IN Airtel 1 GB pack", marquee.getText().toString());
        marquee.performClick();
        RecyclerView grid = loaded(started(offers_List_Activity.class), R.id.recycler_view_offers, 2);
        assertEquals("India Airtel 1 GB pack Amout: 199 discount: 3%", cell(grid, 1, R.id.tv_country) + " "
                + cell(grid, 1, R.id.tv_offer) + " " + cell(grid, 1, R.id.tv_amount) + " " + cell(grid, 1, R.id.tv_disc));
    }

    @Test
    public void accessLogsListTheServersRecordNewestFirst() {
        server().store().log(server().store().user("dealer"), "10.0.0.7", "Login Failed", "Wrong PIN from x");
        ActivitySecond home = login("dealer", "dealer123", "1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logs));
        RecyclerView list = loaded(started(logs_access_Activity.class), R.id.recycler_view_logs, 2);
        assertEquals("Login 127.0.0.1", cell(list, 0, R.id.tv_event) + " " + cell(list, 0, R.id.tv_logs_ip));
        tapRow(list, 1);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("10.0.0.7 Login Failed Wrong PIN from x", text(detail, R.id.tv_ip_address) + " "
                + text(detail, R.id.tv_event) + " " + text(detail, R.id.tv_activity));
    }

    @Test
    public void complaintIsFiledListedAndAnsweredInItsChat() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_complain));
        ComplainActivity complaints = started(ComplainActivity.class);
        RecyclerView list = loaded(complaints, R.id.recycler_view_complain, 2);
        // The dealer starts with two complaints; filing one below makes three.
        assertEquals("Close Answered", cell(list, 0, R.id.tv_complain_status) + " " + cell(list, 1, R.id.tv_complain_status));
        complaints.findViewById(R.id.btn_add_complain).performClick();
        ComplainNewActivity form = started(ComplainNewActivity.class);
        type(form, R.id.input_complain, "My 50 taka card failed.");
        form.findViewById(R.id.btn_sendCoplain).performClick();
        // Sending with an empty subject only sets this error; nothing is filed until the subject
        // is typed.
        assertEquals("Enter Subject", String.valueOf(((com.google.android.material.textfield.TextInputLayout)
                form.findViewById(R.id.input_layout_subject)).getError()));
        type(form, R.id.input_subject, "Card failed");
        form.findViewById(R.id.btn_sendCoplain).performClick();
        waitForToast("Your complaint has been submitted.");
        // After submission the complaint list starts again, with the new complaint first and
        // marked Open.
        list = loaded(waitForStart(ComplainActivity.class), R.id.recycler_view_complain, 3);
        assertEquals("Card failed Open", cell(list, 0, R.id.tv_sub) + " " + cell(list, 0, R.id.tv_complain_status));

        tapRow(list, 0);
        ChatActivity chat = started(ChatActivity.class);
        type(chat, R.id.messageEdit, "Any news?");
        chat.findViewById(R.id.chatSendButton).performClick();
        ListView thread = waitForStart(ChatActivity.class).findViewById(R.id.messagesContainer);
        // The reply is the second item of the thread.
        waitFor("thread", () -> thread.getAdapter() != null && thread.getAdapter().getCount() == 2);
        assertEquals("Any news?", ((ChatMessage) thread.getAdapter().getItem(1)).getMessage());
    }

    @Test
    public void failedReplyShowsTheErrorAndTheSendButtonAgain() {
        login("dealer", "dealer123", "1234");
        // Complaint 502 is opened straight by intent; the server refuses replies to it, so the
        // send fails.
        ChatActivity chat = open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("KEY_complainId", "502"));
        ListView thread = chat.findViewById(R.id.messagesContainer);
        waitFor("thread", () -> thread.getAdapter() != null && thread.getAdapter().getCount() == 1);
        type(chat, R.id.messageEdit, "Hello?");
        chat.findViewById(R.id.chatSendButton).performClick();
        waitForToast("This complaint is closed.");
        // The send button must come back visible once the failed reply is reported.
        waitFor("send button", () -> chat.findViewById(R.id.chatSendButton).getVisibility() == View.VISIBLE);
    }

    @Test
    public void distributorsOfTheChosenCityAreListed() {
        ActivityMain main = startApp();
        findByText(main, "Find Distributor").performClick();
        FindDistributorsActivity_Before_Login before = started(FindDistributorsActivity_Before_Login.class);
        Spinner beforeCities = before.findViewById(R.id.spinner_city);
        waitFor("cities", () -> beforeCities.getAdapter() != null);
        // The handler is called with a null view; the spinner's first city, Chittagong, is
        // searched.
        before.onClickBtnSearch(null); // Chittagong, the first
        RecyclerView list = loaded(before, R.id.recycler_view_distributor, 1);
        assertEquals("Agrabad Telecom 01811000302", cell(list, 0, R.id.tv_name) + " " + cell(list, 0, R.id.tv_mobile));

        ActivitySecond home = login(main, "retailer", "retail123", "4321");
        shadowOf((GridView) home.findViewById(R.id.gridView1)).performItemClick(3); // Find Distributor
        FindDistributorsActivity_Afer_Login after = started(FindDistributorsActivity_Afer_Login.class);
        Spinner cities = after.findViewById(R.id.spinner_city);
        waitFor("cities", () -> cities.getAdapter() != null);
        // In the logged-in spinner Dhaka is at index 1, and the search below lists its two
        // distributors.
        assertEquals("Dhaka", cities.getAdapter().getItem(1));
        cities.setSelection(1);
        after.onClickBtnSearch(null);
        list = loaded(after, R.id.recycler_view_distributor, 2);
        assertEquals("Mirpur Mobile Point", cell(list, 1, R.id.tv_name));

        // a search whose request fails leaves none of the earlier rows on show
        server().on("/getDisDetails", req -> {
            throw new IllegalStateException("down");
        });
        // The list is laid out before the failing search so that its earlier rows exist as
        // children; a count of 0 afterwards shows they were removed rather than left on show.
        RecyclerView beforeList = layOut(before.findViewById(R.id.recycler_view_distributor));
        before.onClickBtnSearch(null);
        waitForToast("com.android.volley.ServerError");
        assertEquals(0, layOut(beforeList).getChildCount());
        // Clearing the toasts keeps the second wait from matching the toast of the first failure.
        ShadowToast.reset();
        layOut(list);
        after.onClickBtnSearch(null);
        waitForToast("com.android.volley.ServerError");
        assertEquals(0, layOut(list).getChildCount());
    }

    /**
     * Opens the status dialog, fills in the card PIN and the number, either of which may be blank,
     * and taps Check.
     */
    private static void checkStatus(ActivityMain main, String pin, String number) {
        main.findViewById(R.id.check_epin_status).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.et_epin)).setText(pin);
        ((EditText) check.findViewById(R.id.et_number)).setText(number);
        check.findViewById(R.id.btn_check_epin).performClick();
    }

    private static Dialog statusDialog() {
        // The check dialog is shown first, so this waits until the latest dialog is the result
        // dialog, which has tv_status.
        waitFor("status", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_status) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types number and PIN into the redeem screen and submits; the screen is returned so that a
     * call can be nested around open or started.
     */
    private static ActivityEPin redeem(ActivityEPin epin, String number, String pin) {
        type(epin, R.id.input_number, number);
        type(epin, R.id.input_epin, pin);
        epin.findViewById(R.id.btn_submit).performClick();
        return epin;
    }

    @Test
    public void eCardIsRedeemedAndItsStatusChecked() {
        ActivityMain main = startApp();
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTab(1);
        RecyclerView grid = loaded(main, R.id.recycler_view_epin, 2);
        tapRow(grid, 1);
        ActivityEPin epin = redeem(started(ActivityEPin.class), "01711223344", "DC-20003");
        assertEquals("Data Card", epin.getSupportActionBar().getTitle());
        waitForToast("Request accepted: 200.00 to 01711223344, ID EC1001.");
        checkStatus(main, "DC-20003", "");
        Dialog status = statusDialog();
        assertEquals("01711223344 200.00 Complete", text(status, R.id.tv_number) + " " + text(status, R.id.tv_amount)
                + " " + text(status, R.id.tv_status));

        // With the store's e-card types emptied, a freshly started app must show the no-card
        // message in place of the grid.
        Store.list(server().store().map("support"), "ecard_types").clear(); // no e-card types
        TextView noCard = startApp().findViewById(R.id.tv_no_card);
        waitFor("no card", () -> noCard.getVisibility() == View.VISIBLE);
        assertEquals("No card available", noCard.getText().toString());
    }

    @Test
    public void eCardPinIsUsedOnceAndTheCheckNeedsFiveCharacters() {
        ActivityMain main = startApp();
        Intent card = new Intent(app(), ActivityEPin.class).putExtra("strServiceId", "1").putExtra("strServiceName", "Talk Time");
        redeem(open(ActivityEPin.class, card), "01711000999", "TT-50001");
        waitForToast("Request accepted: 50.00 to 01711000999, ID EC1001.");
        // The same PIN with another number is refused, since a PIN can be redeemed only once.
        redeem(open(ActivityEPin.class, card), "01711000888", "TT-50001");
        waitForToast("This card PIN is already used.");
        // A PIN of the Data Card type is refused on the Talk Time screen opened with service id 1.
        redeem(open(ActivityEPin.class, card), "01711000888", "DC-20003"); // another type's PIN
        waitForToast("Invalid card PIN.");

        // "TT-5" and "0171" have four characters each, under five, so the check is refused with a
        // toast and no status dialog opens.
        checkStatus(main, "TT-5", "0171");
        assertEquals("Enter Card number or Mobile number", lastToast());
        // With the PIN blank, the status is looked up by mobile number alone.
        checkStatus(main, "", "01711000999");
        Dialog status = statusDialog();
        assertEquals("50.00 Complete", text(status, R.id.tv_amount) + " " + text(status, R.id.tv_status));
        checkStatus(main, "", "01711000888");
        waitForToast("No request found.");
    }

    @Test
    public void recycledGridCellsShowTheirOwnText() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        int[] grids = {R.id.gridView1, R.id.gridView_history, R.id.gridView_report};
        String[] expected = {"Reload Resellers", "SMS Prepaid", "This Month Last Month"};
        for (int i = 0; i < grids.length; i++) {
            GridView grid = home.findViewById(grids[i]);
            ListAdapter adapter = grid.getAdapter();
            View first = adapter.getView(0, null, grid), second = adapter.getView(1, null, grid);
            // Passing the first cell as convertView makes the adapter reuse it for position 2; the
            // check shows it now carries position 2's text, not position 0's.
            View third = adapter.getView(2, first, grid); // the first cell, recycled
            assertEquals(expected[i], text(second) + " " + text(third));
        }
    }

    @Test
    public void recycledDriveOfferRowShowsNoEarlierDiscountOrDates() {
        DriveOfferAdapter adapter = new DriveOfferAdapter(app(), new ArrayList<>(Arrays.asList(
                new DriveOfferItem("199", "Eid pack 5 GB", "277.39", "2.5", "01-06-2026 00:00", "30-06-2026 23:59"),
                new DriveOfferItem("50", "Day pack 1 GB", "70.20", "0", "0", "0"))));
        DriveOfferAdapter.DriveOfferViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(row, 0);
        // The holder first shows row 0's 2.5 discount and dates; row 1 has a discount of "0" and
        // dates of "0", so it must show an empty discount and hide the date layout.
        adapter.onBindViewHolder(row, 1); // the first row's holder, recycled
        assertEquals("", row.discountText.getText().toString());
        assertEquals(View.GONE, row.dateLayout.getVisibility());
    }

    /**
     * Reads the text1 label of a grid cell.
     */
    private static String text(View cell) {
        return ((TextView) cell.findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void testActivityShowsItsText() {
        // The TestText extra must appear as the text of the test view.
        TestActivity screen = open(TestActivity.class, new Intent(app(), TestActivity.class).putExtra("TestText", "Hello"));
        assertEquals("Hello", text(screen, R.id.test));
    }
}
