/*
 * Runs the app's first screens and account flows in Robolectric against the test server: start
 * screen, login with its PIN dialog, registration, dashboard, reload, logout and the code screen.
 * Tests begin with startApp or login, act through clicks and menu items, and wait with waitFor or
 * waitForToast because replies arrive asynchronously. They then check views, the local database,
 * preferences and the server's stored users. One test points AppConfig at an address where nothing
 * answers, to reach the error paths.
 */
package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.recharge.AesCrypto;
import app.recharge.AppConfig;
import app.recharge.ServiceDatabaseHelper;

/** Start screen, login, register, dashboard, logout and get code against the stand-in server. */
public class AccountTest extends AppTest {

    @Test
    public void launcherShowsBrandAndContacts() {
        ActivityMain main = startApp();
        assertEquals(main.getString(R.string.brand_name), ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.tool_bar1)).getTitle());
        assertEquals(main.getString(R.string.server_brand), text(main, R.id.tv_contact_brand_name));
        RecyclerView contacts = main.findViewById(R.id.recycler_view_contacts);
        // The contacts list must hold three entries.
        assertEquals(3, contacts.getAdapter().getItemCount());
    }

    @Test
    public void loginFillsTablesAndDashboard() {
        ActivitySecond home = login("dealer", "dealer123", "1234");
        // Login fills the balance and name on the home screen from the server's reply.
        assertEquals("BDT. 50000.00", text(home, R.id.user_balance));
        assertEquals("Dhaka Telecom", text(home, R.id.user_name));
        RecyclerView tiles = home.findViewById(R.id.recycler_view_dash);
        assertEquals(12, tiles.getAdapter().getItemCount());
        GridView menu = home.findViewById(R.id.gridView1);
        // The grid menu's item at position 2 is Resellers.
        assertEquals("Resellers", ((app.recharge.TextHolder) menu.getAdapter().getItem(2)).getText());
        ServiceDatabaseHelper db = new ServiceDatabaseHelper(home);
        Cursor rates = db.getAllRates();
        assertTrue(rates.getCount() > 0);
        // Login must have stored three modes for service 4.
        assertTrue(db.getModesByService("4").getCount() == 3);

        // the server's logos are downloaded; the next sign-in shows SMS's on its tile
        File logo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                AppConfig.getAppName() + "/sms.png");
        // Equal length with the served file is taken as the sign that the download finished.
        waitFor("logo", () -> logo.length() == new File("stubs/logo.png").length());
        // A second login rebuilds the dashboard so the tile can use the file now on disk; layOut
        // gives findViewByPosition a laid-out child.
        tiles = layOut(login("dealer", "dealer123", "1234").findViewById(R.id.recycler_view_dash));
        ImageView image = (ImageView) ((ViewGroup) tiles.getLayoutManager().findViewByPosition(0)).getChildAt(0);
        // The first tile's pixel at 24, 24 must have the expected color, which shows the
        // downloaded logo and not another image.
        assertEquals(0xFF00897B, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void failedRequestsAndNoServicesAreShownNotCrashed() {
        // nothing answers at this address, so the login fails without an HTTP response
        ActivityMain main = startApp();
        // The server URL is kept so the second part can point back at the server.
        String serverUrl = AppConfig.getServerUrl();
        AppConfig.setServerUrl("http://127.0.0.1:9");
        submitLogin(main, "retailer", "retail123", "4321");
        waitForToast("Server Response Error..");

        // a user who may sell no service gets an empty dashboard
        ((List<?>) server().store().user("retailer").get("services")).clear();
        AppConfig.setServerUrl(serverUrl);
        ActivitySecond home = login(main, "retailer", "retail123", "4321");
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler_view_dash)).getAdapter().getItemCount());

        // the dashboard's own request fails the same way on a reload
        AppConfig.setServerUrl("http://127.0.0.1:9");
        // Reload restarts the home screen, whose own request then goes to the dead address.
        tapMenu(home, "Reload");
        started(ActivitySecond.class);
        waitForToast("Server Response Error..");
    }

    @Test
    public void secretOf31To36CharactersStillEncrypts() throws Exception {
        AppConfig.setServerSecret("tisya-plus-v725-request-cipher-35ch");
        // The 35-character secret lies in the range the test name gives; encrypt then decrypt must
        // return the input unchanged.
        assertEquals("{KEY_USERNAME=dealer}", AesCrypto.decrypt(AesCrypto.encrypt("{KEY_USERNAME=dealer}")));
    }

    @Test
    public void wrongOrEmptyPinIsRefused() {
        ActivityMain main = startApp();
        type(main, R.id.input_name, "dealer");
        type(main, R.id.input_password, "dealer123");
        main.findViewById(R.id.btn_login).performClick();
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting with the PIN field empty only sets the field error.
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter you pin", String.valueOf(((TextInputLayout) pinDialog.findViewById(R.id.input_layout_pin)).getError()));

        ((EditText) pinDialog.findViewById(R.id.et_pin)).setText("9999");
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Invalid PIN.");
        // No activity started, so a wrong PIN never opens the home screen.
        assertEquals(null, nextStarted());
    }

    @Test
    public void savedPasswordIsFilledInOnTheNextStart() {
        ActivityMain main = startApp();
        ((CheckBox) main.findViewById(R.id.save_password)).setChecked(true);
        // With Save Password checked, a successful login must make the next start fill in name and
        // password.
        login(main, "retailer", "retail123", "4321");
        ActivityMain again = startApp();
        assertEquals("retailer", text(again, R.id.input_name));
        assertEquals("retail123", text(again, R.id.input_password));
    }

    @Test
    public void registerCreatesAccountOrRefusesShortMobile() {
        ActivityMain main = startApp();
        // registration is called directly with a null view, as a click handler would be.
        main.registration(null);
        ActivityRegister register = started(ActivityRegister.class);
        type(register, R.id.et_email, "new@example.com");
        type(register, R.id.et_full_name, "New Shop");
        // A four-digit number is refused with a field error before anything else happens.
        type(register, R.id.et_phone, "1712");
        register.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter Valid Mobile Number", String.valueOf(((EditText) register.findViewById(R.id.et_phone)).getError()));

        type(register, R.id.et_phone, "1712345678");
        register.findViewById(R.id.btn_submit).performClick();
        waitForStart(ActivityFake.class);
        assertTrue(lastToast().startsWith("Registration successful. User name: 8801712345678"));
    }

    @Test
    public void reloadShowsNoticeAsNotification() {
        ActivitySecond home = login("retailer", "retail123", "4321");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Login shows the server's notice as exactly one notification and stores it; column 2 of
        // the stored row holds the title.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Cursor stored = new ServiceDatabaseHelper(home).getNotices();
        assertTrue(stored.moveToFirst());
        assertEquals("Welcome", stored.getString(2));

        GridView menu = home.findViewById(R.id.gridView1);
        // Grid item 1 reloads the home screen, which fills its balance again asynchronously.
        shadowOf(menu).performItemClick(1);
        ActivitySecond reloaded = started(ActivitySecond.class);
        TextView balance = reloaded.findViewById(R.id.user_balance);
        waitFor("reload", () -> balance.getText().length() > 0);
        assertEquals("BDT. 5000.00", balance.getText().toString());
        // the notice was given once
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void logoutClearsPreferencesAndRestarts() {
        ActivitySecond home = login("retailer", "retail123", "4321");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the logout confirmation is the one that logs out.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForStart(ActivityFake.class);
        // only what the start screen writes on every start is left
        assertEquals(4, app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getAll().size());
        // Logout also removes the retailer's token on the server.
        assertEquals(null, server().store().user("retailer").get("token"));
    }

    @Test
    public void getCodeShowsTheServersCode() {
        ActivitySecond home = login("retailer", "retail123", "4321");
        MenuItem item = new RoboMenuItem(R.id.action_code);
        home.onOptionsItemSelected(item);
        GetCodeActivity code = started(GetCodeActivity.class);
        // The code view fills asynchronously; six characters means the server's code has arrived.
        waitFor("code", () -> text(code, R.id.tv_code).length() == 6);
        assertEquals(server().store().user("retailer").get("otp_code"), text(code, R.id.tv_code));
    }
}
