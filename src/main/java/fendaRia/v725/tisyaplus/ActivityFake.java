package fendaRia.v725.tisyaplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.downloader.PRDownloader;

import app.recharge.AppConfig;

/**
 * Start screen and the restart target of every "start over". Logout clears the preferences, so on
 * every start it sets the server, cipher, brand and region settings from res/values/settings.xml,
 * then opens the login screen.
 */
public class ActivityFake extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static contexts used by handleHttpError, the network check and the logo downloads.
        new AppConfig(getApplicationContext());
        new DeviceHelper(getApplicationContext());
        PRDownloader.initialize(getApplicationContext());

        // Read once so that AppConfig and the saved preferences get the same brand and currency.
        String brand = getString(R.string.brand_name);
        String currency = getString(R.string.currency);

        // Endpoints are built as this value plus a path that starts with "/", such as "/ePinReq".
        AppConfig.setServerUrl(getString(R.string.server_url));
        AppConfig.setServerSecret(getString(R.string.server_secret));
        // The logo folder is named by both the app name and KEY_brand, so both carry the brand.
        AppConfig.setAppName(brand);
        AppConfig.setLogoUrl(getString(R.string.logo_url));
        AppConfig.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        AppConfig.setCurrency(currency);
        AppConfig.setCountryName(getString(R.string.country_name));
        AppConfig.setDialCode(getString(R.string.dial_code));

        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // KEY_APP_V marks the paid "Branded" edition; nothing sets it, so the free edition runs.
        AppConfig.setLoggedIn(prefs.getBoolean("KEY_APP_V", false));
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // ActivityMain reads the new values.
        prefs.edit()
                .putString("KEY_brand", brand)
                .putString("KEY_server_brand", getString(R.string.server_brand))
                .putString("KEY_address", getString(R.string.address))
                .putString("KEY_currency", currency)
                .apply();

        startActivity(new Intent(this, ActivityMain.class));
        // Finished so that Back from the next screen does not return here.
        finish();
    }
}
