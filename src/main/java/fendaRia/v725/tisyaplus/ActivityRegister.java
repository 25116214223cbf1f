/*
 * Collects an email, a mobile number and a full name, checks them, and posts them with the country
 * dial code and the latest location to the server's "/register" path. The submit button, or Done
 * on the name field, validates in the order email, mobile, name, then calls submitRegistration
 * only when the network is available. Unlike login, the request and the reply are plain and are
 * not passed through AesCrypto. A reply with success 1 shows the server's message and starts
 * ActivityFake in a new, cleared task.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.recharge.ApiClient;
import app.recharge.AppConfig;

public class ActivityRegister extends AppCompatActivity {
    /**
     * Set once in onCreate from AppConfig.getDialCode and put in front of the typed number.
     */
    private String dialCode;
    private EditText emailInput;
    private EditText fullNameInput;
    private EditText mobileInput;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    /**
     * These remain empty strings, and are sent empty, until the location callback fires.
     */
    private String latitude = "";
    private String longitude = "";
    private AppConfig appConfig;
    private DeviceHelper deviceHelper;

    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reads the three fields without trimming and joins the mobile number to dialCode. For
     * example, if the dial code is "+44", typing "7123456789" sends "+447123456789".
     */
    private void submitRegistration() {

        String email = emailInput.getText().toString();
        String mobile = mobileInput.getText().toString();
        String fullName = fullNameInput.getText().toString();
        this.progressDialog.show();
        String url = AppConfig.getServerUrl() + "/register";
        Map<String, String> params = new HashMap<>();
        params.put("KEY_MOBILE", this.dialCode + mobile);
        params.put("KEY_FULLNAME", fullName);
        params.put("KEY_EMAIL", email);
        params.put("KEY_LATI", this.latitude);
        params.put("KEY_LOGI", this.longitude);
        ApiClient.getInstance(this).postRequest(
                url,
                params,
                response -> {
                    this.progressDialog.dismiss();
                    try {

                        JSONObject obj = new JSONObject(response);

                        int success = obj.getInt("success");

                        if (success == 1) {
                            // On success the server's message is read from the "error" key and
                            // shown.
                            String msg = obj.getString("error");
                            Toast.makeText(getApplicationContext(), msg,
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ActivityRegister.this, ActivityFake.class);
                            // CLEAR_TASK together with NEW_TASK removes this screen and the rest
                            // of its task, so Back cannot return to the form.
                            intent.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            );
                            startActivity(intent);
                        } else {
                            // Any success value other than 1 goes to AppConfig.handleHttpError. A
                            // parse failure is caught and dropped after the dialog has already
                            // been dismissed.
                            AppConfig.handleHttpError(success, obj.getString("error"));
                        }

                    } catch (Exception ignored) {
                    }

                },

                error -> {
                    this.progressDialog.dismiss();
                    // Shows the error object's toString text; nothing else is done with the
                    // failure.
                    Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
                }
        );
    }


    private boolean validateEmail() {
        // Requires one or more letters, digits or + _ . - characters, then @, then at least one
        // character: "a.b@x" passes, while "@x" and "ab" fail.
        if (!Pattern.compile("^[A-Za-z0-9+_.-]+@(.+)$").matcher(emailInput.getText().toString()).matches()) {
            emailInput.setError("Enter Valid Email");
            focusField(emailInput);
            return false;
        }
        emailInput.setError(null);
        return true;
    }

    private boolean validateFullName() {
        if (fullNameInput.getText().toString().trim().isEmpty()) {
            fullNameInput.setError("Enter Full Name");
            focusField(fullNameInput);
            return false;
        }
        fullNameInput.setError(null);
        return true;
    }


    private boolean validateMobile() {
        // Requires digits only, at least nine of them: "123456789" passes, while "12345678" and
        // "+123456789" fail.
        if (!Pattern.compile("^[0-9]{9,}$").matcher(mobileInput.getText().toString()).matches()) {
            mobileInput.setError("Enter Valid Mobile Number");
            focusField(mobileInput);
            return false;
        }
        mobileInput.setError(null);
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        deviceHelper = new DeviceHelper(getApplicationContext());
        appConfig = new AppConfig(getApplicationContext());

        LocationHelper locationTracker = new LocationHelper(this, new LocationHelper.OnLocationListener() {
            public void onLocation(Location location) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());

                AppConfig.setLatitude(latitude);
                AppConfig.setLongitude(longitude);
            }
        });

        toolbar = findViewById(R.id.tool_bar1);
        toolbar.setTitle(AppConfig.getAppName());
        setSupportActionBar(toolbar);

        ImageView iv_country = findViewById(R.id.iv_country);
        TextView tx_country = findViewById(R.id.tv_country);
        TextView tv_dial_code = findViewById(R.id.tv_dail_code);

        mobileInput = findViewById(R.id.et_phone);
        fullNameInput = findViewById(R.id.et_full_name);
        emailInput = findViewById(R.id.et_email);
        submitButton = findViewById(R.id.btn_submit);

        String country = AppConfig.getCountryName();
        dialCode = AppConfig.getDialCode();

        // The flag image is chosen by the lower-cased country name, so getCountryName must not
        // return null here.
        Picasso.get().load("https://cdn.example/img/flags/" + country.toLowerCase() + ".png").into(iv_country);
        tx_country.setText(country);
        tv_dial_code.setText(dialCode);

        locationTracker.start();

        // Each of the three fields swaps its background between the focused and normal drawables
        // as focus moves.
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.edit_text_focused);
                } else {
                    v.setBackgroundResource(R.drawable.edit_text_normal);
                }
            }
        });

        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.edit_text_focused);
                } else {
                    v.setBackgroundResource(R.drawable.edit_text_normal);
                }
            }
        });

        fullNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.edit_text_focused);
                } else {
                    v.setBackgroundResource(R.drawable.edit_text_normal);
                }
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Hides the keyboard before validating; a failed check shows it again through
                // focusField.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (!validateEmail() || !validateMobile() || !validateFullName()) {
                    return;
                }
                if (DeviceHelper.isNetworkAvailable()) {
                    submitRegistration();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Done on the last field reuses the submit button's checks and network test.
        fullNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                submitButton.performClick();
                return true;
            }
        });
    }
}
