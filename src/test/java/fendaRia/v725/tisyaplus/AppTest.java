package fendaRia.v725.tisyaplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Path;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.recharge.TextHolder;
import stubserver.StubServer;

/**
 * Test helper: runs the app in Robolectric against the stand-in server (stubs/server), which is
 * started once, on the port of the app's setting, and reset to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static StubServer server;

    @Before
    public void startServer() throws Exception {
        // Started once and kept in a static field, because its port is fixed by the app's setting.
        // Only reset runs on each test.
        if (server == null) {
            Path settings = Paths.get("src/main/res/values/settings.xml");
            String url = StubServer.appSetting(settings, "server_url");
            server = StubServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)),
                    StubServer.appSetting(settings, "server_secret"), Paths.get("stubs/server-data.json"));
        }
        // The seed data comes back for every test, so changes made to the store by one test do not
        // leak into the next.
        server.reset();
        // The host's part: Android would create the manifest's PicassoProvider, which sets up
        // Picasso; Robolectric creates no library providers.
        try {
            // Picasso allows only one singleton per process. A later test gets
            // IllegalStateException, which is ignored because the first instance still serves.
            Picasso.setSingletonInstance(new Picasso.Builder(app()).build());
        } catch (IllegalStateException alreadySet) {
        }
        // The host's network: the active one reaches the internet (the server on this machine).
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Without the internet capability, the app would treat the device as offline and send no
        // requests.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // The host's storage: a device's has room for the logos; Robolectric's StatFs reports none.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // a new process: no printer stream is left from another test
        app.recharge.AppConfig.setOutputStream(null);
        // Both are granted so that notifications post and the printer code can reach Bluetooth
        // without a prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT);
    }

    protected static StubServer server() {
        return server;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a turn, until the condition holds, while the
     * network threads answer.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 15 s of wall time, not looper time. The server answers on real threads.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper moves on before the condition is checked, so callbacks that are already
            // due run first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            try {
                // Gives the network threads a moment between turns.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app at its launcher and returns the screen it opens, the login screen. */
    protected static ActivityMain startApp() {
        open(ActivityFake.class, null);
        return started(ActivityMain.class);
    }

    /** The next activity the app started, which must be of the given class, created and resumed. */
    protected static <T extends Activity> T started(Class<T> type) {
        Intent intent = nextStarted();
        // The intent is checked before use, so an empty queue fails with a message instead of a
        // NullPointerException.
        if (intent == null) fail("no activity started, expected " + type.getSimpleName());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Creates and shows a screen; the server's answers to what it asks on creation wait until its
     * first frame (and options menu) is drawn, as on a device.
     */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Held answers keep a fast reply from being handled before setup() has created and resumed
        // the screen. Release is in finally, so a failing setup does not leave the server holding
        // every later answer.
        server.hold();
        try {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity;
        } finally {
            server.release();
        }
    }

    /** The next activity started, past the permission requests (which name no component). */
    protected static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits until the app starts an activity of the given class, and opens it. */
    protected static <T extends Activity> T waitForStart(Class<T> type) {
        // A one-element array lets the lambda hand out the intent it found.
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName(), () -> (next[0] = nextStarted()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return open(type, next[0]);
    }

    /** Signs in through the login screen and the PIN dialog; returns the loaded dashboard. */
    protected static ActivitySecond login(String name, String password, String pin) {
        ActivityMain main = startApp();
        return login(main, name, password, pin);
    }

    protected static ActivitySecond login(ActivityMain main, String name, String password, String pin) {
        submitLogin(main, name, password, pin);
        ActivitySecond home = waitForStart(ActivitySecond.class);
        TextView balance = home.findViewById(R.id.user_balance);
        // The dashboard counts as loaded only when the balance text is set by the answer.
        waitFor("dashboard", () -> balance.getText().length() > 0);
        return home;
    }

    /** Fills in the login form and confirms the PIN dialog, which sends the login. */
    protected static void submitLogin(ActivityMain main, String name, String password, String pin) {
        type(main, R.id.input_name, name);
        type(main, R.id.input_password, password);
        main.findViewById(R.id.btn_login).performClick();
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.et_pin)).setText(pin);
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first view under root that shows this text. */
    protected static View findByText(View root, String text) {
        // Depth-first, in child order: the first match wins, and a null root returns null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View findByText(Activity activity, String text) {
        return findByText(activity.getWindow().getDecorView(), text);
    }

    /** Lays a list out on a 1080 x 4000 screen, so its rows exist as views. */
    protected static RecyclerView layOut(RecyclerView list) {
        // Without a measure and layout pass, findViewByPosition returns null for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** A list once the server's answer has filled it with this many rows. */
    protected static RecyclerView loaded(Activity screen, int id, int rows) {
        RecyclerView list = screen.findViewById(id);
        // The adapter can be null until the first answer sets it.
        waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Taps the dashboard's service tile with this title. */
    protected static void tapTile(ActivitySecond home, String title) {
        RecyclerView tiles = layOut(home.findViewById(R.id.recycler_view_dash));
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            // A tile below the laid-out 4000 px has no view. findByText then gets null, which it
            // returns, so the tile is not found.
            if (findByText(tiles.getLayoutManager().findViewByPosition(i), title) != null) {
                tapRow(tiles, i);
                return;
            }
        }
        fail("no tile " + title);
    }

    /** Taps the dashboard's menu grid item with this title. */
    protected static void tapMenu(ActivitySecond home, String title) {
        GridView menu = home.findViewById(R.id.gridView1);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((TextHolder) menu.getAdapter().getItem(i)).getText().equals(title)) {
                shadowOf(menu).performItemClick(i);
                return;
            }
        }
        fail("no menu " + title);
    }

    /** Confirms the confirmation dialog, then the PIN dialog (confirm_dialog2) with the PIN. */
    protected static void confirmWithPin(String pin) {
        // The PIN dialog exists only after the confirmation dialog's button is clicked, so
        // getLatestDialog must be called in this order.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.et_pinRequired)).setText(pin);
        pinDialog.findViewById(R.id.btn_confirm).performClick();
    }

    /** Lays out a list and taps its row at position, as RecyclerTapListener sees a tap. */
    protected static void tapRow(RecyclerView list, int position) {
        // a moment after any earlier tap, so two taps are not one double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        layOut(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row == null) fail("no row " + position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, which reads as a single tap at the row's
        // centre.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the touch events posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
