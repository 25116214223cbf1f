/*
 * Fetches a code for the stored user and shows it with copy and reload actions, on a two-tab
 * screen with the brand toolbar. onCreate reads the user name, brand and lock flag from
 * preferences, builds the views and, when the network check passes, calls loadCode. loadCode posts
 * the user name to /getCode and decrypts the response with AesCrypto before parsing it as JSON. On
 * success it reveals the code panel and reload button and writes the code into codeText. copyCode
 * copies that text to the clipboard, and reload starts the activity again so the new instance
 * requests a fresh code.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.ServiceDatabaseHelper;

public class GetCodeActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Read from preferences in onCreate. userName is null if its key is missing and is sent as
     * KEY_USERNAME.
     */
    private String userName, brand;
    private int lockState;

    private ProgressDialog progressDialog;
    private DeviceHelper deviceHelper;
    private AesCrypto aesCrypto;
    private ServiceDatabaseHelper dbHelper;
    private LinearLayout codeLayout;
    private TextView codeText, errorText;
    private Button reloadButton;

    private final String emptyValue = "";
    private final String blankValue = "";

    /**
     * Requests the code for userName. It relies on onCreate having read preferences and bound
     * codeText, codeLayout and reloadButton first.
     */
    private void loadCode() {

        progressDialog.show();
        String urlSuffix = "/getCode";
        String URL = AppConfig.getServerUrl() + urlSuffix;

        Map<String, String> params = new HashMap<String, String>();
        params.put("KEY_USERNAME", userName);

        ApiClient.getInstance(GetCodeActivity.this).postRequest(URL, params, response -> {
            // Dismissed first in both callbacks, because the dialog is non-cancelable.
            progressDialog.dismiss();
            try {

                // Convert encrypted string to JSONObject
                String decryptedString = AesCrypto.decrypt(response);
                // The body is decrypted before parsing. A failed decryption or parse lands in the
                // catch and leaves the panel as it was.
                JSONObject responseJson = new JSONObject(decryptedString);

                int success = responseJson.getInt("success");


                if (success == 1) {

                    // The panel and reload button are made visible only here, after a success
                    // value of 1.
                    codeLayout.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.VISIBLE);

                    //Read the code
                    String code = responseJson.getString("otpCode");

                    //Show the code to the User
                    codeText.setText(code);
                } else {
                    String errorMessage = responseJson.getString("error");
                    // Any other status goes to the shared handler with the server's error text,
                    // and no code is shown.
                    AppConfig.handleHttpError(success,errorMessage);
                }
            } catch (Exception e) {
                // malformed responses are ignored
            }
        }, error -> {
            progressDialog.dismiss();
            // Request failures show the error's string form as a toast.
            Toast.makeText(GetCodeActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

        });
    }

    /**
     * Copies whatever codeText holds at the time. Before a successful load, that is the text the
     * layout gave the view.
     */
    public void copyCode(View view) {
        String copiedCode = codeText.getText().toString();

        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Copied Text" is only the clip's label; the clipboard content is the code string.
        ClipData clip = ClipData.newPlainText("Copied Text", copiedCode);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getApplicationContext(), "Code Copied", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);

        dbHelper = new ServiceDatabaseHelper(this);

        //Initializing progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Non-cancelable, so only loadCode's callbacks close it.
        progressDialog.setCancelable(false);

        deviceHelper = new DeviceHelper(getApplicationContext());
        aesCrypto = new AesCrypto(getApplicationContext());

        TabHost host = (TabHost) findViewById(R.id.tabHost);
        // Needed before adding tabs because the TabHost comes from findViewById.
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Get Code");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Get Code");
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec("Reports");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Reports");
        host.addTab(spec);

        //for retreiving data
        SharedPreferences sharedpreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // All three values use defaults when their keys are missing: null for the strings and 0
        // for the lock flag, which selects the no-security icon.
        userName = sharedpreferences.getString("KEY_userName", null);
        brand = sharedpreferences.getString("KEY_brand", null);
        lockState=sharedpreferences.getInt("KEY_lock",0);

        //getting the toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        //setting the title
        toolbar.setTitle(brand);

        //placing toolbar in place of actionbar
        setSupportActionBar(toolbar);

        //showing the lock state on the toolbar
        ImageView secureImage = toolbar.findViewById(R.id.image_view_secure);
        if(lockState==1){
            secureImage.setImageResource(R.drawable.secure);
        }
        else {
            secureImage.setImageResource(R.drawable.no_security);
        }

        //setting required styling
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GetCodeActivity.this, ActivitySecond.class);
                // NEW_TASK with CLEAR_TASK clears the task, so ActivitySecond becomes its root and
                // Back cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Both are built with this activity and the stored token and are not kept in fields.
        new HistoryMenu(GetCodeActivity.this, AppConfig.getToken());
        new ServiceListView(GetCodeActivity.this, AppConfig.getToken());

        //setting required views
        codeText = (TextView) findViewById(R.id.tv_code);
        // These views must be bound before loadCode runs, because its success branch writes to
        // them.
        codeLayout = (LinearLayout) findViewById(R.id.my_ll);
        reloadButton = (Button) findViewById(R.id.btn_reload);
        errorText = (TextView) findViewById(R.id.tv_error);


        // The code is requested once per creation. Offline, only the toast appears and the panel
        // stays as the layout defines it.
        if (DeviceHelper.isNetworkAvailable()) {
            loadCode();

            return;
        }
        Toast.makeText(getApplicationContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts GetCodeActivity again with a plain intent and does not finish this one. The new
     * instance's onCreate calls loadCode for a fresh code.
     */
    public void reload(View view) {
        startActivity(new Intent(this, GetCodeActivity.class));
    }
}
