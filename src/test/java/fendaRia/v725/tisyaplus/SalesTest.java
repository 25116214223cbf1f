/*
 * Exercises the sales screens as dealer against the server the tests control: prepaid cards and
 * their printed receipt, bill payment, air ticket requests, bank payment requests, balance cards
 * and adding balance from a card. Each test reaches a form through helpers that chain tile taps,
 * list taps and activity waits (cardAmounts then order or buy, billProvider, electricityBill). It
 * then submits with a PIN and checks the toast, the next started activity and the balances and
 * history in the store. Reply overrides on single endpoints check how each screen handles a wrong
 * PIN, a reply without its message, an unreadable reply or a failed request.
 */
package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.recharge.AppConfig;
import stubserver.Reply;
import stubserver.Store;

/** Prepaid cards and their receipt, bill pay, air tickets, bank payment, balance cards, add balance. */
public class SalesTest extends AppTest {

    /**
     * Runs before every test, so a printer stream connected in one test cannot reach the next.
     */
    @Before
    public void freshProcess() {
        // AppConfig keeps the printer stream in a static; a new process starts without one.
        AppConfig.setOutputStream(null);
    }

    @Test
    public void cardBoughtThroughCountryAndOperatorShowsStockCard() {
        req_card_stage3_Activity amounts = cardAmounts(login("dealer", "dealer123", "1234"));
        // Quantity position 0 buys a single card, shown in the card dialog that buy returns.
        Dialog card = buy(amounts, 0, "1234");
        assertEquals("Bangladesh > Grameenphone > Choose Amount:", text(amounts, R.id.tv_amount));
        assertEquals("Grameenphone", text(card, R.id.text_operator));
        assertEquals("Regular", text(card, R.id.text_type));
        assertEquals("100", text(card, R.id.text_amount));
        assertEquals("GP100-0001", text(card, R.id.text_serial));
        assertEquals("841263005517", text(card, R.id.text_pin));
        assertEquals("2027-06-30", text(card, R.id.tv_expire_date));
        assertEquals("Buy card successfully", lastToast());
        // 100 less the 2% commission of the rate
        assertEquals(49902.0, balance("dealer"), 0.001);
        // The history row records category "2", the serial and a cost of 98.00, the amount that
        // left the balance: 50000 - 98 = 49902.
        Map<String, Object> sold = last(Store.list(server().store().user("dealer"), "history"));
        assertEquals("2", sold.get("cat"));
        assertEquals("GP100-0001", sold.get("serial"));
        assertEquals("98.00", sold.get("mycost"));
    }

    @Test
    public void printWritesCardReceiptToSavedPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // One paired device whose address matches the saved printer_id below, so the screen finds
        // a bonded device to connect to.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("POS58 Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // The saved printer settings under MyPref are what the card screen reads to pick its
        // printer.
        app().getSharedPreferences("MyPref", 0).edit().putString("printer_id", "00:11:22:AA:BB:CC")
                .putString("printer_name", "POS58 Printer").commit();
        req_card_stage3_Activity amounts = cardAmounts(login("dealer", "dealer123", "1234"));
        // the screen connects on a background thread; the stream is kept and the connect reported
        waitFor("printer", () -> AppConfig.getOutputStream() != null && ShadowToast.showedToast("Device Connected."));

        buy(amounts, 0, "1234").findViewById(R.id.btn_print).performClick();
        // The bytes the app wrote to the printer's socket are read back from the shadow socket's
        // sink.
        InputStream paper = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // available() counts only bytes already written, so the read takes the whole receipt
        // without blocking.
        String receipt = new String(paper.readNBytes(paper.available()));
        for (String line : new String[]{app().getString(R.string.server_brand), app().getString(R.string.address),
                "Date & Time: ", "POS ID: 101", "Operator Name: Dhaka Telecom", "Refer ID: GP100-0001", "PIN: 841263005517"}) {
            // The message carries the receipt, so a failure shows which line is missing and what
            // was printed.
            assertTrue(line + " in " + receipt, receipt.contains(line));
        }
    }

    @Test
    public void cardRulesPinStockSoldOnceAndNoPrinter() {
        // with one country the first screen lists its operators at once
        Store.list(server().store().map("sales"), "card_countries").remove(1);
        // a saved printer that is not paired: the screen's connect task (run at once here) makes
        // no connection and reports none
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Bluetooth is on but no device is paired, so the saved address matches nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app().getSharedPreferences("MyPref", 0).edit().putString("printer_id", "00:11:22:AA:BB:CC")
                .putString("printer_name", "POS58 Printer").commit();
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Prepaid Card");
        req_card_stage1_Activity operators = waitForStart(req_card_stage1_Activity.class);
        // The operator list comes straight from the first screen, so there is no stage 2.
        tapRow(loaded(operators, R.id.recycler_view_card_operator, 2), 0);
        assertEquals("Choose Operator:", text(operators, R.id.tv_operator));
        req_card_stage3_Activity amounts = waitForStart(req_card_stage3_Activity.class);
        // With no paired device, the connect task reports nothing.
        assertFalse(ShadowToast.showedToast("Device Connected."));

        order(amounts, 0, "9999");
        waitForToast("Invalid PIN.");
        // This quantity sells two cards, GP100-0001 and GP100-0002, and returns to the dashboard.
        order(amounts, 1, "1234");
        waitForToast("Buy card successfully");
        assertEquals(ActivitySecond.class.getName(), nextStarted().getComponent().getClassName());
        order(amounts, 1, "1234");
        // Asking for two again fails, since one card is left.
        waitForToast("Only 1 card(s) in stock.");
        // the card left is the one never handed out
        Dialog card = buy(amounts, 0, "1234");
        assertEquals("GP100-0003", text(card, R.id.text_serial));
        // Three cards sold at 98.00 each: 50000 - 294 = 49706.
        assertEquals(50000 - 3 * 98.0, balance("dealer"), 0.001);

        card.findViewById(R.id.btn_print).performClick();
        // No printer stream was ever set, so printing asks for a printer.
        assertEquals("Please Set Printer", lastToast());
    }

    @Test
    public void cardTypesWithoutModeOneStartOnTheFirstAndUnreadableBuyIsReported() {
        // the card service has two modes, neither of them id 1
        for (Map<String, Object> mode : server().store().list("service_modes")) {
            // Service 2's existing modes become mode 2, and the line below adds mode 3, so no mode
            // of the card service has id 1.
            if (Store.str(mode.get("srv_id")).equals("2")) mode.put("mode_id", 2L);
        }
        server().store().list("service_modes").add(Store.obj("mode_id", 3L, "mode_name", "Gift", "srv_id", 2L));
        req_card_stage3_Activity amounts = cardAmounts(login("dealer", "dealer123", "1234"));
        // Yes with the type as it starts
        assertEquals("Regular", text(buy(amounts, 0, "1234"), R.id.text_type));
        // the keyboard's Done on the PIN field
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tapRow(loaded(amounts, R.id.recycler_view_card_amount, 2), 1);
        EditText pin = ShadowDialog.getLatestDialog().findViewById(R.id.et_pin);
        pin.setText("1234");
        // Done on the PIN field submits the order as the Yes button would.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("second card", () -> ShadowDialog.getLatestDialog().findViewById(R.id.text_serial) != null
                && text(ShadowDialog.getLatestDialog(), R.id.text_serial).equals("GP100-0002"));
        // The second card still has the type the screen started with.
        assertEquals("Regular", text(ShadowDialog.getLatestDialog(), R.id.text_type));
        // a sale reply without the card
        server().on("/buyCard", req -> Reply.enc(Store.obj("success", 1)));
        order(amounts, 0, "1234");
        // A sale reply lacking the card is reported as a server error.
        waitForToast("Server Response Error..");
    }

    @Test
    public void billPayAsksAccountNameAndAreaAndPays() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        req_billPay_Final_Activity bill = billProvider(home, 0);
        // The first provider's form shows the account name field.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.input_layout_acc_name).getVisibility());
        settled();
        AutoCompleteTextView area = bill.findViewById(R.id.input_area_name);
        area.setText("Mir");
        // Typing "Mir" brings area suggestions; exactly one, Mirpur, must come back.
        waitFor("areas", () -> area.getAdapter().getCount() == 1 && "Mirpur".equals(area.getAdapter().getItem(0)));
        area.setText("Mirpur");
        type(bill, R.id.input_acc_no, "20231234");
        type(bill, R.id.input_acc_name, "Karim Uddin");
        type(bill, R.id.input_amount, "1500");
        bill.findViewById(R.id.btn_bill_pay).performClick();
        confirmWithPin("1234");
        // 1500 plus the 1% charge of the rate
        waitForToast("Bill paid: Dhaka WASA 20231234, amount 1500.00, cost 1515.00. TrxID BP1001.");
        assertEquals(ActivitySecond.class.getName(), nextStarted().getComponent().getClassName());
        // The cost of 1500 plus the 1% charge is 1515, so 50000 - 1515 = 48485.
        assertEquals(48485.0, balance("dealer"), 0.001);
        Map<String, Object> paid = last(Store.list(server().store().user("dealer"), "history"));
        // The history row keeps category "8" with the account name and area entered.
        assertEquals("8", paid.get("cat"));
        assertEquals("Karim Uddin", paid.get("ac_title"));
        assertEquals("Mirpur", paid.get("ac_area"));
    }

    @Test
    public void billRulesOwnProvidersWrongPinAndSingleBranch() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // opt_type 1: the tile opens the form, which fetches the providers itself
        req_billPay_Final_Activity bill = electricityBill(home, "300");
        bill.findViewById(R.id.btn_bill_pay).performClick();
        confirmWithPin("9999");
        waitForToast("Invalid PIN.");
        // The wrong PIN left the balance untouched at 50000.
        assertEquals(50000.0, balance("dealer"), 0.001);

        // a provider with a single branch: the form stays, nothing restarts
        billProvider(home, 1);
        settled();
        assertNull(nextStarted());
        // No timeout toast shows that the single-branch lookup was answered.
        assertNotEquals(" Time Out. ", lastToast());
    }

    @Test
    public void billMaximumUnreadableRepliesAndNoProvider() {
        // Electricity Bill limits the amount to at most 2000, with no minimum
        Map<String, Object> electricity = server().store().service(512);
        // The limits sit under key "-1" of a_set: a minimum of 0 and a maximum of 2000.
        electricity.put("a_set", Store.obj("-1", Store.obj("min", 0L, "max", 2000L)));
        // The added mode gives service 512 a mode with id 1.
        server().store().list("service_modes").add(Store.obj("mode_id", 1L, "mode_name", "Prepaid", "srv_id", 512L));
        ActivitySecond home = login("dealer", "dealer123", "1234");
        req_billPay_Final_Activity bill = electricityBill(home, "3000");
        bill.findViewById(R.id.btn_bill_pay).performClick();
        // 3000 is above the maximum of 2000, so the amount field shows the error and no
        // confirmation opens.
        assertEquals("Maximum Amount 2000",
                String.valueOf(((TextInputLayout) bill.findViewById(R.id.input_layout_amount)).getError()));
        // a payment reply without its message
        server().on("/billPayReq", req -> Reply.enc(Store.obj("success", 1)));
        // 1500 is within the limits, so this time the payment goes to the server.
        type(bill, R.id.input_amount, "1500");
        bill.findViewById(R.id.btn_bill_pay).performClick();
        confirmWithPin("1234");
        waitForToast("Server Response Error..");
        assertNull(nextStarted());

        // an unreadable provider list leaves the form without a provider
        ShadowToast.reset();
        server().on("/billProviders", req -> Reply.plain(Store.obj("success", 1)));
        tapTile(home, "Electricity Bill");
        req_billPay_Final_Activity unset = waitForStart(req_billPay_Final_Activity.class);
        // The provider reply cannot be read, so the form reports an error and keeps no provider.
        waitForToast("Server Response Error..");
        type(unset, R.id.input_acc_no, "55001122");
        type(unset, R.id.input_acc_name, "Karim Uddin");
        type(unset, R.id.input_amount, "300");
        unset.findViewById(R.id.btn_bill_pay).performClick();
        // With no provider the form refuses to send, whatever the fields hold.
        waitForToast("No Provider.");
    }

    @Test
    public void airTicketRequestWithAirportCompletion() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Air Ticket");
        req_TKT_stage1_Activity providers = waitForStart(req_TKT_stage1_Activity.class);
        tapRow(loaded(providers, R.id.recycler_view_provider, 2), 0);
        req_TKT_final_Activity ticket = waitForStart(req_TKT_final_Activity.class);
        assertEquals("Provider Name: Biman Bangladesh", text(ticket, R.id.tv_provider));
        settled();
        AutoCompleteTextView from = ticket.findViewById(R.id.input_fly_from);
        from.setText("Dha");
        // Typing "Dha" brings exactly one airport suggestion.
        waitFor("airports", () -> from.getAdapter().getCount() == 1 && "Hazrat Shahjalal - Dhaka".equals(from.getAdapter().getItem(0)));
        from.setText("Hazrat Shahjalal - Dhaka");
        type(ticket, R.id.input_fly_to, "King Abdulaziz I - Makkah");
        type(ticket, R.id.input_whats_app, "01711000101");
        ticket.findViewById(R.id.btn_ticket_request).performClick();
        confirmWithPin("1234");
        waitForToast("Ticket request 5001 sent to Biman Bangladesh. We will contact you on WhatsApp 01711000101.");
        assertEquals(ActivitySecond.class.getName(), nextStarted().getComponent().getClassName());
        Map<String, Object> asked = last(Store.list(server().store().user("dealer"), "history"));
        assertEquals("9", asked.get("cat"));
        assertEquals("Hazrat Shahjalal - Dhaka", asked.get("fly_from"));
        // No departure date was entered, so the request carries today's date.
        assertEquals(Store.today(), asked.get("out_date"));
    }

    @Test
    public void expressTicketFetchesItsProviderAndRefusesWrongPin() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Air Ticket Express");
        req_TKT_final_Activity ticket = waitForStart(req_TKT_final_Activity.class);
        // The express form fetches its own provider; the wait ends when the provider's name is
        // shown.
        waitFor("provider", () -> text(ticket, R.id.tv_provider).equals("Provider Name: Express Ticket Desk"));
        type(ticket, R.id.input_fly_from, "Dhaka");
        type(ticket, R.id.input_fly_to, "Dubai");
        type(ticket, R.id.input_whats_app, "01711000101");
        ticket.findViewById(R.id.btn_ticket_request).performClick();
        confirmWithPin("9999");
        waitForToast("Invalid PIN.");
    }

    @Test
    public void ticketReplyWithoutMessageAndExpressWithoutProvider() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapTile(home, "Air Ticket");
        req_TKT_stage1_Activity providers = waitForStart(req_TKT_stage1_Activity.class);
        tapRow(loaded(providers, R.id.recycler_view_provider, 2), 0);
        req_TKT_final_Activity ticket = waitForStart(req_TKT_final_Activity.class);
        settled();
        type(ticket, R.id.input_fly_from, "Dhaka");
        type(ticket, R.id.input_fly_to, "Dubai");
        type(ticket, R.id.input_whats_app, "01711000101");
        // A ticket reply lacking its message is reported as a server error, and no activity
        // starts.
        server().on("/ticketReq", req -> Reply.enc(Store.obj("success", 1)));
        ticket.findViewById(R.id.btn_ticket_request).performClick();
        confirmWithPin("1234");
        waitForToast("Server Response Error..");
        assertNull(nextStarted());

        // the express form's provider request fails: no provider to send
        server().on("/ticketProviders", req -> {
            throw new IllegalStateException("down");
        });
        tapTile(home, "Air Ticket Express");
        req_TKT_final_Activity express = waitForStart(req_TKT_final_Activity.class);
        settled();
        type(express, R.id.input_fly_from, "Dhaka");
        type(express, R.id.input_fly_to, "Dubai");
        type(express, R.id.input_whats_app, "01711000101");
        express.findViewById(R.id.btn_ticket_request).performClick();
        // The provider fetch failed, so the request is refused before any PIN is asked.
        waitForToast("No Provider.");
    }

    @Test
    public void bankPaymentRequestIsRecordedPending() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_pay_req));
        req_bankPayment_stage1_Activity accounts = started(req_bankPayment_stage1_Activity.class);
        // Account position 1 is the bank account whose charge is 1%.
        tapRow(loaded(accounts, R.id.recycler_view_acc, 2), 1);
        req_BankPayment_Final_Activity pay = started(req_BankPayment_Final_Activity.class);
        assertEquals("Charge: 1%", text(pay, R.id.tv_acc_charge));
        type(pay, R.id.et_sender, "01711999888");
        type(pay, R.id.et_trxid, "TX7781");
        pay.findViewById(R.id.btn_submit).performClick();
        // The amount is checked first: with sender and transaction id filled, an empty amount
        // stops the submit.
        assertEquals("Enter Amount", String.valueOf(((EditText) pay.findViewById(R.id.et_amount)).getError()));
        type(pay, R.id.et_amount, "2000");
        pay.findViewById(R.id.btn_submit).performClick();
        // With the amount filled, the empty details field is the next error.
        assertEquals("Enter Details", String.valueOf(((EditText) pay.findViewById(R.id.et_details)).getError()));
        type(pay, R.id.et_details, "Cash deposit, Gulshan branch");
        pay.findViewById(R.id.btn_submit).performClick();
        waitForToast("Payment request of 2000.00 to BRAC Bank received; it will be checked.");
        assertEquals(ActivitySecond.class.getName(), nextStarted().getComponent().getClassName());
        Map<String, Object> request = last(server().store().list("bank_payments"));
        // The charge is 1% of 2000, stored as "20.00".
        assertEquals("20.00", request.get("charge"));
        // The request is stored with status 0.
        assertEquals(0L, request.get("status"));
        assertTrue(String.valueOf(request.get("details")).endsWith("Cash deposit, Gulshan branch"));
    }

    @Test
    public void balanceCardIsMadeAndPaidFromBalance() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapMenu(home, "Balance Card");
        balance_Card_Activity card = started(balance_Card_Activity.class);
        type(card, R.id.input_balance_number, "01711");
        type(card, R.id.input_balance_amount, "500");
        card.findViewById(R.id.btn_balance_buy).performClick();
        // "01711" is too short for a number, so the number field shows the form's error.
        assertEquals(card.getString(R.string.err_msg_number),
                String.valueOf(((TextInputLayout) card.findViewById(R.id.input_layout_balance_number)).getError()));
        type(card, R.id.input_balance_number, "01711223344");
        card.findViewById(R.id.btn_balance_buy).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_pin_code)).setText("1234");
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The card's PIN is known only from the store, so the wait matches the toast's opening
        // words.
        waitFor("card", () -> lastToast().startsWith("Balance card 1001 of 500.00 for 01711223344"));
        Map<String, Object> made = last(server().store().list("balance_cards"));
        assertEquals("Balance card 1001 of 500.00 for 01711223344, PIN " + made.get("pin") + ".", lastToast());
        // The recipient is stored without its leading zero: 01711223344 becomes 1711223344.
        assertEquals("1711223344", made.get("recipient_ph"));
        assertEquals("Not Used", made.get("status"));
        // The card's 500 came from the dealer's balance: 50000 - 500 = 49500.
        assertEquals(49500.0, balance("dealer"), 0.001);
        assertEquals(ActivitySecond.class.getName(), nextStarted().getComponent().getClassName());

        // a reply without its message
        server().on("/balanceCard_add", req -> Reply.enc(Store.obj("success", 1)));
        tapMenu(home, "Balance Card");
        balance_Card_Activity again = started(balance_Card_Activity.class);
        type(again, R.id.input_balance_number, "01711223344");
        type(again, R.id.input_balance_amount, "200");
        again.findViewById(R.id.btn_balance_buy).performClick();
        confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.et_pin_code)).setText("1234");
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitForToast("Server Response Error..");
        assertNull(nextStarted());
    }

    @Test
    public void addBalanceUsesACardOnce() {
        // the seed data holds card 1000 (250.00), made by retailer
        ActivitySecond home = login("dealer", "dealer123", "1234");
        tapMenu(home, "Add Balance");
        balanceCard_AddBalance_Activity add = started(balanceCard_AddBalance_Activity.class);
        type(add, R.id.input_card_pin, "555000111222");
        add.findViewById(R.id.btn_balance_add).performClick();
        waitForToast("250.00 added to your balance from card 1000.");
        assertEquals(ActivitySecond.class.getName(), nextStarted().getComponent().getClassName());
        // The card adds its 250: 50000 + 250 = 50250.
        assertEquals(50250.0, balance("dealer"), 0.001);
        Map<String, Object> move = last(server().store().list("payments"));
        // The payment record runs from the card's maker to the dealer and notes the card number.
        assertEquals("retailer", move.get("from"));
        assertEquals("dealer", move.get("to"));
        assertTrue(String.valueOf(move.get("type")).contains("transfer"));
        assertEquals("Balance card 1000", move.get("note"));

        tapMenu(home, "Add Balance");
        add = started(balanceCard_AddBalance_Activity.class);
        type(add, R.id.input_card_pin, "555000111222");
        add.findViewById(R.id.btn_balance_add).performClick();
        // The toast goes on with the date of first use, so only its start is matched.
        waitFor("used", () -> lastToast().startsWith("This card was used on "));
        // "123" matches no card.
        type(add, R.id.input_card_pin, "123");
        add.findViewById(R.id.btn_balance_add).performClick();
        waitForToast("Invalid card PIN.");
        // Neither refused try changed the balance.
        assertEquals(50250.0, balance("dealer"), 0.001);
        findByText(add, "Find Distributor").performClick();
        // The link starts the distributor finder.
        assertEquals(FindDistributorsActivity_Afer_Login.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until the screen's loading dialog is gone, i.e. the server has answered. */
    private static void settled() {
        // Needs a dialog to have been shown; the wait ends once the latest one is no longer
        // showing.
        waitFor("answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Prepaid Card tile → Bangladesh → Grameenphone: the amount screen. */
    private static req_card_stage3_Activity cardAmounts(ActivitySecond home) {
        tapTile(home, "Prepaid Card");
        req_card_stage1_Activity countries = waitForStart(req_card_stage1_Activity.class);
        // Position 0 of each list is the country and then the operator used by the card tests.
        tapRow(loaded(countries, R.id.recycler_view_card_country, 2), 0);
        req_card_stage2_Activity operators = waitForStart(req_card_stage2_Activity.class);
        tapRow(loaded(operators, R.id.recycler_view_card_operator, 2), 0);
        assertEquals("Bangladesh > Choose Operator:", text(operators, R.id.tv_operator));
        return waitForStart(req_card_stage3_Activity.class);
    }

    /** Taps the 100 card, picks the quantity and PIN and says Yes. */
    private static void order(req_card_stage3_Activity amounts, int qtyPosition, String pin) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // not a double tap
        // Row 1 of the amount list is the 100 card.
        tapRow(loaded(amounts, R.id.recycler_view_card_amount, 2), 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.qty)).setSelection(qtyPosition);
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        // Yes sends the order with the chosen quantity and PIN.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Orders cards and returns the card dialog. */
    private static Dialog buy(req_card_stage3_Activity amounts, int qtyPosition, String pin) {
        order(amounts, qtyPosition, pin);
        // The card dialog is the one with a serial view; before it appears the latest dialog is
        // the order dialog.
        waitFor("card", () -> ShadowDialog.getLatestDialog().findViewById(R.id.text_serial) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Bill Pay tile → the provider at position: its form. */
    private static req_billPay_Final_Activity billProvider(ActivitySecond home, int position) {
        tapTile(home, "Bill Pay");
        req_billPay_stage1_Activity providers = waitForStart(req_billPay_stage1_Activity.class);
        tapRow(loaded(providers, R.id.recycler_view_provider, 2), position);
        return waitForStart(req_billPay_Final_Activity.class);
    }

    /** Electricity Bill tile → its form, once it has fetched its provider, filled in for an amount. */
    private static req_billPay_Final_Activity electricityBill(ActivitySecond home, String amount) {
        tapTile(home, "Electricity Bill");
        req_billPay_Final_Activity bill = waitForStart(req_billPay_Final_Activity.class);
        // The wait ends once the form shows the provider it fetched itself.
        waitFor("provider", () -> text(bill, R.id.tv_provider).equals("Provider Name: DESCO Prepaid"));
        type(bill, R.id.input_acc_no, "55001122");
        type(bill, R.id.input_acc_name, "Karim Uddin");
        type(bill, R.id.input_amount, amount);
        return bill;
    }

    private static double balance(String user) {
        // Reads the balance straight from the server's store, not from the screen.
        return Store.dbl(server().store().user(user).get("balance"));
    }

    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        // Returns the newest entry; an empty list throws IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }
}
