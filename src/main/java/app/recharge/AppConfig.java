/*
 * Holds app-wide state in static fields that the other classes read and write through static
 * setters and getters. This covers login and user names, server address and secret, location,
 * device id, printer id, name and open output stream, and notification text. A constructed
 * instance only stores the given Context in the static context field. handleHttpError needs that
 * context to show toasts and start ActivityFake, so an instance must be created before that method
 * runs. The class also renders short text to a bitmap for use as an icon and tests strings for
 * blankness.
 */
package app.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Toast;

import java.io.OutputStream;

import fendaRia.v725.tisyaplus.ActivityFake;

/**
 * Process-wide static store for session, login, printer and notification state shared across
 * screens.
 */
public class AppConfig {

    /**
     * Public, so it can also be set directly; EpinAdapter uses it as the name of its image folder.
     */
    public static String appName;
    private static String printerId,printerName,pendingKey, serverTime, currency, countryName,
            dialCode, serverUrl, lastTime, notificationId, notificationTitle, notificationText;
    private static int minLength;
    /**
     * Boxed, so it is null until setLoggedIn runs; unboxing getLoggedIn's result before then
     * throws NullPointerException.
     */
    private static Boolean loggedIn;
    /**
     * Printer stream read by PaymentHistoryAdapter; null means no printer has been set, which that
     * adapter reports to the user.
     */
    private static OutputStream outputStream;
    /**
     * Holds the context from the most recent constructor call; each new instance overwrites it.
     */
    public static Context context;
    public static String latitude,androidId,logoUrl,serverSecret,longitude,token;
    private static String fullName,userName;


    public AppConfig(Context context){
        AppConfig.context = context;
    }

    public static void setAndroidId(String id) {
        androidId = id;
    }

    public static void setLastTime(String time) {
        lastTime = time;
    }

    public static void setServerSecret(String secret) {
        serverSecret = secret;
    }

    public static void setLogoUrl(String url) {
        logoUrl = url;
    }

    public static void setLatitude(String latitude) {
        AppConfig.latitude = latitude;
    }

    public static void setLongitude(String longitude) {
        AppConfig.longitude = longitude;
    }

    public static void setOutputStream(OutputStream output) {
        outputStream = output;
    }

    public static void setMinLength(int length) {
        minLength = length;
    }

    public static void setPrinterId(String id) {
        printerId = id;
    }

    public static void setPrinterName(String name) {
        printerName = name;
    }

    public static void setServerTime(String time) {
        serverTime = time;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setFullName(String name) {
        fullName = name;
    }

    public static void setToken(String key) {
        token = key;
    }

    public static void setUserName(String name) {
        userName = name;
    }
    /**
     * Draws the text in red at the given size in pixels onto a bitmap sized to fit it. The
     * baseline sits at minus the ascent, so glyph tops start at y=0. Width and height are rounded
     * at .5: a measured width of 20.6 gives (int)21.1 = 21 pixels, and 20.4 gives 20.
     */
    public static Bitmap createTextBitmap(String text, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Returns false for null, for an empty or whitespace-only string, and for the four-letter text
     * "null"; returns true otherwise.
     */
    public static boolean isNotBlank(String param){
        return param != null && !param.trim().isEmpty() && (param.trim().length() > 0) && !param.equals("null");
    }

    public static String getAppName() {
        return appName;
    }

    public static Boolean getLoggedIn() {
        return loggedIn;
    }

    public static String getCountryName() {
        return countryName;
    }

    public static String getCurrency() {
        return currency;
    }

    public static String getDialCode() {
        return dialCode;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getServerSecret() {
        return serverSecret;
    }

    public static String getLogoUrl() {
        return logoUrl;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static OutputStream getOutputStream() {
        return outputStream;
    }

    public static String getPrinterId() {
        return printerId;
    }

    public static String getPrinterName() {
        return printerName;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getToken() {
        return token;
    }

    public static String getUserName() {
        return userName;
    }
    /**
     * Shows the error and, unless it is a plain message, restarts at ActivityFake.
     * @param err the error type.
     * @param error the error message.
     */
    public static void handleHttpError(int err, String error){
        // Printed to standard output, which Android routes to logcat.
        System.out.println("handleHTTPRespnse =======>>>>> error "+error);
        // Code 0 is a plain message: it shows only the toast and does not navigate.
        if(err == 0){
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }else if (err == 2){
            Toast.makeText(context, " Time Out. ", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, ActivityFake.class);
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK drops the
            // task's existing activities so that ActivityFake becomes its only one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }else if (err == 3){
            Toast.makeText(context, " Ops! Your IP was blocked! ", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, ActivityFake.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }else{
            // Any code other than 0, 2 or 3 is handled like a time-out.
            Toast.makeText(context, " Time Out. ", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, ActivityFake.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static void setPendingKey(String pendingKey) {
        AppConfig.pendingKey = pendingKey;
    }

    public static void setAppName(String appName) {
        AppConfig.appName = appName;
    }

    public static void setLoggedIn(Boolean loggedIn) {
        AppConfig.loggedIn = loggedIn;
    }

    public static void setNotificationText(String text) {
        notificationText = text;
    }

    public static void setNotificationId(String id) {
        notificationId = id;
    }

    public static void setNotificationTitle(String title) {
        notificationTitle = title;
    }

    public static void setCountryName(String name) {
        countryName = name;
    }

    public static void setCurrency(String label) {
        currency = label;
    }

    public static void setDialCode(String code) {
        dialCode = code;
    }
}
