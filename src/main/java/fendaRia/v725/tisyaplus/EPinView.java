/*
 * Runs a screen that lists e-PIN card types in a three-column grid and lets the user look up the
 * status of a card request. The constructor binds views from the activity's layout and fetches the
 * types from the server when a network is available. It also wires two handlers: a grid tap opens
 * ActivityEPin for the tapped type, and the status button opens an input dialog. loadEpinTypes
 * fills the parallel titles and types arrays that the tap handler indexes by position. The
 * dialog's check button stores pin and number in fields, and checkEpin reads them and shows the
 * server's answer in a second dialog. Both requests share one progress dialog, shown before the
 * call and dismissed in both the response and error callbacks.
 */
package fendaRia.v725.tisyaplus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.EPinItem;
import app.recharge.AppConfig;
import app.recharge.EpinAdapter;

public class EPinView {

    public Activity activity;
    private ProgressDialog progressDialog;
    private EpinAdapter epinAdapter;
    private DeviceHelper deviceHelper;

    private AesCrypto cryptoHelper;

    /**
     * Raw list of EPinItem objects, appended in loadEpinTypes and handed to the adapter; the grid
     * shows it in the same order as titles and types.
     */
    private ArrayList epinItems;

    /**
     * Parallel arrays: index i holds the title and type of the card at grid position i, both
     * filled in one loop.
     */
    private String[] titles;
    private String[] types;
    private String blankText = "", blankTitle = "";

    private LinearLayout contentLayout, bottomLayout;
    private EditText pinInput, numberInput;
    /**
     * Copied from the dialog's inputs by the check button just before checkEpin runs, which sends
     * them as request parameters.
     */
    private String pin, number;



    private TextView checkStatusButton, noCardText;
    private GridLayoutManager gridManager;

    private RecyclerView epinRecycler;


    public EPinView(Activity activity) {
        this.activity = activity;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        deviceHelper = new DeviceHelper(activity);
        cryptoHelper = new AesCrypto(activity);

        epinItems = new ArrayList();

        contentLayout = activity.findViewById(R.id.ll_main);
        bottomLayout = activity.findViewById(R.id.ll_bottom);

        checkStatusButton = activity.findViewById(R.id.check_epin_status);
        noCardText = activity.findViewById(R.id.tv_no_card);

        // Three columns per row.
        gridManager = new GridLayoutManager(activity, 3); // grid
        epinRecycler = (RecyclerView) activity.findViewById(R.id.recycler_view_epin); // grid
        epinRecycler.setHasFixedSize(true); // grid
        epinRecycler.setLayoutManager(gridManager); // grid

        // Without a network no request is sent, so the grid stays empty until the screen is
        // rebuilt.
        if (deviceHelper.isNetworkAvailable()) {
            loadEpinTypes();
        } else {
            Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
        }

        /*** Recycler item tap action ***/

        epinRecycler.addOnItemTouchListener(new RecyclerTapListener(activity, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped adapter position indexes types and titles directly, which works
                // because the adapter's list was built in the same order.
                String servId = types[position];
                String servName = titles[position];
                Intent i = new Intent(EPinView.this.activity, ActivityEPin.class);
                i.putExtra("strServiceId", servId);
                i.putExtra("strServiceName", servName);
                EPinView.this.activity.startActivity(i);
            }
        }));

        checkStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new input dialog is built on every tap, so the EditText fields below point at
                // the latest dialog's views.
                final Dialog dialog = new Dialog(EPinView.this.activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_check_epin);
                dialog.setCancelable(false);
                dialog.show();

                pinInput = (EditText) dialog.findViewById(R.id.et_epin);
                numberInput = (EditText) dialog.findViewById(R.id.et_number);

             Button checkBtn = (Button) dialog.findViewById(R.id.btn_check_epin);
                Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel_epin);

                checkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deviceHelper.isNetworkAvailable()) {
                            pin = pinInput.getText().toString();
                            number = numberInput.getText().toString();
                            // Passes when either field has more than four characters: pin "12345"
                            // with an empty number is accepted, while "1234" in both is rejected.
                            if (pin.length() > 4 || number.length() > 4) {
                                // Hides the soft keyboard before the dialog closes so it does not
                                // stay over the result dialog.
                                EPinView.this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                                        SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                dialog.dismiss();
                                // Must come after pin and number are assigned, since checkEpin
                                // reads those fields rather than taking arguments.
                                checkEpin();
                            } else {
                                Toast.makeText(EPinView.this.activity, "Enter Card number or Mobile number", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(EPinView.this.activity, "No Internet Connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard the same way as the check path before closing without
                        // a request.
                        EPinView.this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Posts an empty parameter map to the e-PIN endpoint. A "success" of 1 means the "error" key
     * holds an array of objects with "title" and "type". A value of 0 shows the no-card message
     * and hides the main and bottom layouts. Any other value goes to AppConfig.handleHttpError
     * with the "error" string.
     */
    private void loadEpinTypes() {
        progressDialog.show();
        // Both requests build their URL from AppConfig.getServerUrl() with an endpoint appended.
        String apiUrl = AppConfig.getServerUrl() + "/ePin";
        Map<String, String> params = new HashMap<>();

        ApiClient.getInstance(activity).postRequest(apiUrl, params, response -> {
            // Dismissed before parsing so the spinner closes whatever the parse outcome.
            progressDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(response);
                int stat = obj.getInt("success");
                if (stat == 1) {
                    // On success the list of card types arrives under the "error" key, not a
                    // separate data key.
                    JSONArray jsonArray = obj.getJSONArray("error");
                    titles = new String[jsonArray.length()];
                    types = new String[jsonArray.length()];

                    System.out.println("jsonArray.length() " + jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        titles[i] = jobj.getString("title");
                        types[i] = jobj.getString("type");

                        // Image name is the title lower-cased with spaces removed, for example
                        // "Gift Card" becomes "giftcard".
                        String imageName = titles[i].toLowerCase().replaceAll(" ", "");
                        DeviceHelper.saveImage(imageName);
                        // epinItems is only appended to here and never cleared; this method is
                        // called once, from the constructor.
                        epinItems.add(new EPinItem(types[i], titles[i]));
                    }
                    System.out.println("itemEPinList " + epinItems.toString());
                    // The adapter is created only after the whole list is built, so the grid
                    // appears in one step.
                    epinAdapter = new EpinAdapter(activity, epinItems);
                    epinRecycler.setAdapter(epinAdapter);
                    epinAdapter.notifyDataSetChanged();

                } else if (stat == 0) {
                    noCardText.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    AppConfig.handleHttpError(stat, obj.getString("error"));
                }
            } catch (Exception ignored) {
                Toast.makeText(activity, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // Network or HTTP failures also close the spinner, then show the error's text.
            progressDialog.dismiss();
            Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Posts the stored pin and number as KEY_PIN and KEY_NUMBER. On a "success" of 1 it reads five
     * strings from the response and shows them in a status dialog. Any other "success" value is
     * passed to AppConfig.handleHttpError.
     */
    private void checkEpin() {
        progressDialog.show();
        String apiUrl = AppConfig.getServerUrl() + "/checkEreq";
        Map<String, String> params = new HashMap<>();
        params.put("KEY_PIN", pin);
        params.put("KEY_NUMBER", number);

        ApiClient.getInstance(activity).postRequest(apiUrl, params, response -> {
            progressDialog.dismiss();

            try {
                JSONObject obj = new JSONObject(response);
                int stat = obj.getInt("success");
                if (stat == 1) {

                    String recNumberResp = obj.getString("receiver");
                    String recTidResp = obj.getString("trxid");
                    String recAmountResp = obj.getString("amount");
                    // The request's status code comes back under the "error" key.
                    String recStatusResp = obj.getString("error");
                    String reqTimeResp = obj.getString("req_time");

                    final Dialog dialog = new Dialog(EPinView.this.activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_epin_ststus);
                    dialog.setCancelable(false);
                    dialog.show();


                    TextView numberText = (TextView) dialog.findViewById(R.id.tv_number);
                    TextView amountText = (TextView) dialog.findViewById(R.id.tv_amount);
                    TextView statusText = (TextView) dialog.findViewById(R.id.tv_status);
                    TextView reqTimeText = (TextView) dialog.findViewById(R.id.tv_req_time);
                    TextView receiverTidText = (TextView) dialog.findViewById(R.id.tv_tid);
                    Button closeBtn = (Button) dialog.findViewById(R.id.btn_close);

                    numberText.setText(recNumberResp);
                    amountText.setText(recAmountResp);
                    reqTimeText.setText(reqTimeResp);
                    receiverTidText.setText(recTidResp);

                    // The raw code is shown first, so a code outside 0 to 5 is displayed exactly
                    // as received.
                    statusText.setText(recStatusResp);


                    // Codes 0 to 5 each replace the raw code with a label and colour, for example
                    // "4" becomes "Complete" in completed_color. Codes 2 and 5 share failed_color.
                    // The checks are separate ifs, but a code matches at most one.
                    if (recStatusResp.equals("0")) {
                        statusText.setText("Pending");
                        statusText.setTextColor(androidx.core.content.ContextCompat.getColor(EPinView.this.activity, R.color.pending_color));
                    }
                    if (recStatusResp.equals("1")) {
                        statusText.setText("Process");
                        statusText.setTextColor(androidx.core.content.ContextCompat.getColor(EPinView.this.activity, R.color.processed_color));
                    }
                    if (recStatusResp.equals("2")) {
                        statusText.setText("Failed");
                        statusText.setTextColor(androidx.core.content.ContextCompat.getColor(EPinView.this.activity, R.color.failed_color));
                    }
                    if (recStatusResp.equals("3")) {
                        statusText.setText("Cancel");
                        statusText.setTextColor(androidx.core.content.ContextCompat.getColor(EPinView.this.activity, R.color.canceled_color));
                    }

                    if (recStatusResp.equals("4")) {
                        statusText.setText("Complete");
                        statusText.setTextColor(androidx.core.content.ContextCompat.getColor(EPinView.this.activity, R.color.completed_color));
                    }

                    if (recStatusResp.equals("5")) {
                        statusText.setText("Cancelled");
                        statusText.setTextColor(androidx.core.content.ContextCompat.getColor(EPinView.this.activity, R.color.failed_color));
                    }

                    // The dialog is not cancelable, so this button is the only way to close it.
                    closeBtn.setOnClickListener(new DismissClickListener(EPinView.this, dialog));

                } else {
                    // Unlike loadEpinTypes, a "success" of 0 is not special-cased here and goes to
                    // the error handler too.
                    AppConfig.handleHttpError(stat, obj.getString("error"));
                }
            } catch (Exception ignored) {
                Toast.makeText(activity, "Server Response Error..", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
        });
    }

}
