/*
 * Drives the dealer's sale screens end to end against the server reached through server(): each
 * test logs in, goes from a home tile through the recharge stages, the mobile money screen or the
 * SMS screen, and checks the cost in the confirm dialog, the toast after PIN entry, the new
 * balance and the sale row the server's store recorded. Some tests edit the store's service modes
 * or pack lists before logging in, or replace the /request handler just before confirming. The
 * private helpers wait for lists and balances that load asynchronously and space taps out on the
 * main looper.
 */
package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.recharge.ServiceDatabaseHelper;
import stubserver.Reply;
import stubserver.Store;

/** Recharge (three stages and the direct routes), mobile money and SMS against the stand-in server. */
public class RechargeTest extends AppTest {

    @Test
    public void internationalRechargeThroughThreeStages() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        req_recharge_stage3_Activity stage3 = airtel(home);
        stage3.findViewById(R.id.pack_type_1).performClick();
        AlertDialog dialog = tap(stage3, R.id.recycler_view_recharge_amount, 1);
        ((EditText) dialog.findViewById(R.id.input_number)).setText("919876543210");
        // Ok validates the number and opens the confirm dialog, whose text_cost holds the computed
        // price.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Airtel's own rate: 100 x 1.45 less 3 %
        assertEquals("140.65 BDT", text(ShadowDialog.getLatestDialog(), R.id.text_cost));
        confirmWithPin("1234");
        waitForToast("International Topup Prepaid 100 to 919876543210 successful. Cost 140.65, balance 49859.35.");
        // The starting balance of 50000 drops by the cost: 50000 − 140.65 = 49859.35.
        assertEquals("BDT. 49859.35", balance(waitForStart(ActivitySecond.class)));
        // The recharged number is also saved in the app's local database; moveToLast reaches the
        // newest row, whose first column holds the number.
        Cursor numbers = new ServiceDatabaseHelper(app()).getNumbers();
        assertTrue(numbers.moveToLast());
        assertEquals("919876543210", numbers.getString(0));
        Map<String, Object> sale = lastSale("dealer");
        // Country and operator names, the cost, and category 5 and status 4 as the store records
        // them, joined into one string so a single assert checks all five.
        assertEquals("India Airtel 140.65 5 4", sale.get("cname") + " " + sale.get("oname") + " " + sale.get("cost")
                + " " + sale.get("cat") + " " + sale.get("status"));
    }

    @Test
    public void packDiscountAppliesToThatSaleOnly() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        req_recharge_stage3_Activity stage3 = airtel(home);
        // the drive packs are shown first; a pack tapped and left sets its discount
        tap(stage3, R.id.recycler_view_drive_amount, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // pack_type_1 switches to the plain amount list; this row still costs 140.65, so the
        // discount left by the drive pack does not reach it.
        stage3.findViewById(R.id.pack_type_1).performClick();
        AlertDialog dialog = tap(stage3, R.id.recycler_view_recharge_amount, 1);
        ((EditText) dialog.findViewById(R.id.input_number)).setText("919876543210");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("140.65 BDT", text(confirm, R.id.text_cost));
        // Cancelling the confirm dialog sends nothing, so the balance below reflects only the pack
        // sale.
        confirm.findViewById(R.id.btn_cancel).performClick();

        stage3.findViewById(R.id.pack_type_5).performClick();
        // Drive-pack dialogs take the number in et_number, not input_number.
        dialog = tap(stage3, R.id.recycler_view_drive_amount, 0);
        ((EditText) dialog.findViewById(R.id.et_number)).setText("919876543210");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 199 x 1.45 less 3 % less the pack's 5
        assertEquals("274.89 BDT", text(ShadowDialog.getLatestDialog(), R.id.text_cost));
        confirmWithPin("1234");
        // Trace: 199 × 1.45 = 288.55, less 3 % = 279.89, less the pack's 5 = 274.89; 50000 −
        // 274.89 = 49725.11.
        waitForToast("International Topup Prepaid 199 to 919876543210 successful. Cost 274.89, balance 49725.11.");
        assertEquals("BDT. 49725.11", balance(waitForStart(ActivitySecond.class)));
    }

    @Test
    public void directRoutesAndLocalPrefixPricing() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "India Topup");
        req_recharge_stage2_Activity stage2 = waitForStart(req_recharge_stage2_Activity.class);
        // The operator list loads asynchronously; the header shows this text once it is filled.
        waitFor("operators", () -> text(stage2, R.id.tv_operator).equals("Choose Operator:"));
        assertEquals(3, ((RecyclerView) stage2.findViewById(R.id.recycler_view_operator)).getAdapter().getItemCount());
        tapTile(home, "Flexiload");
        RecyclerView flexi = amounts(waitForStart(req_recharge_stage3_Activity.class), R.id.recycler_view_recharge_amount);
        assertEquals(4, flexi.getAdapter().getItemCount());

        tapTile(home, "Local Topup");
        req_recharge_stage3_Activity local = waitForStart(req_recharge_stage3_Activity.class);
        // Row 2 of Local Topup's amount list is the 100 amount, as the toast below confirms.
        AlertDialog dialog = tap(local, R.id.recycler_view_recharge_amount, 2);
        ((EditText) dialog.findViewById(R.id.input_number)).setText("01711223344");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("97 BDT", text(confirm, R.id.text_cost)); // Prepaid prefix 017: 3 %
        confirm.findViewById(R.id.btn_cancel).performClick();
        // Postpaid has only the general prefix 01; the 017 of the Prepaid submit is not a candidate
        dialog = tap(local, R.id.recycler_view_recharge_amount, 2);
        ((RadioButton) dialog.findViewById(2)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.input_number)).setText("01711223344");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 100 less Postpaid's 1.5 % rate for prefix 01 gives 98.5; the balance then reads 50000 −
        // 98.50 = 49901.50.
        assertEquals("98.5 BDT", text(ShadowDialog.getLatestDialog(), R.id.text_cost));
        confirmWithPin("1234");
        waitForToast("Local Topup Postpaid 100 to 01711223344 successful. Cost 98.50, balance 49901.50.");
        waitForStart(ActivitySecond.class);
    }

    @Test
    public void unmatchedLocalNumberTakesTheGeneralRate() {
        // Puts a 100 minute pack with no discount into the store before login, so Local Topup's
        // voice list holds it.
        localMinutePack();
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Local Topup");
        req_recharge_stage3_Activity local = waitForStart(req_recharge_stage3_Activity.class);
        // 017 has its own Prepaid rate (3 %); 029 matches no prefix, so the general rate (2 %)
        // stands instead of the prefix of the number before
        local.findViewById(R.id.pack_type_1).performClick();
        assertEquals("97 BDT", localCost(local, R.id.recycler_view_recharge_amount, 2, R.id.input_number, "01711223344"));
        assertEquals("98 BDT", localCost(local, R.id.recycler_view_recharge_amount, 2, R.id.input_number, "02911223344"));
        // The same two numbers through the voice pack list must price the same way, so prefix
        // matching does not depend on which list was tapped.
        local.findViewById(R.id.pack_type_2).performClick();
        assertEquals("97 BDT", localCost(local, R.id.recycler_view_voice_amount, 0, R.id.et_number, "01711223344"));
        assertEquals("98 BDT", localCost(local, R.id.recycler_view_voice_amount, 0, R.id.et_number, "02911223344"));
    }

    @Test
    public void localTopupAsksForATypeAndReportsAnUnreadableAnswer() {
        localMinutePack();
        // Local Topup's types are 3 and 2: none is checked at first
        for (Map<String, Object> mode : server().store().list("service_modes")) {
            // Rows of service 128 with mode 1 get mode 3, leaving no mode that is checked at the
            // start.
            if (Store.num(mode.get("srv_id")) == 128 && Store.num(mode.get("mode_id")) == 1) mode.put("mode_id", 3L);
        }
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Local Topup");
        req_recharge_stage3_Activity local = waitForStart(req_recharge_stage3_Activity.class);
        local.findViewById(R.id.pack_type_2).performClick();
        AlertDialog pack = tap(local, R.id.recycler_view_voice_amount, 0);
        ((EditText) pack.findViewById(R.id.et_number)).setText("01711223344");
        pack.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no type checked, Ok in the pack dialog is refused with this toast.
        waitForToast("Please Select Type.");
        pack.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        local.findViewById(R.id.pack_type_1).performClick();
        AlertDialog dialog = tap(local, R.id.recycler_view_recharge_amount, 2);
        ((EditText) dialog.findViewById(R.id.input_number)).setText("01711223344");
        // Clears the toasts already shown so the next wait can only match a new one.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Please Select Type.");
        // After the refusal the amount dialog stays open, so a type can still be chosen in it.
        assertTrue(dialog.isShowing());
        ((RadioButton) dialog.findViewById(2)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("98.5 BDT", text(ShadowDialog.getLatestDialog(), R.id.text_cost)); // Postpaid, prefix 01
        server().on("/request", req -> Reply.plain(Store.obj("success", 1, "error", "Done.")));
        confirmWithPin("1234");
        // The replaced reply holds only a success flag and an error text, and the app answers it
        // with this toast instead of a success message.
        waitForToast("Server Response Error..");
    }

    @Test
    public void badEntriesKeepTheDialogAndAMissingRateSendsNothing() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "International Topup");
        // UK, then EE
        tapRow(amounts(waitForStart(req_recharge_stage1_Activity.class), R.id.recycler_view_country), 2);
        tapRow(amounts(waitForStart(req_recharge_stage2_Activity.class), R.id.recycler_view_operator), 0);
        AlertDialog dialog = tap(waitForStart(req_recharge_stage3_Activity.class), R.id.recycler_view_recharge_amount, 2);
        EditText number = dialog.findViewById(R.id.input_number), amount = dialog.findViewById(R.id.input_amount);
        // Ok with both fields empty stops at the number check first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Minimum 8 digit", error(dialog, R.id.input_layout_number));
        number.setText("4477009");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE); // keyboard Done validates like Ok
        assertEquals("Minimum 8 digit", error(dialog, R.id.input_layout_number));
        assertTrue(dialog.isShowing());
        number.setText("447700900123");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Once the number passes, the amount check runs and the empty amount falls below the
        // minimum of 10.
        assertEquals("Minimum Amount 10", error(dialog, R.id.input_layout_amount));
        amount.setText("6000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Maximum Amount 5000", error(dialog, R.id.input_layout_amount));
        amount.setText("20");
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A valid entry with no rate for this route closes the dialog with a toast, and no sale
        // reaches the store.
        waitForToast("Rate Not Available.");
        assertFalse(dialog.isShowing());
        assertTrue(sales("dealer").isEmpty());
    }

    @Test
    public void cashWalletAboveLimitAsksNidAndSender() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Cash Wallet");
        req_MFS_Activity mfs = waitForStart(req_MFS_Activity.class);
        // Cash Wallet offers its three types as radio buttons.
        assertEquals(3, ((RadioGroup) mfs.findViewById(R.id.radio_group_banking_type)).getChildCount());
        type(mfs, R.id.input_number, "01711223344");
        type(mfs, R.id.input_amount, "6000");
        mfs.findViewById(R.id.btn_flexi).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // 6000 plus 1.5 % gives 6090.0, with the type shown as Cash In.
        assertEquals("Cash In 6090.0", text(confirm, R.id.text_type) + " " + text(confirm, R.id.text_cost));
        confirm.findViewById(R.id.btn_confirm).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        // For this amount the PIN dialog shows the NID and sender fields, which are filled before
        // confirming.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.ll_v_id).getVisibility());
        ((EditText) pin.findViewById(R.id.et_NID)).setText("1990123456789");
        ((EditText) pin.findViewById(R.id.et_NID_name)).setText("Karim");
        ((EditText) pin.findViewById(R.id.et_pinRequired)).setText("1234");
        pin.findViewById(R.id.btn_confirm).performClick();
        waitForToast("Cash Wallet Cash In 6000 to 01711223344 successful. Cost 6090.00, balance 43910.00.");
        // 50000 − 6090 = 43910.
        assertEquals("BDT. 43910.00", balance(waitForStart(ActivitySecond.class)));
    }

    @Test
    public void mobileMoneyAsksForATypeAndReportsAnUnreadableAnswer() {
        // Cash Wallet's types are 2 and 3: none is checked at first
        server().store().list("service_modes").removeIf(mode -> Store.num(mode.get("srv_id")) == 4 && Store.num(mode.get("mode_id")) == 1);
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Cash Wallet");
        req_MFS_Activity mfs = waitForStart(req_MFS_Activity.class);
        type(mfs, R.id.input_number, "01711223344");
        type(mfs, R.id.input_amount, "1000");
        mfs.findViewById(R.id.btn_flexi).performClick();
        waitForToast("Please Select Type.");
        ((RadioGroup) mfs.findViewById(R.id.radio_group_banking_type)).check(2);
        mfs.findViewById(R.id.btn_flexi).performClick();
        assertEquals("Cash Out", text(ShadowDialog.getLatestDialog(), R.id.text_type));
        server().on("/request", req -> Reply.plain(Store.obj("success", 1, "error", "Done.")));
        confirmWithPin("1234");
        waitForToast("Server Response Error..");
    }

    @Test
    public void payWalletSpinnerPrefixesAndRefusals() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Pay Wallet");
        req_MFS_Activity mfs = waitForStart(req_MFS_Activity.class);
        Spinner modes = mfs.findViewById(R.id.spinnerType);
        // Pay Wallet offers its types as a four-entry spinner; position 0 is Personal.
        assertEquals(4, modes.getAdapter().getCount());
        type(mfs, R.id.input_number, "01711223344");
        type(mfs, R.id.input_amount, "1000");
        mfs.findViewById(R.id.btn_flexi).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("1010.0", text(confirm, R.id.text_cost)); // Personal, prefix 017
        confirm.findViewById(R.id.btn_cancel).performClick();
        type(mfs, R.id.input_number, "02911223344"); // no prefix, and Pay Wallet has no general rate
        mfs.findViewById(R.id.btn_flexi).performClick();
        waitForToast("Rate Not Available.");
        type(mfs, R.id.input_number, "01711223344");
        // Position 1 is Agent: 1000 plus 1.8 % under prefix 01 gives 1018.0.
        modes.setSelection(1);
        mfs.findViewById(R.id.btn_flexi).performClick();
        assertEquals("1018.0", text(ShadowDialog.getLatestDialog(), R.id.text_cost)); // Agent, prefix 01
        // A wrong PIN comes back as this toast.
        confirmWithPin("9999");
        waitForToast("Invalid PIN.");
        // Lowering the stored balance below the 1018 cost makes the next confirm fail; tapping
        // again reopens the confirm dialog with the same entries.
        server().store().user("dealer").put("balance", 500.0);
        mfs.findViewById(R.id.btn_flexi).performClick();
        confirmWithPin("1234");
        waitForToast("Insufficient balance.");
        // Neither refusal records a sale.
        assertTrue(sales("dealer").isEmpty());
    }

    @Test
    public void smsIsSentAndTheScreenRestartsEmpty() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "SMS");
        req_SMS_Activity sms = waitForStart(req_SMS_Activity.class);
        // submitSms is called directly, with null in place of the clicked view.
        sms.submitSms(null);
        assertEquals("Enter valid Sender Name", error(sms.findViewById(R.id.input_layout_sender_name)));
        type(sms, R.id.input_sender_name, "Rahim");
        type(sms, R.id.input_sender_number, "0171");
        type(sms, R.id.input_sms, "Hello");
        sms.submitSms(null);
        // A four-digit number is refused, and the toast names that number.
        waitForToast("Invalid number 0171.");
        type(sms, R.id.input_sender_number, "01711223344");
        sms.submitSms(null);
        waitForToast("SMS sent to 1 number(s). Cost 0.50.");
        // After sending, the SMS screen starts again with an empty message field.
        assertEquals("", text(waitForStart(req_SMS_Activity.class), R.id.input_sms));
        Map<String, Object> sale = lastSale("dealer");
        // One number costs 0.50, so bal reads 50000 − 0.50 = 49999.50, and sender_id holds the
        // sender name typed.
        assertEquals("1 Rahim 01711223344 Hello 0.50 49999.50", sale.get("cat") + " " + sale.get("sender_id") + " "
                + sale.get("receiver") + " " + sale.get("sms") + " " + sale.get("mycost") + " " + sale.get("bal"));
    }

    /** International Topup > India > Airtel: stage 3 with its lists loaded. */
    private static req_recharge_stage3_Activity airtel(ActivitySecond home) {
        tapTile(home, "International Topup");
        // Row 0 of the country list, then row 0 of its operator list; the amount list is waited
        // for so the caller can tap rows at once.
        tapRow(amounts(waitForStart(req_recharge_stage1_Activity.class), R.id.recycler_view_country), 0);
        req_recharge_stage2_Activity stage2 = waitForStart(req_recharge_stage2_Activity.class);
        tapRow(amounts(stage2, R.id.recycler_view_operator), 0);
        // The header gains the chosen country once the operator list is filled.
        assertEquals("India > Choose Operator:", text(stage2, R.id.tv_operator));
        req_recharge_stage3_Activity stage3 = waitForStart(req_recharge_stage3_Activity.class);
        amounts(stage3, R.id.recycler_view_recharge_amount);
        return stage3;
    }

    /** A 100 minute pack without discount in Local Topup's lists. */
    private static void localMinutePack() {
        // Walks the nested maps of the recharge store by keys "-2" and "-1" and replaces the list
        // under "2", which the pack_type_2 voice list shows; the unchecked casts fail if the store
        // has another shape.
        Map<String, Object> lists = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) server().store()
                .map("recharge").get("amounts")).get("-2")).get("-1");
        lists.put("2", List.of(Store.obj("amount", "100", "id", "201", "p_desc", "100 minutes", "p_disc", "0")));
    }

    /** Taps a Local Topup amount or pack, enters the number and returns the cost confirmed; cancels. */
    private static String localCost(req_recharge_stage3_Activity local, int list, int row, int numberField, String number) {
        // Cancelling the confirm dialog at the end sends nothing and leaves stage 3 ready, so the
        // helper can be called again and again.
        AlertDialog dialog = tap(local, list, row);
        ((EditText) dialog.findViewById(numberField)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String cost = text(confirm, R.id.text_cost);
        confirm.findViewById(R.id.btn_cancel).performClick();
        return cost;
    }

    /** The list once the server's answer has filled it. */
    private static RecyclerView amounts(android.app.Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // The adapter is set only when the server's answer arrives, so its presence marks the list
        // as loaded.
        waitFor("list", () -> list.getAdapter() != null);
        return list;
    }

    /** Taps a row of a stage-3 list; returns the number dialog it opens. */
    private static AlertDialog tap(req_recharge_stage3_Activity stage3, int list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap
        tapRow(amounts(stage3, list), position);
        // Casts the latest dialog to AlertDialog, so a row that opens another kind of dialog
        // throws ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String balance(ActivitySecond home) {
        // The balance text starts empty and is filled after loading, so the wait ends at the first
        // non-empty value.
        waitFor("balance", () -> text(home, R.id.user_balance).length() > 0);
        return text(home, R.id.user_balance);
    }

    private static String error(Dialog dialog, int layout) {
        return error(dialog.findViewById(layout));
    }

    private static String error(View layout) {
        // If no error is set, String.valueOf yields the text "null" instead of throwing.
        return String.valueOf(((TextInputLayout) layout).getError());
    }

    private static List<Map<String, Object>> sales(String user) {
        // A user's sales are the history list in that user's store record.
        return Store.list(server().store().user(user), "history");
    }

    private static Map<String, Object> lastSale(String user) {
        List<Map<String, Object>> rows = sales(user);
        // The newest sale is the last row; an empty history throws IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }
}
