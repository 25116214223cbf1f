/*
 * Backs a RecyclerView of reseller rows with endless scrolling: a scroll listener fires
 * loadMoreListener when the last visible row is within five of the end, and a null list entry is
 * drawn as a spinner row. Tapping a row opens a menu that starts other screens with the reseller's
 * id and name, or shows a details dialog fetched from the server, or runs the add-payment flow.
 * That flow goes from an entry dialog to a PIN confirmation dialog to sendAddPayment, passing
 * values through adapter fields rather than parameters, so each step needs the one before it. Each
 * request puts a map's toString through AesCrypto.encrypt, posts it as KEY_DATA, and decrypts the
 * reply into JSON.
 */
package app.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import fendaRia.v725.tisyaplus.DeviceHelper;
import fendaRia.v725.tisyaplus.R;
import fendaRia.v725.tisyaplus.Reseller_Edit_Activity;
import fendaRia.v725.tisyaplus.history_payment_RSR_Activity;
import fendaRia.v725.tisyaplus.reseller_RateEdit_Activity;
import fendaRia.v725.tisyaplus.reseller_list_Activity;

public class ResellerAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Entries are ResellerItem rows, or null for a loading placeholder. The constructor replaces
     * this list with the caller's own list by reference.
     */
    private ArrayList items = new ArrayList();

    /**
     * Shared by every row: a row click writes the reseller fields and the dialogs write the
     * payment fields, and later steps read them. Because they live on the adapter, not the holder,
     * the most recently tapped row's values are the ones used.
     */
    private String encryptedData, paymentType, resellerId, resellerName, balance, amount, description, userPin;
    private int rowNumber, lastVisibleItem, totalItemCount;

    /**
     * Set when load-more fires and cleared only by resetLoading, so the callback runs at most once
     * per loading round.
     */
    private boolean loading;


    /**
     * View types: typeItem for a ResellerItem entry, typeProgress for a null entry.
     */
    private final int typeItem = 1, typeProgress = 0;
    /**
     * Rows from the end that trigger load-more. For example, with 20 items and last visible
     * position 15, 20 <= 15 + 5, so it fires.
     */
    private final int threshold = 5;

    private ActionCallback loadMoreListener;



    private final String blank = "",blankText = "";

    /**
     * Must be called once new rows have been added or the load has ended. Otherwise the scroll
     * listener stays blocked and never asks for more.
     */
    public void resetLoading() {
        loading = false;

    }

    public void setLoadMoreListener(ActionCallback actionCallback) {
        loadMoreListener = actionCallback;

    }



    /**
     * The scroll listener is attached only if the RecyclerView already has a LinearLayoutManager
     * (or a subclass) when this runs. With any other or no layout manager, load-more never fires.
     */
    public ResellerAdapter(Context context, ArrayList dataSet, RecyclerView recyclerView) {

        this.context = context;
        items = dataSet;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Checked on every scroll event in either direction. The loading flag stops
                    // repeat calls while the same end region stays visible.
                    if (!loading && (totalItemCount <= (lastVisibleItem + threshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onAction();
                        }
                        // The flag is set even when no listener is registered, so a listener set
                        // later waits for resetLoading.
                        loading = true;
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, so the list is non-null here.
        return items.get(position) != null ? typeItem : typeProgress;
    }

    /**
     * Inner, non-static class, because its handlers read and write the adapter's context and
     * shared fields.
     */
    public class ResellerViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView userImage;
        public TextView userName, balanceText, mobileText, emailText;
        /**
         * Assigned in onBindViewHolder. The click handler reads it, so it always refers to the
         * item this holder last showed.
         */
        public ResellerItem resellerItem;

       public ResellerViewHolder(View itemView) {
            super(itemView);


            container = (LinearLayout) itemView.findViewById(R.id.ll_rs);
            userImage = (ImageView) itemView.findViewById(R.id.image_user);
            userName = (TextView) itemView.findViewById(R.id.tv_user);
            balanceText = (TextView) itemView.findViewById(R.id.tv_rsbalance);
            mobileText = (TextView) itemView.findViewById(R.id.tv_mobile);
            emailText = (TextView) itemView.findViewById(R.id.tv_email);


            // Copies the tapped row's id, name and balance into the adapter fields before any
            // option runs. Every option below reads them from there.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    reseller_list_Activity rsList = new reseller_list_Activity();

                    resellerId = resellerItem.getId();
                    resellerName = resellerItem.getName();
                    balance = resellerItem.getBalance();

                    // The position of each label is the which value tested in the click handler,
                    // so reordering this array changes which action runs.
                    final String[] listOptions = {"Add Payment", "Payment History", "Edit Reseller", "View/Edit Rates", "View Details"};

                    final SharedPreferences sharedPref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("User: " + resellerName);
                    builder.setItems(listOptions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {

                                final Dialog addPaymentDialog = new Dialog(context);
                                addPaymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                addPaymentDialog.setContentView(R.layout.dialog_add_payment);

                                Window window = addPaymentDialog.getWindow();
                                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                                // Not cancelable, so back or an outside tap does not close it;
                                // only the Submit and Cancel buttons do.
                                addPaymentDialog.setCancelable(false);

                                addPaymentDialog.show();

                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                                lp.copyFrom(window.getAttributes());
                                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(lp);


                                final TextView userNameText = (TextView) addPaymentDialog.findViewById(R.id.tv_userName);
                                final EditText amountEdt = (EditText) addPaymentDialog.findViewById(R.id.et_amount);
                                final EditText descriptionEdt = (EditText) addPaymentDialog.findViewById(R.id.et_des);
                                final RadioGroup paymentRadioGroup = (RadioGroup) addPaymentDialog.findViewById(R.id.radioGroupPayType);
                                final RadioButton payRadioButton = (RadioButton) addPaymentDialog.findViewById(R.id.radioPay);
                                final RadioButton returnRadioButton = (RadioButton) addPaymentDialog.findViewById(R.id.radioReturn);
                                final Button submitButton = (Button) addPaymentDialog.findViewById(R.id.btn_sumbit);
                                final Button cancelButton = (Button) addPaymentDialog.findViewById(R.id.btn_cancel);

                                // Signed decimal input: digits, a leading minus and one decimal
                                // point, such as "-12.5".
                                amountEdt.setKeyListener(DigitsKeyListener.getInstance(true, true));

                                userNameText.setText(resellerName);

                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {

                                        // With no button checked this is -1, which findViewById
                                        // does not match. indexOfChild then returns -1 and the
                                        // type becomes "0".
                                        int selectedRadioButtonID = paymentRadioGroup.getCheckedRadioButtonId();

                                        // get selected radio button from radioGroup
                                        View selectedButton = paymentRadioGroup.findViewById(selectedRadioButtonID);

                                        // payment type is the 1-based position of the selected button
                                        String paymentTypeString = String.valueOf(paymentRadioGroup.indexOfChild(selectedButton) + 1);

                                        // Only a blank amount is rejected; otherwise the text goes
                                        // on unparsed, as typed.
                                        if (amountEdt.getText().toString().trim().isEmpty()) {
                                            Toast.makeText(context, "Enter Amount.", Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        // Kept in adapter fields for showPaymentConfirmation to
                                        // display and sendAddPayment to send. For example, the
                                        // second radio button gives "2".
                                        paymentType = paymentTypeString;
                                        amount = amountEdt.getText().toString();
                                        description = descriptionEdt.getText().toString();

                                        // The entry dialog closes before the confirmation opens,
                                        // so only one payment dialog is on screen.
                                        addPaymentDialog.dismiss();
                                        showPaymentConfirmation();

                                    }
                                });

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {

                                        addPaymentDialog.dismiss();

                                    }
                                });

                            }

                            // Opens the history screen with a payment type of "1".
                            if (which == 1) {

                                Intent historyPayment = new Intent(context, history_payment_RSR_Activity.class);

                                historyPayment.putExtra("KEY_rsId", resellerId);
                                historyPayment.putExtra("KEY_rsName", resellerName);
                                historyPayment.putExtra("KEY_payment_type", "1");

                                context.startActivity(historyPayment);

                            }
                            if (which == 2) {

                                Intent editReseller = new Intent(context, Reseller_Edit_Activity.class);

                                editReseller.putExtra("KEY_rsId", resellerId);
                                editReseller.putExtra("KEY_rsName", resellerName);

                                context.startActivity(editReseller);


                            }

                            if (which == 3) {

                                Intent rateActivity = new Intent(context, reseller_RateEdit_Activity.class);

                                rateActivity.putExtra("KEY_rsId", resellerId);
                                rateActivity.putExtra("KEY_rsName", resellerName);

                                context.startActivity(rateActivity);

                            }

                            // Checks connectivity first; without a network, only a toast is shown
                            // and no request is made.
                            if (which == 4) {

                                if (DeviceHelper.isNetworkAvailable()) {

                                    fetchResellerDetails();

                                } else {

                                    Toast.makeText(context, "No Internet Connection.", Toast.LENGTH_LONG).show();

                                }

                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            });

        }

        /**
         * Precondition: the reseller fields and amount, paymentType, description and userPin must
         * already be set by the two dialogs. They are packed into one map whose toString, in
         * HashMap's "{KEY=value, ...}" form, is encrypted and sent.
         */
        private void sendAddPayment() {

            final Map<String, String> paramMap = new HashMap<>();

            paramMap.put("RSID", resellerId);
            paramMap.put("RSUSERNAME", resellerName);
            paramMap.put("AMOUNT", amount);
            paramMap.put("TYPE", String.valueOf(paymentType));
            paramMap.put("DESC", description);
            paramMap.put("KEY_USERPIN", userPin);

            try {

                // If encryption fails, the method returns quietly: no request and no message.
                encryptedData = AesCrypto.encrypt(paramMap.toString());

            } catch (Exception e) {

                return;

            }

            final String addPaymentUrl = AppConfig.getServerUrl() + "/addPayment";

            Map<String, String> params = new HashMap<>();
            params.put("KEY_DATA", encryptedData);

            ApiClient.getInstance(context).postRequest(addPaymentUrl, params, response -> {

                try {

                    // Decryption or JSON errors land in the catch and show a generic toast.
                    String decryptedString = AesCrypto.decrypt(response);

                    JSONObject jsonObj = new JSONObject(decryptedString);

                    System.out.println("Add Payments response jsonObject ======>>>>>>> " + jsonObj);

                    int success = jsonObj.getInt("success");
                    // A success value of 1 means the payment went through. Any other value goes,
                    // with the server's message, to AppConfig.handleHttpError.
                    if (success == 1) {
                        // Even on success, the text to show is read from the "error" key.
                        String error = jsonObj.getString("error");
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        // After success the list screen is started again and the current one
                        // finished, so context must be an Activity. Otherwise the cast throws
                        // after the new screen has started, and the catch shows the error toast.
                        Intent nextPage = new Intent(context, reseller_list_Activity.class);
                        context.startActivity(nextPage);
                        ((Activity) context).finish();

                    } else {

                        String message = jsonObj.getString("error");
                        AppConfig.handleHttpError(success, message);

                    }

                } catch (Exception e) {

                    Toast.makeText(context, "Server Response Error..", Toast.LENGTH_SHORT).show();

                }
            }, error -> Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show());

        }

        /**
         * Needs only resellerId and resellerName from the shared fields. The reply fills a details
         * dialog that is built only after every field has parsed.
         */
        private void fetchResellerDetails() {

            final Map<String, String> para = new HashMap<>();

            para.put("RSID", resellerId);
            para.put("RSUSERNAME", resellerName);

            try {

                // Overwrites the shared encryptedData field, which sendAddPayment also writes.
                encryptedData = AesCrypto.encrypt(para.toString());

            } catch (Exception e) {

                return;

            }

            final String rsDetailsUrl = AppConfig.getServerUrl() + "/rsDetails";

            Map<String, String> params = new HashMap<>();
            params.put("KEY_DATA", encryptedData);

            System.out.println("sendRequestForRsDetails url =====>>>>> " + rsDetailsUrl);
            System.out.println("sendRequestForRsDetails base64Param =====>>>>> " + encryptedData);
            System.out.println("sendRequestForRsDetails para =====>>>>> " + para.toString());

            ApiClient.getInstance(context).postRequest(rsDetailsUrl, params, response -> {

                try {

                    String decryptedString = AesCrypto.decrypt(response);

                    JSONObject jsonObj = new JSONObject(decryptedString);

                    // Every key read below is required. If any is absent, getString or getInt
                    // throws, the catch shows a server error toast, and no dialog is shown.
                    int success = jsonObj.getInt("success");

                    if (success == 1) {

                        JSONObject details_object = jsonObj.getJSONObject("details");

                        String username = details_object.getString("username");
                        String user_type = details_object.getString("user_type");
                        String balance = details_object.getString("balance");
                        // The numeric flags below are mapped to labels and colours further down.
                        int status = details_object.getInt("status");
                        String fullname = details_object.getString("fullname");
                        String mobile = details_object.getString("mobile");
                        String email = details_object.getString("email");
                        String creationdate = details_object.getString("creationdate");
                        String last_login = details_object.getString("last_login");
                        String pass_expire = details_object.getString("pass_expire");
                        String pin_expire = details_object.getString("pin_expire");
                        int api_enable = details_object.getInt("api_enable");
                        int lock_status = details_object.getInt("lock");

                        final Dialog detailsDialog = new Dialog(context);
                        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        detailsDialog.setContentView(R.layout.dialog_reseller_details);

                        Window window = detailsDialog.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                        detailsDialog.setCancelable(false);

                        detailsDialog.show();

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                        lp.copyFrom(window.getAttributes());
                        //This makes the dialog take up the full width
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        // After showing, the height is changed to wrap content, so the dialog
                        // stays full width but only as tall as its content.
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);

                        final TextView usernameText = (TextView) detailsDialog.findViewById(R.id.tv_username);
                        final TextView balanceText = (TextView) detailsDialog.findViewById(R.id.tv_balance);
                        final TextView statusText = (TextView) detailsDialog.findViewById(R.id.tv_ststus);
                        final TextView fullnameText = (TextView) detailsDialog.findViewById(R.id.tv_full_name);
                        final TextView mobileText = (TextView) detailsDialog.findViewById(R.id.tv_mobile);
                        final TextView emailText = (TextView) detailsDialog.findViewById(R.id.tv_email);
                        final TextView creationText = (TextView) detailsDialog.findViewById(R.id.tv_create_date);
                        final TextView lastloginText = (TextView) detailsDialog.findViewById(R.id.tv_last_login);
                        final TextView passExpireText = (TextView) detailsDialog.findViewById(R.id.tv_pass_ex);
                        final TextView pinExpireText = (TextView) detailsDialog.findViewById(R.id.tv_pin_ex);
                        final TextView APIText = (TextView) detailsDialog.findViewById(R.id.tv_api_enable);
                        final TextView lockText = (TextView) detailsDialog.findViewById(R.id.tv_lock_status);
                        final Button okayButton = (Button) detailsDialog.findViewById(R.id.btn_rsdetails_close);

                        usernameText.setText(username + " (" + user_type + ")");
                        balanceText.setText(balance);

                        // Status 0 shows "Inactive" and 1 shows "Active". Status 3 shows
                        // "Deleted"; any other value, such as 2, leaves the layout's default text.
                        if (status == 0) {

                            statusText.setText("Inactive");
                            statusText.setTextColor(Color.RED);

                        }
                        if (status == 1) {

                            statusText.setText("Active");
                            statusText.setTextColor(ContextCompat.getColor(context, R.color.completed_color));

                        }
                        if (status == 3) {

                            statusText.setText("Deleted");
                            statusText.setTextColor(Color.DKGRAY);

                        }

                        fullnameText.setText(fullname);
                        mobileText.setText(mobile);
                        emailText.setText(email);
                        creationText.setText(creationdate);
                        lastloginText.setText(last_login);
                        passExpireText.setText(pass_expire);
                        pinExpireText.setText(pin_expire);

                        // Only 1 counts as enabled; any other value shows "Inactive".
                        if (api_enable == 1) {

                            APIText.setText("Active");
                            APIText.setTextColor(ContextCompat.getColor(context, R.color.completed_color));

                        } else {

                            APIText.setText("Inactive");
                            APIText.setTextColor(Color.RED);

                        }

                        // A lock value of 1 shows "Locked" in the completed colour; any other
                        // value shows "Open" in red.
                        if (lock_status == 1) {

                            lockText.setText("Locked");
                            lockText.setTextColor(ContextCompat.getColor(context, R.color.completed_color));

                        } else {

                            lockText.setText("Open");
                            lockText.setTextColor(Color.RED);

                        }

                        // The dialog is not cancelable, so this button is the only way to close
                        // it.
                        okayButton.setOnClickListener(new DismissListener(ResellerViewHolder.this, detailsDialog));

                    } else {

                        String message = jsonObj.getString("error");
                        AppConfig.handleHttpError(success, message);

                    }


                } catch (Exception e) {

                    Toast.makeText(context, "Server Response Error..", Toast.LENGTH_SHORT).show();

                }
            }, error -> Toast.makeText(context, "Server Response Error: " + error.toString(), Toast.LENGTH_SHORT).show());

        }

        /**
         * Shows the values from the entry dialog and the reseller fields set by the row click. The
         * balance shown comes from the tapped row's item, not from the server.
         */
        private void showPaymentConfirmation() {

            final Dialog confirmationDialog = new Dialog(context);
            confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            confirmationDialog.setContentView(R.layout.dialog_add_payment_confirmation);

            Window window = confirmationDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            confirmationDialog.setCancelable(false);

            confirmationDialog.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);


            final TextView usernameText = (TextView) confirmationDialog.findViewById(R.id.text_reseller);
            final TextView balanceText = (TextView) confirmationDialog.findViewById(R.id.text_balance);
            final TextView paymentAmount = (TextView) confirmationDialog.findViewById(R.id.text_payment_amount);
            final TextView paymentTypeText = (TextView) confirmationDialog.findViewById(R.id.text_payment_type);
            final TextView descriptionText = (TextView) confirmationDialog.findViewById(R.id.text_desc);
            final EditText userPinEdt = (EditText) confirmationDialog.findViewById(R.id.et_confirm_pin);
            final Button okayButton = (Button) confirmationDialog.findViewById(R.id.btn_payment_confirm);
            final Button cancelButton = (Button) confirmationDialog.findViewById(R.id.btn_payment_cancel);


            // Digits only, with no sign and no decimal point.
            userPinEdt.setKeyListener(DigitsKeyListener.getInstance(false, false));
            // Runs on both gaining and losing focus. Posting defers the call until the view has
            // been laid out and focused, so the keyboard request can succeed.
            userPinEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Show soft keyboard for the EditText
                    userPinEdt.post(new Runnable() {

                        @Override
                        public void run() {

                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(userPinEdt, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });

            // Gives the PIN field focus, which fires the listener above and opens the keyboard.
            userPinEdt.requestFocus();

            usernameText.setText(resellerName);
            balanceText.setText(balance);
            paymentAmount.setText(amount);

            // Types come from the 1-based radio index, so "1" shows Payment and "2" shows Return.
            // With "0", from no selection, neither matches and the layout's text stays.
            if (paymentType.contains("1")) {

                paymentTypeText.setText("Payment");

            }
            if (paymentType.contains("2")) {

                paymentTypeText.setText("Return");

            }

            descriptionText.setText(String.valueOf(description));

            // The keyboard's Done action goes through the Confirm button's handler, so the
            // empty-PIN check still applies.
            userPinEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        okayButton.performClick();

                        return true;

                    }

                    return false;
                }
            });

            okayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (userPinEdt.getText().toString().trim().isEmpty()) {
                        Toast.makeText(context, "Enter Your PIN.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Must be stored before sendAddPayment, which reads it from the field.
                    userPin = userPinEdt.getText().toString();

                    // The request runs asynchronously; the dialog closes right away without
                    // waiting for the reply.
                    sendAddPayment();

                    confirmationDialog.dismiss();

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    confirmationDialog.dismiss();

                }
            });

        }
    }


    /**
     * Holds the spinner row drawn for a null entry while more rows load.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ResellerViewHolder) {

            // Non-null entries must be ResellerItem; typeItem rows come only from non-null
            // entries.
            ResellerItem singleReseller = (ResellerItem) items.get(position);
            String resellerId = singleReseller.getId();
            String resellerName = singleReseller.getName();
            String resellerBalance = singleReseller.getBalance();
            String resellerMobile = singleReseller.getMobile();
            String resellerEmail = singleReseller.getEmail();
            int status = singleReseller.getStatus(); //status
            // The row number is used only to alternate row shading.
            rowNumber = singleReseller.getRowNumber(); //row count


            // A status below 1 overrides the shading with one fixed colour. Otherwise rows
            // alternate by row-number parity: row 3 gets one shade and row 4 the other.
            if (status < 1) {

                ((ResellerViewHolder)holder).container.setBackgroundColor(Color.parseColor("#F7DCDC"));

            } else {

                if (rowNumber % 2 != 0) {

                    ((ResellerViewHolder)holder).container.setBackgroundColor(Color.parseColor("#E8FAEA"));

                } else {

                    ((ResellerViewHolder)holder).container.setBackgroundColor(Color.parseColor("#DCFADE"));

                }

            }

            ((ResellerViewHolder)holder).userImage.setBackgroundResource(R.drawable.background_reseller);
            ((ResellerViewHolder)holder).userImage.setImageResource(R.drawable.user);
            ((ResellerViewHolder)holder).userName.setText(resellerName);

            // "#.00" always prints two decimals and drops a leading zero below one: 12 gives
            // "12.00" and 0.5 gives ".50". The balance must parse as a double, or
            // NumberFormatException is thrown.
            DecimalFormat df = new DecimalFormat("#.00");

            ((ResellerViewHolder)holder).balanceText.setText(df.format(Double.parseDouble(resellerBalance)));

            // An empty mobile or email is shown as " Not Added "; a null one throws on isEmpty.
            if (resellerMobile.isEmpty()) {

                resellerMobile = " Not Added ";

            }
            if (resellerEmail.isEmpty()) {

                resellerEmail = " Not Added ";

            }

            ((ResellerViewHolder)holder).mobileText.setText(resellerMobile);
            ((ResellerViewHolder)holder).emailText.setText(resellerEmail);

            ((ResellerViewHolder)holder).resellerItem = singleReseller;


        } else {

            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;


        // Any view type other than typeItem gets the spinner layout.
        if (viewType == typeItem) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_resellers, parent, false);
            viewHolder = new ResellerViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }
}
