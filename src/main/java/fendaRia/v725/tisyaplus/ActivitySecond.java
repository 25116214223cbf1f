/*
 * Runs the main screen after sign-in. onCreate reads the saved session values from the "MyPref"
 * preferences and builds the option grid and the service grid from the rows returned by
 * ServiceDatabaseHelper. It then posts to the dashboard endpoint; the reply passes through
 * handleDashboardResponse into applyDashboardData, which fills the balance, name and offers views,
 * stores notices, saves the profile back to "MyPref" and picks at most one follow-up: an expiry
 * redirect, a reminder or the notice dialog. The lock dialog supplies pinValue and lockState to
 * sendLockRequest, and handleLockResponse saves the accepted state under "KEY_lock".
 */
package fendaRia.v725.tisyaplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ApiClient;
import app.recharge.MenuAdapter;
import app.recharge.DashboardAdapter;
import app.recharge.NotificationHelper;
import app.recharge.AppConfig;
import app.recharge.ServiceItem;
import app.recharge.TextHolder;
import app.recharge.HistoryMenu;


public class ActivitySecond extends AppCompatActivity {
    private EditText pinEditText;
    private TextInputLayout pinInputLayout;
    private CheckBox lockCheckBox;
    /**
     * These are fields because the button listeners, built before the dialog exists, reach them by
     * name. expiryDialog is shared by the password and PIN expiry dialogs, so it refers to
     * whichever of the two was created last.
     */
    private AlertDialog lockDialog, reminderDialog, expiryDialog;
    private TextView lockTitleView;
    private ProgressDialog progressDialog;
    private AppConfig sessionStore;
    private AesCrypto aesCrypto;
    private DeviceHelper deviceHelper;
    private LocationHelper locationHelper;
    private ServiceDatabaseHelper dbHelper;
    private GridView gridView;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private Toolbar toolbar;
    private DashboardAdapter dashboardAdapter;
    private MenuAdapter menuAdapter;
    private MenuItem noticeMenuItem;

    private TextView balanceView, nameView, emailView, offersView;

    /**
     * pinValue is set from the lock dialog just before sendLockRequest runs. encryptedData holds
     * the latest request body built by sendLockRequest or logout.
     */
    private String pinValue, encryptedData;
    private String userName = "";
    private String currency = "";
    /**
     * onCreate overwrites these defaults from preferences, and getString there returns null for a
     * missing key. applyDashboardData replaces them again from the server reply.
     */
    private String balance = "0.00";
    private String fullName = "";
    private String email = "";
    private String mobile = "";
    private String notice = "";
    private String offers = "";
    private String appName;

    /**
     * savedLockState and deviceLockState both come from "KEY_lock", where 1 means locked.
     * lockState is the choice made in the lock dialog and sent to the server. lockReminderState
     * mirrors "KEY_lock_reminder", and a value of 1 keeps the reminder dialog from being offered.
     */
    private int savedLockState, lockState, lockReminderState, deviceLockState;
    private int pinDays, passDays;
    /**
     * Each count is read once in onCreate from its "dialog_*" preference, and a value above 0 lets
     * applyDashboardData show that dialog. After the dialog shows, only the stored preference is
     * reset to 0, not the field.
     */
    private int pinDialogCount, passDialogCount, deviceDialogCount, noticeDialogCount;

    private int userType, parentId, userCategory;

    /**
     * Parallel arrays built in onCreate from the service rows. Index i in every array refers to
     * the same service and matches position i in the service grid. menuTitles holds the option
     * grid labels.
     */
    private String[] serviceNames, serviceLogos, menuTitles;
    private Integer[] serviceIds, categoryIds, countryIds, enabledFlags, providerFlags;
    /**
     * The service lists collect values during the cursor loop and are then copied into the typed
     * arrays above. menuTitleList is filled in onCreate according to user type, parent id and
     * category.
     */
    private final List serviceNameList = new ArrayList(), serviceIdList = new ArrayList(), enabledList = new ArrayList(),
            countryIdList = new ArrayList(), categoryIdList = new ArrayList(), providerFlagList = new ArrayList(),
            serviceLogoList = new ArrayList(), menuTitleList = new ArrayList();


    /**
     * Read from "KEY_APP_V". When true, applyDashboardData schedules the notification worker after
     * each dashboard reply it processes.
     */
    private boolean notifyEnabled = false;

    // Here Section 02 /For Lock Device Menu    -----------------------------------------------------------------------------

    private void sendLockRequest() {
        // The request body is the toString form of this map, for example {LOCK=1,
        // KEY_USERPIN=1234, ...}. Entries appear in HashMap iteration order, not in the order they
        // were put.
        Map<String, String> params = new HashMap<>();

        params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
        params.put("KEY_USERLEVEL", String.valueOf(userType));
        params.put("LOCK", String.valueOf(lockState));
        params.put("KEY_USERPIN", pinValue);

        try {
            encryptedData = AesCrypto.encrypt(params.toString());
        } catch (Exception exception) {
            // If encryption throws, the method returns before the progress dialog is shown, so no
            // request is sent and no message appears.
            return;
        }

        progressDialog.show();

        // Every endpoint is built from the value returned by AppConfig.getServerUrl(), followed by
        // a path such as "/rsLock".
        String url = AppConfig.getServerUrl() + "/rsLock";
        Map<String, String> param = new HashMap<>();
        param.put("KEY_DATA", encryptedData);

        // A reply goes to handleLockResponse. On a network error the progress dialog is dismissed
        // and the error's toString text is shown as a toast.
        ApiClient.getInstance(this).postRequest(url, param, response -> {
            progressDialog.dismiss();
            handleLockResponse(response);
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(ActivitySecond.this, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    // Show LockDialog method   --------------------------------------------------------------
    private void showLockDialog() {
        // The saved state decides which way the dialog offers to switch. With "KEY_lock" equal to
        // 1, the box starts unchecked and the title reads Unlock Account; otherwise it starts
        // checked with Lock Account. The box's state at submit becomes lockState.
        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        savedLockState = preferences.getInt("KEY_lock", 0);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_device_lock, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        lockTitleView = dialogView.findViewById(R.id.title_lock_device);
        lockCheckBox = dialogView.findViewById(R.id.cb_deviceLock);
        pinInputLayout = dialogView.findViewById(R.id.input_layout_pin);
        pinEditText = dialogView.findViewById(R.id.et_pin_lock);
        // The watcher reruns validatePin on every edit. The "Enter PIN" error therefore clears as
        // soon as a digit is typed and returns if the field is emptied again.
        pinEditText.addTextChangedListener(new PinTextWatcher(pinEditText));

        // Accepts digits only, with no sign and no decimal point, so the PIN text is either empty
        // or a string of digits.
        pinEditText.setKeyListener(DigitsKeyListener.getInstance(false, false));
        pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (savedLockState == 1) {
            lockCheckBox.setChecked(false);
            lockTitleView.setText("Unlock Account");
        } else {
            lockCheckBox.setChecked(true);
            lockTitleView.setText("Lock Account");
        }

        // The keyboard Done action repeats the Ok button's steps below. Returning false when
        // validation fails leaves the action unhandled, so the dialog stays open.
        pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!validatePin()) {
                        return false;
                    }
                    pinValue = pinEditText.getText().toString();
                    if (lockCheckBox.isChecked()) {
                        lockState = 1;
                    } else {
                        lockState = 0;
                    }

                    // The dialog is cancelled and the keyboard hidden before the connection check.
                    // Without a connection, the dialog is already gone and the PIN has to be
                    // entered again.
                    lockDialog.cancel();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    boolean valid = DeviceHelper.isNetworkAvailable();
                    if (valid) {
                        sendLockRequest();
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                return false;
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lockDialog.cancel();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // The builder gets an empty listener here, and the real one is attached to the Button
        // after show(). Because the builder's own handler dismisses the dialog on any click,
        // replacing the Button listener is what keeps the dialog open when validatePin fails.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        lockDialog = builder.create();
        lockDialog.show();
        pinEditText.requestFocus();

        // Show the keypad manually after a short delay   -----------------------------------
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // getSystemService can return null, and in that case the keyboard is simply not
                // shown.
                if (imm != null) {
                    imm.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);

        // This must come after lockDialog.show(), because AlertDialog.getButton returns the button
        // only once the dialog has been created and shown.
        lockDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!validatePin()) {
                    return;
                }
                pinValue = pinEditText.getText().toString();
                if (lockCheckBox.isChecked()) {
                    lockState = 1;
                } else {
                    lockState = 0;
                }

                lockDialog.cancel();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                boolean valid = DeviceHelper.isNetworkAvailable();
                if (valid) {
                    sendLockRequest();
                } else {

                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    // Show LockReminderDialog method   ----------------------------------------------------------------------

    private void showLockReminderDialog() {
        // Both buttons save the checkbox as "KEY_lock_reminder", 1 when checked.
        // applyDashboardData offers this dialog only while that saved value and the lock state are
        // both 0, so checking the box stops later reminders.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_device_lock_remainder, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);

        CheckBox remindCheckBox = dialogView.findViewById(R.id.cb_deviceLock);

        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (remindCheckBox.isChecked()) {
                    lockReminderState = 1;
                } else {
                    lockReminderState = 0;
                }
                SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("KEY_lock_reminder", lockReminderState);
                // commit writes synchronously, so the reminder choice is stored before the dialog
                // closes and before any next dialog appears.
                editor.commit();
                reminderDialog.cancel();
                // applyDashboardData shows only one dialog per load, so Later passes control on to
                // the notice dialog if it is still allowed. After the notice shows, its stored
                // flag is reset to 0.
                if (noticeDialogCount > 0) {
                    showNoticeDialog();
                    SharedPreferences preferences2 = getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = preferences2.edit();
                    editor2.putInt("dialog_notice", 0);
                    editor2.commit();
                }
            }
        });

        builder.setPositiveButton("Lock Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        reminderDialog = builder.create();
        reminderDialog.show();

        // Lock Now saves the reminder choice and opens showLockDialog directly. The notice dialog
        // is not shown on this path, but handleLockResponse can show it after a lock request
        // succeeds.
        reminderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (remindCheckBox.isChecked()) {
                    lockReminderState = 1;
                } else {
                    lockReminderState = 0;
                }

                SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("KEY_lock_reminder", lockReminderState);
                editor.commit();

                reminderDialog.cancel();
                showLockDialog();

            }
        });

    }

    // Here Section 03  -----------------------------------------------------------------------------
    private ArrayList buildServiceItems() {
        // categoryIds sets the item count, and the other arrays are indexed alongside it. They are
        // filled together in onCreate, so they always have equal lengths. If no services exist,
        // categoryIds is empty and so is the list.
        ArrayList items = new ArrayList();
        for (int i = 0; i < categoryIds.length; i++) {
            // Each item gets only the name, id, category and logo. The enabled, country and
            // provider values stay in the arrays, and the tap handler in onCreate looks them up by
            // position.
            items.add(new ServiceItem(
                    serviceNames[i],
                    serviceIds[i],
                    categoryIds[i],
                    serviceLogos[i]

            ));
        }
        return items;
    }

    private ArrayList buildMenuItems() {
        // menuTitles is rebuilt here from menuTitleList, so the option grid's tap handler indexes
        // titles in the same order the adapter shows them. This must run after onCreate has added
        // the titles.
        menuTitles = (String[]) menuTitleList.toArray(new String[0]);

        ArrayList items = new ArrayList();
        for (int i = 0; i < menuTitles.length; i++) {
            items.add(new TextHolder(
                    menuTitles[i]

            ));
        }
        return items;
    }


    // Process Lock Response  method  ------------------------------------------------------------
    private void handleLockResponse(String response) {
        try {
            // The reply is passed through AesCrypto.decrypt and then parsed as JSON. A "success"
            // value of 1 means the lock change was accepted.
            response = AesCrypto.decrypt(response);
            JSONObject reply = new JSONObject(response);
            int statusCode = reply.getInt("success");
            if (statusCode == 1) {

                if (lockState == 1) {

                    Toast.makeText(getApplicationContext(), "Your device is locked successfully", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), "Your device is unlocked successfully", Toast.LENGTH_SHORT).show();
                }

                // "KEY_lock" is saved only after the server accepts the change. The next onCreate
                // reads it for the toolbar icon and the reminder check; deviceLockState is not
                // updated here.
                SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("KEY_lock", lockState);
                editor.apply();
                // noticeDialogCount still holds the value read in onCreate. Showing the notice
                // here resets the stored flag to 0, in the same way as the other notice paths.
                if (noticeDialogCount > 0) {

                    showNoticeDialog();
                    SharedPreferences preferences2 = getSharedPreferences("MyPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = preferences2.edit();
                    editor2.putInt("dialog_notice", 0);
                    editor2.apply();
                }

            } else {

                // Any other "success" value is passed, with the error text, to
                // AppConfig.handleHttpError. A missing "error" key, a decrypt failure or a parse
                // failure all end in the empty catch, so nothing is shown.
                String message = reply.getString("error");
                AppConfig.handleHttpError(statusCode, message);
            }
        } catch (Exception ignored) {
        }

    }

    // Here Section Dashboard Response   ---------------------------------------------------------------------------------------

    private void handleDashboardResponse(String response) {
        try {
            // Uses the same decrypt-then-parse steps as the lock reply. On success, the whole JSON
            // object goes to applyDashboardData.
            response = AesCrypto.decrypt(response);
            JSONObject reply = new JSONObject(response);
            int statusCode = reply.getInt("success");
            if (statusCode == 1) {
                applyDashboardData(reply);
            } else {
                String message = reply.getString("error");
                AppConfig.handleHttpError(statusCode, message);
            }

        } catch (Exception ignored) {
        }

    }

    // Setup Notice Dialog message ------------------------------------------------------------------------------------------------
    private void showNoticeDialog() {
        // The window is first sized to fill the screen. After show(), its attributes are copied
        // and the height is set back to wrap content, so the dialog ends up full width and only as
        // tall as its content.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notice);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView noticeView = dialog.findViewById(R.id.tv_notice);
        Button closeBTN = dialog.findViewById(R.id.btn_notice_close);

        // notice is the text from the last dashboard reply that had a "notice" key; before any
        // such reply it is the empty string it was declared with.
        noticeView.setText(notice);

        closeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
    }


    // Setup Password Expire Dialog message ------------------------------------------------------------
    private void showPasswordExpiryDialog() {
        // Shares the dialog_pin_remainder layout with the PIN dialog; only the title and the day
        // text differ. With passDays 2, the text reads "Password expire within 2 days".
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin_remainder, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        TextView title = dialogView.findViewById(R.id.tv_title_pin_expire);
        TextView date = dialogView.findViewById(R.id.tv_pin_ex_date);

        title.setText("Password Change Notice");
        date.setText("Password expire within " + passDays + " days");

        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                expiryDialog.cancel();


            }
        });

        builder.setPositiveButton("Change Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        expiryDialog = builder.create();
        expiryDialog.show();

        // Change Now cancels the dialog and opens user_Password_Activity. The listener is attached
        // after show() for the same reason as in showLockDialog.
        expiryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                expiryDialog.cancel();
                Intent intent = new Intent(ActivitySecond.this, user_Password_Activity.class);
                startActivity(intent);

            }
        });

    }


    // Setup PIN Expire Dialog message ------------------------------------------------------------
    private void showPinExpiryDialog() {
        // Works like showPasswordExpiryDialog but uses pinDays and opens user_PIN_Activity. It
        // also stores its dialog in expiryDialog.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_pin_remainder, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        TextView title = dialogView.findViewById(R.id.tv_title_pin_expire);
        TextView date = dialogView.findViewById(R.id.tv_pin_ex_date);

        title.setText("PIN Change Notice");
        date.setText("PIN expire within " + pinDays + " days");

        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                expiryDialog.cancel();


            }
        });

        builder.setPositiveButton("Change Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        expiryDialog = builder.create();
        expiryDialog.show();

        expiryDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                expiryDialog.cancel();
                Intent intent = new Intent(ActivitySecond.this, user_PIN_Activity.class);
                startActivity(intent);

            }
        });

    }


    // Dashboard Process and view ---------------------------------------------------------------------------------

    private void applyDashboardData(JSONObject jason) {
        try {
            // getString and getInt throw JSONException if any of these six keys is missing. The
            // catch at the end then skips the rest of the method, and the views keep their earlier
            // text.
            balance = jason.getString("balance");
            fullName = jason.getString("fullname");
            email = jason.getString("email");
            mobile = jason.getString("mobile");
            pinDays = jason.getInt("pinDate");
            passDays = jason.getInt("passDate");

            // When the reply has no "notice" key, notice keeps its previous value. Only an empty
            // notice hides the menu entry, and nothing in this class makes the entry visible
            // again.
            if (jason.has("notice")) {
                notice = jason.getString("notice");
            }
            if (notice.isEmpty()) {
                noticeMenuItem.setVisible(false);
            }

            // The pattern "#.00" always gives two decimals but drops a leading zero. For example,
            // 1234.5 becomes "1234.50" and 0.5 becomes ".50", so a currency of C displays "C.
            // 1234.50".
            DecimalFormat decimalFormat = new DecimalFormat("#.00");

            // If balance is not a number, parseDouble throws NumberFormatException. That is not a
            // JSONException, so it leaves this method, and the Exception catch in
            // handleDashboardResponse absorbs it.
            String dashbalance = decimalFormat.format(Double.parseDouble(balance));
            balanceView.setText(currency + ". " + dashbalance);
            emailView.setText(email);
            // An empty full name falls back to userName, which was read from preferences in
            // onCreate.
            if (!fullName.isEmpty()) {
                nameView.setText(fullName);
            } else {
                nameView.setText(userName);
            }

            if (jason.has("offer")) {

                // Each comma becomes " |", so "A,B" shows as "A | B". A result of five characters
                // or fewer counts as no offers. setSelected(true) marks the view selected, which a
                // marquee TextView needs before it scrolls.
                offers = jason.getString("offer");
                offers = offers.replaceAll(",", " |");

                if (offers.length() > 5) {
                    offersView.setText(offers);
                    offersView.setSelected(true);
                } else {
                    offersView.setText("No offers");
                }
            } else {
                offersView.setText("No offers");
            }

            JSONArray jsonArray = null;
            if (jason.has("notis")) {
                jsonArray = jason.getJSONArray("notis");
            }

            // Channels are set up before any notification in the loop below is posted.
            NotificationHelper.initChannels(this); // Initialize notification channels

            // The loop condition also covers the null case, so a reply without "notis" runs no
            // iterations. Each entry is stored through dbHelper with the current local time and
            // "0", then passed to NotificationHelper with i + 1.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // All non-digit characters are removed from the id, so "N-42" becomes "42" and an
                // id with no digits becomes "".
                String  notiId  = item.getString("noti_id").replaceAll("\\D+", "");
                String  subj    = item.getString("subject");
                String  message = item.getString("massege");
                String  time = DateFormat.getDateTimeInstance().format(
                        Calendar.getInstance().getTime());
                dbHelper.insertNotice(time, subj, message, notiId, "0");

                NotificationHelper.showNotificationIfAllowed(
                        notiId,
                        subj,
                        message,
                        i + 1
                );

            }

            if (notifyEnabled) {
                AppHelper_NotificationWorker.scheduleNotificationWork(); }


            // Save data  -----
            SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("KEY_fullName", fullName);
            editor.putString("KEY_mobile", mobile);
            editor.putString("KEY_email", email);
            // The next onCreate reads these values back. balance is stored as received, not in the
            // two-decimal form shown in the view.
            editor.putString("KEY_balance", balance);
            editor.putString("KEY_deviceId", AppConfig.getAndroidId());
            editor.apply();

            // At most one follow-up runs per load, in this order: both expired, password expired,
            // PIN expired, password reminder, PIN reminder, lock reminder, notice. For example,
            // pinDays 1 with passDays 5 opens user_PIN_Activity.
            if (pinDays <= 1 && passDays <= 1) {
                Intent intent = new Intent(ActivitySecond.this, user_Password_Activity.class);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), " Password & PIN Expired. ", Toast.LENGTH_SHORT).show();

            } else   if (passDays <= 1) {
                // A passDays value of 1 or below counts as expired. When both are expired, the
                // branch above catches it first and still opens only the password screen.
                Intent intent = new Intent(ActivitySecond.this, user_Password_Activity.class);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), " Password Expired. ", Toast.LENGTH_SHORT).show();

            } else   if (pinDays <= 1) {
                Intent intent = new Intent(ActivitySecond.this, user_PIN_Activity.class);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), " PIN Expired. ", Toast.LENGTH_SHORT).show();

            } else if (passDays > 1 && passDays <= 2 && passDialogCount > 0) {
                // For an int, the range 1 < days <= 2 holds only 2, so the reminder appears
                // exactly two days out, and 3 or more shows nothing. With pinDays 2 and passDays
                // 2, only the password reminder can appear.
                showPasswordExpiryDialog();
                SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putInt("dialog_pass", 0);
                editor2.apply();

            } else if (pinDays > 1 && pinDays <= 2 && pinDialogCount > 0) {
                showPinExpiryDialog();
                SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putInt("dialog_pin", 0);
                editor2.apply();

            } else if (deviceLockState == 0 && lockReminderState == 0 && deviceDialogCount > 0) {
                // Offered only when the saved lock state and the reminder choice read in onCreate
                // are both 0 and the device dialog is still allowed.
                showLockReminderDialog();
                SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putInt("dialog_device", 0);
                editor2.apply();


            } else if (noticeDialogCount > 0 && notice.length() > 3) {
                // The notice dialog needs more than three characters here, a stricter test than
                // the empty check that hides the menu entry.
                showNoticeDialog();
                SharedPreferences preferences2 = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferences2.edit();
                editor2.putInt("dialog_notice", 0);
                editor2.apply();


            }



        } catch (JSONException ignored) {
        }


    }


    /**
     * validatePin uses this to return focus to the empty field. The keyboard mode changes only if
     * the focus request succeeds.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // Load Dashboard method  ----------------------------------------------------------------------------------------

    private void loadDashboard() {
        // Unlike the lock and logout bodies, these params are not passed through AesCrypto;
        // KEY_USERNAME goes as given. handleDashboardResponse still decrypts the reply.
        String url = AppConfig.getServerUrl() + "/dashboard";
        Map<String, String> params = new HashMap<>();
        params.put("KEY_USERNAME", AppConfig.getUserName());

        progressDialog.show();

        ApiClient.getInstance(this).postRequest(url, params, response -> {
            progressDialog.dismiss();
            handleDashboardResponse(response);
        }, error -> {
            progressDialog.dismiss();
            ApiClient.handleVolleyError(error);
            // An HTTP 303 suppresses the generic toast, leaving that case to handleVolleyError.
            // When there is no HTTP response at all, networkResponse is null and the toast shows.
            if (error.networkResponse == null || error.networkResponse.statusCode != 303) {
                Toast.makeText(ActivitySecond.this, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Here Logout Section   -----------------------------------------------------------------------------

    private void logout() {
        // The map stays empty, so the body is what AesCrypto.encrypt returns for "{}". The reply
        // content is never read: any successful response signs the user out.
        Map<String, String> params = new HashMap<>();

        try {
            encryptedData = AesCrypto.encrypt(params.toString());
        } catch (Exception exception) {
            return;
        }

        progressDialog.show();

        String url = AppConfig.getServerUrl() + "/logout";
        Map<String, String> param = new HashMap<>();
        param.put("KEY_DATA", encryptedData);
        ApiClient.getInstance(this).postRequest(url, param, response -> {
            progressDialog.dismiss();
            // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task before
            // ActivityFake starts. All "MyPref" values, including the lock state and dialog flags,
            // are cleared right after the start call.
            Intent intent = new Intent(ActivitySecond.this, ActivityFake.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            prefs.edit().clear().apply();
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(ActivitySecond.this, error.toString(), Toast.LENGTH_SHORT).show();
        });

    }

    /**
     * Only an empty or whitespace-only PIN fails; there is no length check, so a single digit
     * passes. On failure, the method shows the error and refocuses the field before returning
     * false.
     */
    private boolean validatePin() {
        if (pinEditText.getText().toString().trim().isEmpty()) {
            pinInputLayout.setError("Enter PIN");
            focusView(pinEditText);
            return false;
        } else {
            pinInputLayout.setErrorEnabled(false);
        }

        return true;
    }


    // Available offer section  --------------------------------------------------------------------------

    public void availableOffers(View view) {
        // Uses the same more-than-five-characters rule as applyDashboardData, so the list opens
        // only after a dashboard reply has supplied offers.
        if (offers.length() > 5) {

            Intent offerIntent = new Intent(ActivitySecond.this, offers_List_Activity.class);
            startActivity(offerIntent);
        } else {
            Toast.makeText(getApplicationContext(), "No offers available", Toast.LENGTH_SHORT).show();
        }
    }



    /////// ------ CREATE Method Section -------////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        // Section 01 ------------------------------------------------------------------------------------------

         dbHelper = new ServiceDatabaseHelper(this);
         deviceHelper = new DeviceHelper(getApplicationContext());
         sessionStore = new AppConfig(getApplicationContext());
         aesCrypto = new AesCrypto(getApplicationContext());
         // A single non-cancellable progress dialog is shared by the dashboard, lock and logout
         // requests, and each request dismisses it in both its success and error callbacks.
         progressDialog = new ProgressDialog(this);
         progressDialog.setMessage("Loading.....");
         progressDialog.setCancelable(false);

        // Each location passed to onLocation is stored in AppConfig as text; for example, a
        // latitude of 23.5 is stored as "23.5".
        locationHelper = new LocationHelper(this, new LocationHelper.OnLocationListener() {
            @Override
            public void onLocation(Location loc) {

                String latitude=String.valueOf(loc.getLatitude());
                String longitude=String.valueOf(loc.getLongitude());

                AppConfig.setLatitude(latitude);
                AppConfig.setLongitude(longitude);
            }
        });

        // Section 02 ------------------------------------------------------------------------------------------

        final TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must be called before tabs are added when the TabHost is found with findViewById
        // instead of being hosted by a TabActivity.
        tabHost.setup();

        // create the tab  ---->------------------------------------------
        TabHost.TabSpec tab1 = tabHost.newTabSpec("Dashboard");
        tab1.setContent(R.id.tab1);
        tab1.setIndicator("Dashboard");
        tabHost.addTab(tab1);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("Reports");
        tab2.setContent(R.id.tab2);
        tab2.setIndicator("Reports");
        tabHost.addTab(tab2);

        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        // Session values are read once, here. With null defaults, balance, userName, fullName and
        // email are null when their keys are missing.
        notifyEnabled = preferences.getBoolean("KEY_APP_V",false); // Notify Setting

        balance = preferences.getString("KEY_balance", null);
        userName = preferences.getString("KEY_userName", null);
        fullName = preferences.getString("KEY_fullName", null);
        email = preferences.getString("KEY_email", null);
        userType = preferences.getInt("KEY_type", 0);
        deviceLockState = preferences.getInt("KEY_lock", 0);
        lockReminderState = preferences.getInt("KEY_lock_reminder", 0);
        parentId = preferences.getInt("KEY_Parent", 0);
        userCategory = preferences.getInt("KEY_Cat", 0);
        deviceDialogCount = preferences.getInt("dialog_device", 0);
        passDialogCount = preferences.getInt("dialog_pass", 0);
        pinDialogCount = preferences.getInt("dialog_pin", 0);
        noticeDialogCount = preferences.getInt("dialog_notice", 0);

        currency = AppConfig.getCurrency();
        appName = AppConfig.getAppName();

        // AppConfig receives the notification id, title and text before loadDashboard runs, so the
        // notifications posted from applyDashboardData find them already set.
        AppConfig.setNotificationId(getResources().getString(R.string.com_name));
        AppConfig.setNotificationTitle(appName);
        AppConfig.setNotificationText(getResources().getString(R.string.com_name) + "  Channel.");
        AppConfig.setLoggedIn(notifyEnabled);

        locationHelper.start(); // Location Setting


        // Option Menu  Add here  ---------------------------------------------------------------------------
        menuTitleList.add("History");
        // History and Reload are always added. Resellers needs userType above 1, Add Balance needs
        // parentId below 100, Balance Card needs a category above 0, and Find Distributor also
        // needs userType 1. For example, userType 2, parentId 150 and category 0 give History,
        // Reload, Resellers.
        menuTitleList.add("Reload");
        if (userType > 1) {
            menuTitleList.add("Resellers");
        }
        if (parentId < 100) {
            menuTitleList.add("Add Balance");
        }
        if(userCategory > 0){
            menuTitleList.add("Balance Card");
        }
        if(userCategory > 0 && userType == 1){
            menuTitleList.add("Find Distributor");
        }


        // set Toolbar Title ---------------------------------------------------------------

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(appName);
        setSupportActionBar(toolbar);
        ImageView secureView = toolbar.findViewById(R.id.image_view_secure);
        // The icon reflects the lock state saved at start. After a lock change, it updates only
        // when the activity is created again, for example through the Reload option.
        if (deviceLockState == 1) {
            secureView.setImageResource(R.drawable.secure);

        } else {
            secureView.setImageResource(R.drawable.no_security);
        }

        new HistoryMenu(this, AppConfig.getToken());

        balanceView = findViewById(R.id.user_balance);
        nameView = findViewById(R.id.user_name);
        emailView = findViewById(R.id.email);
        offersView = findViewById(R.id.tv_available_offers);

// fetch all services ----------------------------------------------------------------
        Cursor res = dbHelper.getAllServices();

        // When the table is empty, categoryIds is empty and the other service arrays stay null;
        // any tap handler that indexes them depends on at least one row.
        if (res.getCount() > 0) {
            // Columns are read by position: name, id, enabled flag, country id, category id,
            // provider flag, logo. The cursor from getAllServices must return them in that order.
            while (res.moveToNext()) {


                String name = res.getString(0);
                int id = res.getInt(1);
                int enable = res.getInt(2);
                int countryId = res.getInt(3);
                int catId = res.getInt(4);
                int providerFlag = res.getInt(5);
                String logo = res.getString(6);

                serviceNameList.add(name);
                serviceIdList.add(id);
                enabledList.add(enable);
                countryIdList.add(countryId);
                categoryIdList.add(catId);
                providerFlagList.add(providerFlag);
                serviceLogoList.add(logo);

            }
            // toArray fills and returns an array of the exact size, so the casts hold, and all
            // seven arrays keep the row order.
            serviceNames = (String[]) serviceNameList.toArray(new String[serviceNameList.size()]);
            serviceLogos = (String[]) serviceLogoList.toArray(new String[serviceLogoList.size()]);
            serviceIds = (Integer[]) serviceIdList.toArray(new Integer[serviceIdList.size()]);
            enabledFlags = (Integer[]) enabledList.toArray(new Integer[enabledList.size()]);
            countryIds = (Integer[]) countryIdList.toArray(new Integer[countryIdList.size()]);
            categoryIds = (Integer[]) categoryIdList.toArray(new Integer[categoryIdList.size()]);
            providerFlags = (Integer[]) providerFlagList.toArray(new Integer[providerFlagList.size()]);

            // Runs once per service row, so a logo shared by several services is handed to
            // saveImage once for each of them.
            for(int k = 0; k < serviceLogos.length; k++){

                String logoName = serviceLogos[k];
                // The image key is the logo in lower case with spaces removed, so "Mobile Top Up"
                // becomes "mobiletopup".
                logoName = logoName.toLowerCase().replaceAll(" ","");
                DeviceHelper.saveImage(logoName);
            }



        } else {
            Toast.makeText(getApplicationContext(), "Service Not Available.", Toast.LENGTH_SHORT).show();
            categoryIds = new Integer[0];
        }



        // Dashboard Section -------------------------

        int numbOfCol = 3;
        // Three tiles per row, counted left to right. Position 4 is the second tile of the second
        // row and maps to index 4 of every service array.
        gridLayoutManager = new GridLayoutManager(this, numbOfCol);
        recyclerView = findViewById(R.id.recycler_view_dash);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        dashboardAdapter = new DashboardAdapter(this,buildServiceItems());
        recyclerView.setAdapter(dashboardAdapter);
        dashboardAdapter.notifyDataSetChanged();
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(
                this,
                new RecyclerTapListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tile opens a screen only when its enabled flag is above 0; otherwise a
                        // toast names the service. Categories 1, 2, 3, 5, 6, 8 and 9 each lead to
                        // a screen, and any other category does nothing.
                        if (enabledFlags[position] > 0) {
                            String sName = serviceNames[position];
                            int sId = serviceIds[position];
                            int sCategory = categoryIds[position];
                            int sCountry = countryIds[position];
                            int sProvider = providerFlags[position];

                                        if(sCategory == 1){
                                            Intent intent = new Intent(ActivitySecond.this, req_SMS_Activity.class);
                                            intent.putExtra("KEY_serviceId", sId);
                                            intent.putExtra("KEY_serviceName", sName);
                                            // Every branch sends the country id as a String, while
                                            // the id and category go as ints, so receiving screens
                                            // have to read them with the matching getters.
                                            intent.putExtra("KEY_countryId", String.valueOf(sCountry));
                                            intent.putExtra("KEY_catId", sCategory);
                                            startActivity(intent);
                                        }else if(sCategory == 2){
                                            Intent intent = new Intent(ActivitySecond.this, req_card_stage1_Activity.class);
                                            intent.putExtra("KEY_serviceId", sId);
                                            intent.putExtra("KEY_serviceName", sName);
                                            intent.putExtra("KEY_countryId", String.valueOf(sCountry));
                                            intent.putExtra("KEY_catId", sCategory);
                                            startActivity(intent);
                                        }else if(sCategory == 5){
                                            Intent intent;
                                            // Country -1 opens stage 1, any positive country opens
                                            // stage 2, and 0 or any other negative value opens
                                            // stage 3. For example, country 0 goes to
                                            // req_recharge_stage3_Activity.
                                            if(sCountry == -1){
                                                intent = new Intent(ActivitySecond.this, req_recharge_stage1_Activity.class);

                                            } else if(sCountry > 0){
                                                intent = new Intent(ActivitySecond.this, req_recharge_stage2_Activity.class);

                                            }else{
                                                intent = new Intent(ActivitySecond.this, req_recharge_stage3_Activity.class);
                                            }
                                            intent.putExtra("KEY_serviceId", sId);
                                            intent.putExtra("KEY_serviceName", sName);
                                            intent.putExtra("KEY_countryId", String.valueOf(sCountry));
                                            intent.putExtra("KEY_catId", sCategory);
                                            startActivity(intent);
                                        }else if(sCategory == 6){
                                            Intent intent = new Intent(ActivitySecond.this, req_MFS_Activity.class);
                                            intent.putExtra("KEY_serviceId", sId);
                                            intent.putExtra("KEY_serviceName", sName);
                                            intent.putExtra("KEY_countryId", String.valueOf(sCountry));
                                            intent.putExtra("KEY_catId", sCategory);
                                            intent.putExtra("KEY_number", "");
                                            intent.putExtra("KEY_amount", "");
                                            startActivity(intent);
                                        }else if(sCategory == 3){
                                            // Category 3 opens the same screen with the same
                                            // extras as category 6; only the KEY_catId value
                                            // differs.
                                            Intent intent = new Intent(ActivitySecond.this, req_MFS_Activity.class);
                                            intent.putExtra("KEY_serviceId", sId);
                                            intent.putExtra("KEY_serviceName", sName);
                                            intent.putExtra("KEY_countryId", String.valueOf(sCountry));
                                            intent.putExtra("KEY_catId", sCategory);
                                            intent.putExtra("KEY_number", "");
                                            intent.putExtra("KEY_amount", "");
                                            startActivity(intent);
                                        }else if(sCategory == 8){
                                            Intent intent;
                                            // A provider flag of 1 skips the provider choice and
                                            // opens the final screen, passing "no" as both
                                            // provider id and name. Any other value starts at
                                            // stage 1.
                                            if(providerFlags[position] == 1){
                                                intent = new Intent(ActivitySecond.this, req_billPay_Final_Activity.class);
                                                intent.putExtra("KEY_providerId", "no");
                                                intent.putExtra("KEY_providerName", "no");
                                            }else{
                                                intent = new Intent(ActivitySecond.this, req_billPay_stage1_Activity.class);
                                            }

                                            intent.putExtra("KEY_serviceId", sId);
                                            intent.putExtra("KEY_serviceName", sName);
                                            intent.putExtra("KEY_countryId", String.valueOf(sCountry));
                                            intent.putExtra("KEY_catId", sCategory);
                                            startActivity(intent);

                                        }else if(sCategory == 9){

                                                Intent intent;
                                                // Applies the same provider rule as bill pay,
                                                // reading the provider flag already taken from the
                                                // arrays.
                                                if(sProvider == 1){
                                                    intent = new Intent(ActivitySecond.this, req_TKT_final_Activity.class);
                                                    intent.putExtra("KEY_providerId", "no");
                                                    intent.putExtra("KEY_providerName", "no");

                                                }else{
                                                    intent = new Intent(ActivitySecond.this, req_TKT_stage1_Activity.class);
                                                }

                                                intent.putExtra("KEY_serviceId", sId);
                                                intent.putExtra("KEY_serviceName", sName);
                                                intent.putExtra("KEY_countryId", String.valueOf(sCountry));
                                                intent.putExtra("KEY_catId", sCategory);
                                                startActivity(intent);
                                        }




                        } else {
                            Toast.makeText(getApplicationContext(), serviceNames[position] + " is disabled.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));


        gridView = findViewById(R.id.gridView1);
        menuAdapter = new MenuAdapter(this,R.layout.item_grid_bar,buildMenuItems());
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every option needs a connection. The title at the tapped position is matched by
                // substring, which depends on buildMenuItems having built menuTitles in the
                // adapter's order.
                boolean valid = DeviceHelper.isNetworkAvailable();
                if (valid) {

                    if (menuTitles[position].contains("History")) {

                        Intent intent = new Intent(ActivitySecond.this, HistoryFlexiActivity.class);
                        intent.putExtra("KEY_number", "");
                        intent.putExtra("KEY_from", "");
                        intent.putExtra("KEY_to", "");
                        intent.putExtra("KEY_service", "");
                        startActivity(intent);
                    }

                    if (menuTitles[position].contains("Resellers")) {

                        Intent intent = new Intent(ActivitySecond.this, reseller_list_Activity.class);
                        startActivity(intent);
                    }

                    if (menuTitles[position].contains("Find Distributor")) {

                        Intent intent = new Intent(ActivitySecond.this, FindDistributorsActivity_Afer_Login.class);
                        startActivity(intent);
                    }

                    if (menuTitles[position].contains("Reload")) {

                        // Reload restarts this activity in a cleared task, which reads preferences
                        // again and fetches the dashboard again.
                        Intent intent = new Intent(ActivitySecond.this, ActivitySecond.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    if (menuTitles[position].contains("Balance Card")) {

                        Intent intent = new Intent(ActivitySecond.this, balance_Card_Activity.class);
                        startActivity(intent);
                    }

                    if (menuTitles[position].contains("Add Balance")) {

                        Intent intent = new Intent(ActivitySecond.this, balanceCard_AddBalance_Activity.class);
                        startActivity(intent);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Load  Dashboard
        boolean valid = DeviceHelper.isNetworkAvailable();
        if (valid) {
            loadDashboard();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Kept so that applyDashboardData can hide the notice entry when a reply brings no notice
        // text.
        noticeMenuItem = menu.findItem(R.id.action_notice);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every id is tested with its own if. The method returns true for any item, including ids
        // not listed here, so no item reaches the superclass handler.
        int id = item.getItemId();

        if (id == R.id.action_code) {
            startActivity(new Intent(this, GetCodeActivity.class));
        }

        if (id == R.id.action_notice) {
            showNoticeDialog();
        }

        if (id == R.id.action_complain) {
            startActivity(new Intent(this, ComplainActivity.class));

        }
        if (id == R.id.action_profile) {
            startActivity(new Intent(this, user_Profile_Activity.class));
        }
        if (id == R.id.action_pin) {
            startActivity(new Intent(this, user_PIN_Activity.class));
        }
        if (id == R.id.action_pass) {
            startActivity(new Intent(this, user_Password_Activity.class));
        }

        if (id == R.id.action_add_balance) {
            startActivity(new Intent(this, balanceCard_AddBalance_Activity.class));
        }

        if (id == R.id.action_rate) {
            startActivity(new Intent(this, user_MyRate_Activity.class));
        }

        if (id == R.id.action_logs) {
            startActivity(new Intent(this, logs_access_Activity.class));
        }
        if (id == R.id.action_deviceLock) {
            showLockDialog();
        }

        if (id == R.id.action_pay_req) {
            startActivity(new Intent(this, req_bankPayment_stage1_Activity.class));
        }

        if (id == R.id.action_all_notice) {
            startActivity(new Intent(this, notice_Activity.class));
        }

        if (id == R.id.action_printer) {
            startActivity(new Intent(this, setup_Printer_Activity.class));
        }

        if (id == R.id.action_logout) {
            // The Close button dismisses the dialog and calls finishAffinity, which keeps stored
            // data. The Logout button calls logout, which clears "MyPref" only after the server
            // replies.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Clear Data");
            builder.setMessage("Are you sure? You want to clear your all data?");
            builder.setCancelable(false);
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishAffinity();
                }
            });
            builder.setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    logout();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        return true;
    }


    /**
     * Attached to the PIN field in showLockDialog. Only the two interface methods with bodies
     * below are needed; the other two are left empty.
     */
    private class PinTextWatcher implements TextWatcher {
        private final View view;

        private PinTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            // The id check limits validation to the et_pin_lock field. Running after every change
            // keeps the error tied to the current text: set when empty, cleared otherwise.
            if (view.getId() == R.id.et_pin_lock) {
                validatePin();
            }
        }

    }


}
