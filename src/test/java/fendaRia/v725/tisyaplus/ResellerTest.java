/*
 * Drives the dealer's reseller screens end to end under Robolectric, checking both what the
 * screens show and what the server's store records. All tests but one start from resellers(),
 * which logs in as dealer and returns a loaded list. From there they work through row menus,
 * dialogs and the activities those start. The helpers keep no state of their own but must run in
 * order: rowMenu needs a loaded list, pay relies on each step's dialog being the latest one, and
 * row reads cells only after the recycler has been laid out. Some tests swap single endpoints for
 * failing or message-less replies to check how the screens recover.
 */
package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.recharge.ServiceDatabaseHelper;
import stubserver.Reply;
import stubserver.Store;

/** Sub-resellers of dealer: list, search, add, edit, rates, payments and details against the stand-in server. */
public class ResellerTest extends AppTest {

    /** Logs in as dealer and opens the dashboard's "Resellers" item; returns the loaded list. */
    private static reseller_list_Activity resellers() {
        // Logs in with user name, password and PIN, in that order, and returns the dashboard
        // activity.
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // Position 2 of the dashboard grid opens the reseller list; the click starts it as a new
        // activity.
        shadowOf((GridView) home.findViewById(R.id.gridView1)).performItemClick(2);
        return loaded(waitForStart(reseller_list_Activity.class));
    }

    private static reseller_list_Activity loaded(reseller_list_Activity list) {
        // An empty adapter means the first page has not arrived; waiting for one row keeps
        // row(list, 0) from finding no view.
        waitFor("resellers", () -> rows(list).getAdapter().getItemCount() > 0);
        return list;
    }

    private static RecyclerView rows(reseller_list_Activity list) {
        return list.findViewById(R.id.recycler_view__resellers);
    }

    /** The texts of a list row: name, balance, mobile, email. */
    private static String row(reseller_list_Activity list, int position) {
        // layOut makes the recycler lay its rows out first; otherwise findViewByPosition can
        // return null and the chained findViewById throws a NullPointerException.
        RecyclerView rows = layOut(rows(list));
        ViewGroup cells = rows.getLayoutManager().findViewByPosition(position).findViewById(R.id.ll_rs);
        StringBuilder sb = new StringBuilder();
        // Child 0 of the row container is skipped and the separator goes before every later cell,
        // so children [x, name, balance, mobile, email] give "name|balance|mobile|email".
        for (int i = 1; i < cells.getChildCount(); i++) sb.append(i > 1 ? "|" : "").append(((TextView) cells.getChildAt(i)).getText());
        return sb.toString();
    }

    /** Taps a reseller row and picks an item of its menu. */
    private static void rowMenu(reseller_list_Activity list, int position, String item) {
        tapRow(rows(list), position);
        // Tapping the row opens its item menu, which is then the latest dialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position clicked is the item's index in this array, e.g. "Edit Reseller" is 2; a
        // name not in it gives -1.
        String[] items = {"Add Payment", "Payment History", "Edit Reseller", "View/Edit Rates", "View Details"};
        shadowOf(menu).clickOnItem(java.util.Arrays.asList(items).indexOf(item));
    }

    /** Add Payment on a row: amount, Pay (radio 0) or Return (1), the PIN in the confirmation. */
    private static void pay(reseller_list_Activity list, String amount, int radio, String pin) {
        // Always pays the reseller in row 0.
        rowMenu(list, 0, "Add Payment");
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_amount)).setText(amount);
        ((EditText) form.findViewById(R.id.et_des)).setText("cash " + amount);
        ((RadioButton) form.findViewById(radio == 0 ? R.id.radioPay : R.id.radioReturn)).setChecked(true);
        form.findViewById(R.id.btn_sumbit).performClick();
        // Submitting opens a confirmation dialog, which replaces the form as the latest dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the chosen type: radio 0 must show "Payment", any other value
        // "Return".
        assertEquals(radio == 0 ? "Payment" : "Return", text(confirm, R.id.text_payment_type));
        ((EditText) confirm.findViewById(R.id.et_confirm_pin)).setText(pin);
        confirm.findViewById(R.id.btn_payment_confirm).performClick();
    }

    private static String cell(TableLayout table, int row, int column) {
        // Row and column are plain child indices, so row 0 is the table's first child, whatever it
        // holds.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void listPagesRefreshesAndSearches() {
        reseller_list_Activity list = resellers();
        RecyclerView rows = rows(list);
        // The first page holds 20 rows.
        assertEquals(20, rows.getAdapter().getItemCount());
        assertEquals("demra_link|6500.00|01711000224|demra.link@example.com", row(list, 0));
        // row(..) laid out every row, so the list asked for the next 20: 4 more, then the end
        java.util.function.BooleanSupplier all24 = () -> rows.getAdapter().getItemCount() == 24 && rows.getAdapter().getItemViewType(23) == 1;
        // The condition is waited for twice: first until page 2 arrives, then again after row 23
        // has been laid out, to show that the count and the last view type have not moved on.
        waitFor("page 2", all24);
        assertEquals("retailer|5000.00|01711000201|rahim@example.com", row(list, 23));
        waitFor("end of the list", all24);
        // A refresh drops the later pages, so the count falls back to the 20 rows of the first.
        list.onRefresh();
        waitFor("refresh", () -> rows.getAdapter().getItemCount() == 20);

        list.findViewById(R.id.btn_search_reseller).performClick();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_string)).setText("mirpur");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The search starts a new list activity, so the results are read from found and not from
        // list.
        reseller_list_Activity found = loaded(waitForStart(reseller_list_Activity.class));
        assertEquals("mirpur_telecom|1500.00|01711000204|mirpur.telecom@example.com", row(found, 0));
        // The search ends at 3 items, the last with view type 1.
        waitFor("end of the search", () -> rows(found).getAdapter().getItemCount() == 3 && rows(found).getAdapter().getItemViewType(2) == 1);
    }

    /** A later page that fails (HTTP 500) drops its loading row, and the next load-more asks for it again. */
    @Test
    public void failedLaterPageIsAskedForAgain() {
        reseller_list_Activity list = resellers();
        RecyclerView rows = rows(list);
        // From now on the page request fails; each request's KEY_LIMIT is recorded, and two "40"s
        // show the same page, rows 20 to 40, asked for twice.
        java.util.List<String> limits = failing("/rsList", "KEY_LIMIT");
        // laid out to its end, the list asks for rows 20-40; that fails, so it asks for them again
        layOut(rows);
        waitFor("page 2 again", () -> limits.size() >= 2);
        assertEquals(java.util.Arrays.asList("40", "40"), limits.subList(0, 2));
        // The failed page added no rows, so at most one row beyond the first 20 remains.
        assertTrue(rows.getAdapter().getItemCount() <= 21);

        // 25 extra payments to demra_link make the history longer than one page of 20, so laying
        // it out asks for a second page.
        for (int i = 0; i < 25; i++) {
            server().store().list("payments").add(Store.obj("from", "dealer", "to", "demra_link", "amount", 10.0,
                    "from_after", 50000.0, "to_after", 6500.0, "time", "2025-03-24 10:00:00", "note", "cash " + i, "type", "Balance transfer"));
        }
        rowMenu(list, 0, "Payment History");
        history_payment_RSR_Activity history = waitForStart(history_payment_RSR_Activity.class);
        RecyclerView payments = history.findViewById(R.id.recycler_view_reseller_payment);
        waitFor("transfers", () -> payments.getAdapter().getItemCount() == 20);
        // The failure is set only after the first 20 transfers arrived, so only the later page
        // fails.
        java.util.List<String> offsets = failing("/rsPayHistory", "OFFSET");
        // the same for the payment history: rows 20-40 fail, and are asked for again
        layOut(payments);
        waitFor("page 2 again", () -> offsets.size() >= 2);
        assertEquals(java.util.Arrays.asList("40", "40"), offsets.subList(0, 2));
        assertTrue(payments.getAdapter().getItemCount() <= 21);
    }

    /** Makes an endpoint fail (HTTP 500); returns the values of a field each request sent it. */
    private static java.util.List<String> failing(String path, String field) {
        // A copy-on-write list, because the handler adds to it while the test reads it inside
        // waitFor.
        java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        server().on(path, req -> {
            // The field is recorded before the throw, so every request is counted even though none
            // gets a normal answer.
            sent.add(req.text(field));
            throw new IllegalStateException("down");
        });
        return sent;
    }

    @Test
    public void addResellerWhoThenLogsIn() {
        reseller_list_Activity list = resellers();
        list.findViewById(R.id.btn_add_reseller).performClick();
        reseller_Add_Activity add = waitForStart(reseller_Add_Activity.class);
        // The form fills in a generated PIN once its options arrive; a 4-character PIN marks that
        // point.
        waitFor("options", () -> text(add, R.id.input_pin).length() == 4);
        assertEquals(8, text(add, R.id.input_pass).length());
        assertEquals("0.00", text(add, R.id.input_balance));
        ViewGroup boxes = add.findViewById(R.id.checkbox_container);
        // One check box per permission, 12 in all, the first labelled SMS.
        assertEquals(12, boxes.getChildCount());
        assertEquals("SMS", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            // Only the boxes with ids 1 and 64 end up checked; every other box is cleared.
            box.setChecked(box.getId() == 1 || box.getId() == 64);
        }
        // The user count taken here proves the rejected add below created no user.
        int users = server().store().list("users").size();
        type(add, R.id.input_user, "shop");
        // "shop" has 4 characters, under the 5-character minimum, so the add stops at the user
        // field's error.
        add.addReseller(null);
        assertEquals("Minimum Length 5 character.", String.valueOf(((TextInputLayout) add.findViewById(R.id.input_layout_user)).getError()));
        assertEquals(users, server().store().list("users").size());

        type(add, R.id.input_user, "newshop");
        type(add, R.id.input_balance, "100");
        ((CheckBox) add.findViewById(R.id.checkBox_active)).setChecked(true);
        add.personalInfo(null);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.et_name)).setText("New Shop");
        ((EditText) info.findViewById(R.id.et_mobile)).setText("01711000999");
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the personal info dialog's results reach the form before the
        // add.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The generated password and PIN are read before submitting so that the new user can log
        // in with them.
        String password = text(add, R.id.input_pass), pin = text(add, R.id.input_pin);
        add.addReseller(null);
        reseller_list_Activity after = loaded(waitForStart(reseller_list_Activity.class));
        assertEquals("Reseller newshop added successfully.", lastToast());
        // No email was entered, so the email cell shows " Not Added ".
        assertEquals("newshop|100.00|01711000999| Not Added ", row(after, 0));

        ActivitySecond home = login("newshop", password, pin);
        // The opening balance of 100 becomes the new user's balance, and the dashboard shows two
        // items.
        assertEquals("BDT. 100.00", text(home, R.id.user_balance));
        assertEquals("New Shop", text(home, R.id.user_name));
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recycler_view_dash)).getAdapter().getItemCount());
    }

    @Test
    public void addWithoutLocalServicesAsksForPermission() {
        reseller_list_Activity list = resellers();
        // With the local services cleared, the add form builds no permission boxes, so no
        // permission can be picked.
        new ServiceDatabaseHelper(list).clearServices();
        list.findViewById(R.id.btn_add_reseller).performClick();
        reseller_Add_Activity add = waitForStart(reseller_Add_Activity.class);
        assertEquals(0, ((ViewGroup) add.findViewById(R.id.checkbox_container)).getChildCount());
        type(add, R.id.input_user, "newshop");
        add.addReseller(null);
        assertEquals("Please Select Permission. ", lastToast());
    }

    @Test
    public void editChangesDetailsAndNextLogin() {
        reseller_list_Activity list = resellers();
        rowMenu(list, 0, "Edit Reseller");
        // Save before the details arrive: nothing is summed, so nothing is sent
        server().hold();
        Reseller_Edit_Activity edit;
        try {
            // The activity is built from the intent the row menu started, while the server is
            // held, so the save runs before any details arrive.
            edit = Robolectric.buildActivity(Reseller_Edit_Activity.class, nextStarted()).setup().get();
            edit.editReseller(null);
            assertEquals("Please Select Permission. ", lastToast());
        } finally {
            server().release();
        }
        // After release the details load; a non-empty name marks that point.
        waitFor("details", () -> text(edit, R.id.et_name).length() > 0);
        assertEquals("Demra Link", text(edit, R.id.et_name));
        assertEquals("demra.link@example.com", text(edit, R.id.et_email));
        assertTrue(((CheckBox) edit.findViewById(R.id.checkBox_active)).isChecked());
        ViewGroup boxes = edit.findViewById(R.id.checkbox_container);
        // Box ids are numeric: box 128 comes checked and box 2 unchecked from the reseller's
        // details.
        CheckBox topup = boxes.findViewById(128);
        assertTrue(topup.isChecked());
        assertFalse(((CheckBox) boxes.findViewById(2)).isChecked());

        type(edit, R.id.et_name, "Demra Link Two");
        type(edit, R.id.input_pin, "5678");
        // Clearing box 128 before saving changes the permissions the next login sees.
        topup.setChecked(false);
        edit.editReseller(null);
        loaded(waitForStart(reseller_list_Activity.class));
        assertEquals("Reseller demra_link updated successfully.", lastToast());

        // the password was left empty: the old one stays; the new PIN is needed
        ActivitySecond home = login("demra_link", "pass224", "5678");
        assertEquals("Demra Link Two", text(home, R.id.user_name));
        // After the edit the reseller's dashboard shows two items.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recycler_view_dash)).getAdapter().getItemCount());
    }

    @Test
    public void rateEditAndSync() {
        reseller_list_Activity list = resellers();
        rowMenu(list, 0, "View/Edit Rates");
        reseller_RateEdit_Activity rates = waitForStart(reseller_RateEdit_Activity.class);
        TableLayout table = rates.findViewById(R.id.table_rs_rate);
        // More than one child means the tariff rows have arrived.
        waitFor("tariffs", () -> table.getChildCount() > 1);
        // Row 8 of the table is the rate checked here; its fifth column, index 4, is the
        // commission 3.00.
        assertEquals("Local Topup-Prepaid|GP|017|1.00|3.00|0.00",
                String.join("|", cell(table, 8, 0), cell(table, 8, 1), cell(table, 8, 2), cell(table, 8, 3), cell(table, 8, 4), cell(table, 8, 5)));
        // Tapping a rate row opens its edit dialog.
        table.getChildAt(8).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.input_commission)).setText("2.5");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving starts the rate screen again, so the new value is read from changed.
        reseller_RateEdit_Activity changed = waitForStart(reseller_RateEdit_Activity.class);
        TableLayout table2 = changed.findViewById(R.id.table_rs_rate);
        waitFor("tariffs", () -> table2.getChildCount() > 1);
        // The entered 2.5 is shown with two decimals as 2.50.
        assertEquals("2.50", cell(table2, 8, 4));

        changed.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        reseller_RateEdit_Activity synced = waitForStart(reseller_RateEdit_Activity.class);
        // The sync starts the screen once more and reports the reseller it synced.
        assertEquals("Successfully Sync Rate - demra_link", lastToast());
        TableLayout table3 = synced.findViewById(R.id.table_rs_rate);
        waitFor("tariffs", () -> table3.getChildCount() > 1);
        // After the sync, row 8's commission is back to 3.00, the value before the edit.
        assertEquals("3.00", cell(table3, 8, 4));
    }

    @Test
    public void ownRateSyncTakesParentsRatesAtNextLogin() {
        // dealer's own rate for Local Topup GP 017 differs from retailer's copy
        Store.list(server().store().user("dealer"), "rates").get(7).put("commision", "4");
        ActivitySecond home = login("retailer", "retail123", "4321");
        // Before the sync the retailer's local rate for prefix 017 is still 3.
        assertEquals("3", commission(home, "017"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        user_MyRate_Activity mine = waitForStart(user_MyRate_Activity.class);
        mine.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        // The sync ends by starting ActivityFake.
        waitForStart(ActivityFake.class);
        assertEquals("Successfully Sync Your Rate. ", lastToast());
        // A fresh login reloads the rates, and prefix 017 now shows the dealer's 4.
        assertEquals("4", commission(login("retailer", "retail123", "4321"), "017"));
    }

    private static String commission(ActivitySecond home, String prefix) {
        // Column 2 holds the prefix and column 4 the commission; the first match wins, and null
        // means no row had the prefix.
        Cursor rates = new ServiceDatabaseHelper(home).getAllRates();
        while (rates.moveToNext()) {
            if (prefix.equals(rates.getString(2))) return rates.getString(4);
        }
        return null;
    }

    @Test
    public void paymentsMoveBalancesAndShowInHistory() {
        reseller_list_Activity list = resellers();
        pay(list, "500", 0, "1234");
        list = loaded(waitForStart(reseller_list_Activity.class));
        assertEquals("Payment of 500.00 added to demra_link.", lastToast());
        // 6500 + 500 gives the reseller 7000.00.
        assertTrue(row(list, 0).startsWith("demra_link|7000.00|"));
        pay(list, "200", 1, "1234");
        list = loaded(waitForStart(reseller_list_Activity.class));
        // Returning 200 takes it back: 7000 - 200 = 6800.00.
        assertTrue(row(list, 0).startsWith("demra_link|6800.00|"));
        // The dealer's side moves the other way: 50000 - 500 + 200 = 49700.
        assertEquals(49700.0, Store.dbl(server().store().user("dealer").get("balance")), 0.001);
        pay(list, "50", 0, "9999");
        waitForToast("Invalid PIN.");
        // A wrong PIN starts no activity, so the list stays open.
        assertNull(nextStarted());
        // an answer without its message: the user is told, and stays on the list
        server().on("/addPayment", req -> Reply.enc(Store.obj("success", 1)));
        pay(list, "50", 0, "1234");
        waitForToast("Server Response Error..");
        assertNull(nextStarted());

        rowMenu(list, 0, "Payment History");
        history_payment_RSR_Activity history = waitForStart(history_payment_RSR_Activity.class);
        RecyclerView rows = history.findViewById(R.id.recycler_view_reseller_payment);
        // The rejected and failed payments added nothing, so the history holds only the 500
        // payment.
        waitFor("transfers", () -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        assertNotNull(findByText(rows, "500.00"));
        assertNotNull(findByText(rows, "7000.00"));
        // The button switches the history to returns, which starts a new history activity.
        history.findViewById(R.id.fab_returned).performClick();
        history_payment_RSR_Activity returned = waitForStart(history_payment_RSR_Activity.class);
        RecyclerView rows2 = returned.findViewById(R.id.recycler_view_reseller_payment);
        // The returns list holds only the 200 return, found by its amount and its note.
        waitFor("returns", () -> rows2.getAdapter().getItemCount() == 1);
        layOut(rows2);
        assertNotNull(findByText(rows2, "200.00"));
        assertNotNull(findByText(rows2, "cash 200"));
    }

    @Test
    public void detailsDialogShowsAccount() {
        reseller_list_Activity list = resellers();
        rowMenu(list, 0, "View Details");
        // Waits until the latest dialog has a username view, i.e. the details dialog has replaced
        // the row menu.
        waitFor("details", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_username) != null);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("demra_link (Retailer)", text(details, R.id.tv_username));
        assertEquals("6500.00", text(details, R.id.tv_balance));
        assertEquals("Active", text(details, R.id.tv_ststus));
        assertEquals("01711000224", text(details, R.id.tv_mobile));
        assertEquals("2025-03-23 10:00:00", text(details, R.id.tv_create_date));
        assertEquals("2099-12-31", text(details, R.id.tv_pin_ex));
        assertEquals("Inactive", text(details, R.id.tv_api_enable));
        assertEquals("Open", text(details, R.id.tv_lock_status));
    }
}
