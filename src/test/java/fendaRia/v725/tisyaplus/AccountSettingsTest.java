/*
 * Drives the account screens reached from the home screen's options menu through Robolectric, and
 * checks each result both on screen and in the test server's stored user record. Most tests log in
 * first, open a screen with menu, fill and submit it through the id tables PIN and PASS, then wait
 * for a toast or a started activity, because replies arrive asynchronously. Changes made to the
 * map that dealer() returns alter what the server answers next, so several tests edit it before
 * logging in. The printer test also sets compatibility overrides, which clearCompatOverrides
 * removes after every test.
 */
package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.compat.Compatibility;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.recharge.AppConfig;

import stubserver.Store;

/** PIN, password, profile, my rates, expiry prompts, account lock and printer setup against the stand-in server. */
public class AccountSettingsTest extends AppTest {

    /**
     * The item goes through the activity's own menu handler, so the same branch runs as for a real
     * tap; started then returns the screen that handler launched, typed as the requested class.
     */
    private static <T extends Activity> T menu(ActivitySecond home, int item, Class<T> screen) {
        home.onOptionsItemSelected(new RoboMenuItem(item));
        return started(screen);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a comparison with a message
     * fails instead of throwing when no error is set.
     */
    private static String error(Activity screen, int layout) {
        return String.valueOf(((TextInputLayout) screen.findViewById(layout)).getError());
    }

    /**
     * Returns the server's live map for the dealer, so puts on it change later server answers and
     * gets read what requests have stored.
     */
    private static Map<String, Object> dealer() {
        return server().store().user("dealer");
    }

    /** Fills the three fields of the PIN or password screen and submits. */
    private static void submit(Activity screen, int[] ids, String old, String fresh, String confirm) {
        // ids holds the old, new and confirm field ids in that order, with the submit button at
        // index 3, as in PIN and PASS.
        type(screen, ids[0], old);
        type(screen, ids[1], fresh);
        type(screen, ids[2], confirm);
        screen.findViewById(ids[3]).performClick();
    }

    /**
     * Both tables keep the order submit expects: old, new, confirm, then the submit button.
     */
    private static final int[] PIN = {R.id.input_old_pin, R.id.input_new_pin, R.id.input_con_pin, R.id.btn_submitChangePin};
    private static final int[] PASS = {R.id.input_old_pass, R.id.input_new_pass, R.id.input_con_pass, R.id.btn_submitChangePass};

    /** Waits for /options: the minimum length shows in the new field's error once it arrived (nothing is sent). */
    private static void minimumLength(Activity screen, int[] ids, int layout, String error) {
        // Each poll submits again, because only a submit made after the limit has arrived shows
        // the length error; a one-character new value is below both minimums, 4 for the PIN and 6
        // for the password by the messages.
        waitFor("minimum length", () -> {
            submit(screen, ids, "x", "1", "2");
            return error.equals(error(screen, layout));
        });
    }

    /** The login screen the restart opened, after its login with these data was refused. */
    private static ActivityMain refused(String name, String password, String pin, String toast) {
        // After a successful change the app restarts on the login screen; started returns it so
        // the caller can log in again on the same instance.
        ActivityMain main = started(ActivityMain.class);
        type(main, R.id.input_name, name);
        type(main, R.id.input_password, password);
        main.findViewById(R.id.btn_login).performClick();
        // The login click opens the PIN dialog, read as the latest dialog, so it has to be taken
        // right after the click.
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.et_pin)).setText(pin);
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the toast makes sure the refusal has come back before the caller logs in
        // again on this screen.
        waitForToast(toast);
        return main;
    }

    private static int icon(Activity screen) {
        // Reads the resource id the lock icon's drawable was made from, so tests can compare it
        // with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(R.id.image_view_secure)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String row(TableLayout table, int index) {
        // Joins the first six cells of a row with single spaces; row 0 is the header, so the first
        // rate is row 1, and the seventh cell, an image, is checked on its own.
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
        return sb.toString();
    }
    @After
    public void clearCompatOverrides() {
        // Tests that set no override would otherwise fail in teardown, so the
        // IllegalStateException is ignored.
        try {
            Compatibility.clearOverrides();
        } catch (IllegalStateException noneSet) {
        }
    }

    @Test
    public void changedPinIsWhatTheNextLoginNeeds() {
        // Changes the PIN from 1234 to 5678, then expects a restart, a PIN expiry 90 days out on
        // the server, a refusal of the old PIN and a login with the new one.
        ActivitySecond home = login("dealer", "dealer123", "1234");
        user_PIN_Activity pin = menu(home, R.id.action_pin, user_PIN_Activity.class);
        // The length check runs first, so the server's options have loaded before the real submit.
        minimumLength(pin, PIN, R.id.input_layout_new_pin, "PIN not less then 4 character.");
        submit(pin, PIN, "1234", "5678", "5678");
        // Waiting for the restart makes sure the reply was handled before the toast and the store
        // are checked.
        waitForStart(ActivityFake.class);
        assertEquals("PIN changed successfully. Please login again.", lastToast());
        assertEquals(Store.daysFromToday(90), dealer().get("pin_expire"));
        // refused returns the login screen the restart opened, and login then signs in on it with
        // the new PIN.
        login(refused("dealer", "dealer123", "1234", "Invalid PIN."), "dealer", "dealer123", "5678");
    }

    @Test
    public void changedPasswordIsWhatTheNextLoginNeeds() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        user_Password_Activity pass = menu(home, R.id.action_pass, user_Password_Activity.class);
        minimumLength(pass, PASS, R.id.input_layout_new_pass, "Password not less then 6 character.");
        submit(pass, PASS, "dealer123", "secret77", "secret77");
        waitForStart(ActivityFake.class);
        assertEquals("Password changed successfully. Please login again.", lastToast());
        assertEquals(Store.daysFromToday(90), dealer().get("pass_expire"));
        // Here the old password is refused, while the PIN stays 1234.
        login(refused("dealer", "dealer123", "1234", "Invalid user name or password."), "dealer", "secret77", "1234");
    }

    @Test
    public void shortOrUnconfirmedNewValuesAndWrongOldOnesAreRefused() {
        // A confirm mismatch is caught on screen, a wrong old PIN and a wrong old password are
        // refused by the server; afterwards the stored PIN and password are unchanged and no
        // activity was started.
        ActivitySecond home = login("dealer", "dealer123", "1234");
        user_PIN_Activity pin = menu(home, R.id.action_pin, user_PIN_Activity.class);
        minimumLength(pin, PIN, R.id.input_layout_new_pin, "PIN not less then 4 character.");
        // 5679 differs from 5678 in one digit, enough to fail the confirm check.
        submit(pin, PIN, "1234", "5678", "5679");
        assertEquals("Not match confirm PIN.", error(pin, R.id.input_layout_con_pin));
        submit(pin, PIN, "9999", "5678", "5678");
        waitForToast("Current PIN is wrong.");
        // The PIN screen's refusal did not restart the app, so the first home screen still opens
        // the password screen.
        user_Password_Activity pass = menu(home, R.id.action_pass, user_Password_Activity.class);
        minimumLength(pass, PASS, R.id.input_layout_new_pass, "Password not less then 6 character.");
        submit(pass, PASS, "wrong", "secret77", "secret77");
        waitForToast("Current Password is wrong.");
        assertEquals("1234 dealer123", dealer().get("pin") + " " + dealer().get("password"));
        // A null from nextStarted shows that none of the refusals restarted the app.
        assertEquals(null, nextStarted());
    }

    @Test
    public void profileShowsTheLoggedInUser() {
        ActivitySecond home = login("retailer", "retail123", "4321");
        user_Profile_Activity profile = menu(home, R.id.action_profile, user_Profile_Activity.class);
        // The five profile fields are joined with spaces so one assertion covers user name, full
        // name, mobile, email and balance.
        assertEquals("retailer Rahim Store 01711000201 rahim@example.com 5000.00",
                text(profile, R.id.tv_user_name) + " " + text(profile, R.id.tv_full_name) + " " + text(profile, R.id.tv_mobile)
                        + " " + text(profile, R.id.tv_email) + " " + text(profile, R.id.tv_balance));
    }

    @Test
    public void pinDueInTwoDaysRemindsAndChangeNowOpensThePinScreen() {
        // An expiry two days ahead makes login show the reminder dialog instead of opening the PIN
        // screen directly.
        dealer().put("pin_expire", Store.daysFromToday(2));
        login("dealer", "dealer123", "1234");
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("PIN Change Notice: PIN expire within 2 days",
                text(reminder, R.id.tv_title_pin_expire) + ": " + text(reminder, R.id.tv_pin_ex_date));
        // The positive button is the change-now choice and must open the PIN screen.
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(user_PIN_Activity.class);
    }

    @Test
    public void expiredDatesOpenTheirScreenAndPasswordDueInTwoDaysReminds() {
        // A password expiry one day ahead already counts as expired: login opens the password
        // screen with the toast, while two days ahead, below, only reminds.
        dealer().put("pass_expire", Store.daysFromToday(1));
        login("dealer", "dealer123", "1234");
        started(user_Password_Activity.class);
        assertEquals(" Password Expired. ", lastToast());

        dealer().put("pass_expire", Store.daysFromToday(2));
        // With the password two days out and the PIN due today, the PIN screen opens, so the
        // expired PIN wins over the password reminder.
        dealer().put("pin_expire", Store.today());
        login("dealer", "dealer123", "1234");
        started(user_PIN_Activity.class);

        // With the PIN 30 days out only the password reminder is left; its text sits in the same
        // date view the PIN reminder uses.
        dealer().put("pin_expire", Store.daysFromToday(30));
        login("dealer", "dealer123", "1234");
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Password expire within 2 days", text(reminder, R.id.tv_pin_ex_date));
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(user_Password_Activity.class);
    }

    @Test
    public void lockNowLocksToThisDeviceAndTheMenuUnlocks() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Lock Now
        // Pressing Lock Now on the offer shown after login replaces it with the PIN prompt, now
        // the latest dialog.
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lock Account", text(lock, R.id.title_lock_device));
        ((EditText) lock.findViewById(R.id.et_pin_lock)).setText("1234");
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Your device is locked successfully");
        // The store holds lock as a Long, so 1L is needed; a plain 1 is boxed to an Integer and
        // never equals it.
        assertEquals(1L, dealer().get("lock"));
        // The server must keep this device's ANDROID_ID, as the app reads it, as the device the
        // account is locked to.
        assertEquals(String.valueOf(Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID)),
                dealer().get("lock_device"));
        // The profile screen's lock icon switches to the secure drawable once locked.
        assertEquals(R.drawable.secure, icon(menu(home, R.id.action_profile, user_Profile_Activity.class)));

        // With the account locked, the same menu item opens the unlock form of the dialog, with
        // the lock box unchecked.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_deviceLock));
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unlock Account", text(unlock, R.id.title_lock_device));
        assertTrue(!((CheckBox) unlock.findViewById(R.id.cb_deviceLock)).isChecked());
        ((EditText) unlock.findViewById(R.id.et_pin_lock)).setText("1234");
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Your device is unlocked successfully");
        assertEquals(0L, dealer().get("lock"));
        // The app also sets its own lock flag in preferences to 0; the default -1 tells a missing
        // key apart from 0.
        assertEquals(0, app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("KEY_lock", -1));
        assertEquals(R.drawable.no_security, icon(menu(home, R.id.action_profile, user_Profile_Activity.class)));
    }

    @Test
    public void lockNeedsThePinAndRefusesOtherDevices() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_deviceLock));
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting with an empty PIN field only sets the field error.
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter PIN", String.valueOf(((TextInputLayout) lock.findViewById(R.id.input_layout_pin)).getError()));
        ((EditText) lock.findViewById(R.id.et_pin_lock)).setText("9999");
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Invalid PIN.");
        // After a wrong PIN the server still has lock 0.
        assertEquals(0L, dealer().get("lock"));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_deviceLock));
        lock = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.et_pin_lock)).setText("1234");
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Your device is locked successfully");
        // Changing ANDROID_ID after locking makes the next login come from a different device.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        open(ActivityFake.class, null);
        // That login is refused with the other-device toast even though name, password and PIN are
        // right.
        refused("dealer", "dealer123", "1234", "Your account is locked to another device.");
    }

    @Test
    public void myRatesShowTheStoredRatesAndSyncTakesTheParentsRates() {
        ActivitySecond home = login("retailer", "retail123", "4321");
        TableLayout table = menu(home, R.id.action_rate, user_MyRate_Activity.class).findViewById(R.id.table_ac_data);
        // One header row plus one row for each of the retailer's stored rates.
        assertEquals(1 + Store.list(server().store().user("retailer"), "rates").size(), table.getChildCount());
        // The first stored rate, with its rate shown to two decimals.
        assertEquals("SMS-All All -1 0.50 0.00 0.00", row(table, 1));
        // The seventh cell of that row shows the right drawable.
        assertEquals(R.drawable.right, shadowOf(((ImageView) ((TableRow) table.getChildAt(1)).getChildAt(6)).getDrawable()).getCreatedFromResId());

        // Raising the dealer's first rate to 0.6 makes the sync visible: after it and a fresh
        // login the retailer's row 1 reads 0.60.
        Store.list(dealer(), "rates").get(0).put("rate", "0.6");
        ((user_MyRate_Activity) table.getContext()).onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        // Sync ends with a restart, so the test logs in again on the login screen it opened before
        // reading the table.
        waitForStart(ActivityFake.class);
        assertEquals("Successfully Sync Your Rate. ", lastToast());
        home = login(started(ActivityMain.class), "retailer", "retail123", "4321");
        table = menu(home, R.id.action_rate, user_MyRate_Activity.class).findViewById(R.id.table_ac_data);
        assertEquals("SMS-All All -1 0.60 0.00 0.00", row(table, 1));
    }

    @Test
    public void chosenPrinterIsSavedFoundAndPrintsTheReceipt() throws Exception {
        // The host's part, as on a device: BluetoothDevice.toString() is redacted (change 265103382)
        // only from targetSdk 34; Robolectric enables the changes it does not know whatever the target.
        Set<Long> redacted = Collections.singleton(265103382L), none = Collections.emptySet();
        boolean from34 = app().getApplicationInfo().targetSdkVersion >= 34;
        // ChangeConfig takes the enabled ids first and the disabled ids second, so the change is
        // on for a target of 34 or higher and off below.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(from34 ? redacted : none, from34 ? none : redacted));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("POS58 Printer");
        // Two bonded devices: one without a name and the printer with one, so both kinds of list
        // row appear.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:DD"), printer)));
        ActivitySecond home = login("dealer", "dealer123", "1234");
        RecyclerView devices = layOut(menu(home, R.id.action_printer, setup_Printer_Activity.class).findViewById(R.id.recycler_view_devices));
        // The nameless device is listed and marked Paired, as it is not the saved printer.
        assertEquals("Paired", text((View) findByText(devices, "00:11:22:AA:BB:DD").getParent(), R.id.tv_set)); // no name
        ((View) findByText(devices, "00:11:22:AA:BB:CC").getParent()).performClick();
        // The confirm dialog shows the name, a newline and the address.
        assertEquals("POS58 Printer \n 00:11:22:AA:BB:CC", text(ShadowDialog.getLatestDialog(), R.id.tv_device));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        SharedPreferences prefs = app().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Confirming saves the address under printer_id and the name under printer_name.
        assertEquals("00:11:22:AA:BB:CC POS58 Printer", prefs.getString("printer_id", "") + " " + prefs.getString("printer_name", ""));
        // After a new layout pass the chosen row is marked Set.
        assertEquals("Set", text((View) findByText(layOut(devices), "00:11:22:AA:BB:CC").getParent(), R.id.tv_set));

        // a receipt: a prepaid card; its screen connects to the saved printer
        Store.list(server().store().map("sales"), "card_countries").remove(1);
        tapTile(home, "Prepaid Card");
        // The operator list fills from the server, so the test waits for items before tapping the
        // first one.
        RecyclerView operators = waitForStart(req_card_stage1_Activity.class).findViewById(R.id.recycler_view_card_operator);
        waitFor("operators", () -> operators.getAdapter() != null && operators.getAdapter().getItemCount() > 0);
        tapRow(operators, 0);
        RecyclerView amounts = waitForStart(req_card_stage3_Activity.class).findViewById(R.id.recycler_view_card_amount);
        // The printer connects in the background; the test waits for both the shared output stream
        // and the connected toast, so printing has somewhere to write.
        waitFor("printer", () -> AppConfig.getOutputStream() != null && ShadowToast.showedToast("Device Connected."));
        waitFor("amounts", () -> amounts.getAdapter() != null && amounts.getAdapter().getItemCount() > 1);
        // Index 1 is tapped, so at least two amounts must have loaded.
        tapRow(amounts, 1);
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) order.findViewById(R.id.et_pin)).setText("1234");
        order.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polling for the print button covers the wait for the order reply.
        waitFor("card", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_print) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_print).performClick();
        // The receipt is read from the output sink of a socket made for the same printer device,
        // and all available bytes are taken as its text.
        InputStream paper = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        String receipt = new String(paper.readNBytes(paper.available()));
        // The receipt is the failure message, so a mismatch shows what was printed.
        assertTrue(receipt, receipt.contains("Refer ID: GP100-0001"));
    }
}
