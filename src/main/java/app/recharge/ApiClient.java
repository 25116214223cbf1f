/*
 * Sends POST requests through one shared Volley queue and pulls notifications from the server.
 * fetchNotifications encrypts the user name with AesCrypto and posts it to the notifications
 * endpoint. handleNotificationResponse then decrypts the reply, stores each notice through
 * ServiceDatabaseHelper, updates AppConfig and shows a notification. postRequest merges each
 * request's parameters with location, device id and token values read from AppConfig when Volley
 * builds the body. The static appContext is set by the constructor, so an instance must exist
 * before a response is handled.
 */
package app.recharge;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ApiClient {

    private static ApiClient instance;
    /**
     * Static and overwritten by every constructor call; handleNotificationResponse reads it, which
     * works because fetchNotifications creates the instance before it posts.
     */
    private static Context appContext;

    private RequestQueue requestQueue;
    /**
     * Shared across all requests; postRequest refills its four keys from AppConfig each time a
     * body is built, so they always carry the current values.
     */
    private Map defaultParams;

    public ApiClient(Context context) {
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
        defaultParams = new HashMap();
    }

    /**
     * Synchronized so that two threads cannot both see null and build separate queues; once the
     * instance exists, later calls ignore the context passed in.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public static void fetchNotifications(Context context ) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));

        String data = "";
        try {
            // Encrypts the map's toString text rather than JSON; if encryption throws, no request
            // is sent.
            data = AesCrypto.encrypt(payload.toString());
        } catch (Exception e) {
            return;
        }

        // The endpoint base URL comes from AppConfig.getServerUrl().
        String access_url = AppConfig.getServerUrl() +"/notifications";

        Map<String, Object> params = new HashMap<>();
        params.put("KEY_DATA", data);

        // Failures go to an empty error listener, so a failed fetch leaves no trace and stores
        // nothing.
        getInstance(context).postRequest(
                access_url,
                params,
                response -> handleNotificationResponse(response),
                error -> {
                }
        );
    }

    /**
     * Creates the queue on first use; the constructor calls this only after setting appContext,
     * which Volley needs to build the queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    private static void handleNotificationResponse(String encryptedResponse) {
        try {
            String json = AesCrypto.decrypt(encryptedResponse);
            JSONObject response = new JSONObject(json);

            System.out.println("Notification Response ======>>>>>>> "+response);

            // getInt throws if success is missing or not a number; the outer catch then drops the
            // whole response.
            int success = response.getInt("success");

            ServiceDatabaseHelper serviceDbHelper = new ServiceDatabaseHelper(appContext);

            if (success == 1) {

                JSONArray notices = null;
                if (response.has("notis")) {
                    notices = response.getJSONArray("notis");
                }

                // If success is 1 but notis is absent, requireNonNull throws and the catch ends
                // handling before anything is stored.
                for (int i = 0; i < Objects.requireNonNull(notices).length(); i++) {

                    JSONObject obj = notices.getJSONObject(i);

                    // Keeps only the digits, e.g. "N-42" becomes "42"; that string is stored,
                    // saved in AppConfig and passed on to the notification.
                    String noti_id = obj.getString("noti_id").replaceAll("\\D+", "");
                    String sbj = obj.getString("subject");
                    String msg = obj.getString("massege");

                    // The stored time is the moment this reply is handled, in the device locale's
                    // date-time format, not a time sent by the server.
                    serviceDbHelper.insertNotice(
                            DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
                            sbj, msg, noti_id, "0"
                    );

                    // Overwritten for each notice, so after the loop AppConfig holds the id and
                    // subject of the last notice.
                    AppConfig.setNotificationId(noti_id);
                    AppConfig.setNotificationTitle(AppConfig.getAppName());
                    AppConfig.setNotificationText(sbj);

                    // Passes the notice's 1-based position as the last argument: 1, 2 and 3 for
                    // the first three notices.
                    NotificationHelper.showNotificationIfAllowed(noti_id, sbj, msg, i+1);
                }
            }

        } catch (Exception ignored) {}

    }

    /**
     * Only logs: first the message, then the status code and the body decoded as UTF-8 when a
     * network response with data exists, then the stack trace.
     */
    public static void handleVolleyError(VolleyError error) {
        System.out.println("Volley Error: ============>>>>>>>> "+ error.getMessage());

        if (error.networkResponse != null) {
            System.out.println("VolleyErrorStatus Code: ============>>>>>>>> " + error.networkResponse.statusCode);

            byte[] data = error.networkResponse.data;

            if(data != null) {
                try {
                    // Convert the byte array to a String using UTF-8 encoding
                    String errorResponseBody = new String(data, "UTF-8");
                    System.out.println("VolleyErrorError Response Body: ============>>>>>>>> " + errorResponseBody);
                } catch (UnsupportedEncodingException e) {
                    System.out.println("VolleyErrorError decoding response body: ============>>>>>>>> " + e.getMessage());
                }
            }
        }

        error.printStackTrace();
    }

    /**
     * Merges params over defaultParams: both go into one map with params put last, so a key found
     * in both keeps the request's value.
     */
    public void postRequest(String url, Map params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Create a new StringRequest
        Request request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                System.out.println("PostReq url ========>>>>>>>> "+url);
                // Only the keys are logged, the values hold the user key
                System.out.println("PostReq defaultParams ========>>>>>>>> "+(defaultParams != null ? defaultParams.keySet() : null));
                System.out.println("PostReq params ========>>>>>>>> "+params);

                // Combine default parameters with request-specific parameters
                Map<String, String> combinedParams = new HashMap<>();

                defaultParams.put("LATITUDE",          String.valueOf(AppConfig.getLatitude()));
                defaultParams.put("LONGITUDE",         String.valueOf(AppConfig.getLongitude()));
                defaultParams.put("DEVICEID",          String.valueOf(AppConfig.getAndroidId()));
                defaultParams.put("USERKEY",           String.valueOf(AppConfig.getToken()));

                if (defaultParams != null) combinedParams.putAll(defaultParams);
                if (params != null) combinedParams.putAll(params);

                System.out.println("PostReq combinedParams ========>>>>>>>> "+combinedParams.keySet());
                return combinedParams;
            }
        };

        // Set retry policy to handle timeouts and retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000, // Timeout in milliseconds (20 seconds)
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the Volley request queue
        getRequestQueue().add(request);
    }
}
