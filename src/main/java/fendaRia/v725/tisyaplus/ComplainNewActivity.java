/*
 * Collects a subject and complaint text from the user and posts them as a new complaint.
 * InputWatcher validates both fields on every edit, and submitComplain checks them again; a blank
 * or whitespace-only field shows an error on its layout and takes focus. submitComplain calls
 * submitToServer only when both checks pass and the network is available. Before that call it
 * copies the field texts into the subject and message fields, which submitToServer reads. A
 * successful reply shows the server's message and replaces this screen with ComplainActivity.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;

public class ComplainNewActivity extends AppCompatActivity {

	private int userId;
	private String brand, userName, encryptedData;
	int lock;

	private int userLevel;	

	private DeviceHelper deviceHelper;
	private ProgressDialog progressDialog;
	private AesCrypto cipher;

	private Toolbar toolbar;

	// ...Interface...
	private TextInputLayout subjectLayout, complainLayout;
	private EditText subjectEdit, complainEdit;
	private Button sendButton;
	/**
	 * Snapshots of the two inputs taken in submitComplain; submitToServer reads these rather than
	 * the EditTexts.
	 */
	String subject, message;

	private final String emptyValue1 = "", emptyValue2 = "";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_new);

		// ...Progress Bar...
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);

		deviceHelper = new DeviceHelper(getApplicationContext());
		cipher = new AesCrypto(getApplicationContext());

		// ...tabbed activity...
		TabHost myTabHost = findViewById(R.id.tabHost);
		myTabHost.setup();

		TabHost.TabSpec tab4 = myTabHost.newTabSpec("New Complain");
		tab4.setContent(R.id.tab1);
		tab4.setIndicator("New Complain");
		myTabHost.addTab(tab4);		
		TabHost.TabSpec tab5 = myTabHost.newTabSpec("Reports");
		tab5.setContent(R.id.tab2);
		tab5.setIndicator("Reports");
		myTabHost.addTab(tab5);
		
		SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// userId and userName are read but the request sends AppConfig's user name.
		userId = sharedPreferences.getInt("KEY_id", 0);
		userName = sharedPreferences.getString("KEY_userName", null);
		userLevel = sharedPreferences.getInt("KEY_type", 0);		
		brand = sharedPreferences.getString("KEY_brand", null);
		lock = sharedPreferences.getInt("KEY_lock", 0);

		toolbar = findViewById(R.id.tool_bar);
		toolbar.setTitle(brand);
		setSupportActionBar(toolbar);

		ImageView lockStatus = toolbar.findViewById(R.id.image_view_secure);
		if (lock == 1)
			lockStatus.setImageResource(R.drawable.secure);
		else
			lockStatus.setImageResource(R.drawable.no_security);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ComplainNewActivity.this, ActivitySecond.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);				
			}
		});

		new HistoryMenu(this, AppConfig.getToken());
		
		subjectLayout = findViewById(R.id.input_layout_subject);
		complainLayout = findViewById(R.id.input_layout_complain);
		subjectEdit = findViewById(R.id.input_subject);
		complainEdit = findViewById(R.id.input_complain);
		sendButton = findViewById(R.id.btn_sendCoplain);

		subjectEdit.addTextChangedListener(new InputWatcher(subjectEdit));
		complainEdit.addTextChangedListener(new InputWatcher(complainEdit));

		complainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the complaint keyboard acts like tapping the send button and consumes
				// the event; other actions return false and fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendButton.performClick(); 
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * The View parameter matches the signature Android uses for click handlers named in layout
	 * XML; finishing closes the form without sending.
	 */
	public void cancelComplain(View v) {
		finish();
	}

	/**
	 * The subject is checked first and returns on failure, so each tap shows at most one error and
	 * moves focus once; with an empty subject, the complaint field is not checked.
	 */
	public void submitComplain(View v) {
		if (!validateSubject()) {
			return;
		}

		if (!validateComplain()) {
			return;
		}
		
		// Without a network connection nothing is sent and no message is shown.
		if (deviceHelper.isNetworkAvailable()) {
			subject = subjectEdit.getText().toString();
			message = complainEdit.getText().toString();
			
			submitToServer();
		}
	}

	private void submitToServer() {
		// The map's {KEY=value, ...} text is encrypted and sent as KEY_DATA; if encryption throws,
		// the method returns before the dialog appears.
		Map<String, String> params = new HashMap<>();
		params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
		params.put("KEY_USERLEVEL", String.valueOf(userLevel));		
		params.put("SUBJECT", subject);
		params.put("MESSAGE", message);
		try {
			encryptedData = AesCrypto.encrypt(params.toString());
		} catch (Exception e) {
			return;
		}
		
		progressDialog.show();
		String url = AppConfig.getServerUrl() + "/complainNew";
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("KEY_DATA", encryptedData);
		
		ApiClient.getInstance(this).postRequest(url, postParams, response -> {
			// Dismissed before parsing; decryption or JSON errors are caught below and ignored, so
			// the form stays open with its text.
			progressDialog.dismiss();
			try {
				String decryptedData = AesCrypto.decrypt(response);
				JSONObject jObj = new JSONObject(decryptedData);
				int success = jObj.getInt("success");
				if (success == 1) {
					String serverMessage = jObj.getString("message");
					Toast.makeText(getApplicationContext(), serverMessage,
							Toast.LENGTH_SHORT).show();
					// Opens a new complaint list and finishes the form, so Back does not return to
					// the submitted form.
					Intent intent = new Intent(ComplainNewActivity.this, ComplainActivity.class);
					startActivity(intent);
					finish();
				} else {
					AppConfig.handleHttpError(success, jObj.getString("error"));
				}
			} catch (Exception e) {
			}
		}, error -> {
			progressDialog.dismiss();
			Toast.makeText(ComplainNewActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
		});
	}

	private boolean validateSubject() {
		// trim makes a field holding only spaces count as empty, so "   " fails and shows the
		// error.
		if (subjectEdit.getText().toString().trim().isEmpty()) {
			subjectLayout.setError("Enter Subject");
			focusView(subjectEdit);
			return false;
		} else {
			// Turning error mode off clears an earlier message once the field has text again.
			subjectLayout.setErrorEnabled(false);
		}
		return true;
	}

	private boolean validateComplain() {
		if (complainEdit.getText().toString().trim().isEmpty()) {
			complainLayout.setError("Write your Complain");
			focusView(complainEdit);
			return false;
		} else {
			complainLayout.setErrorEnabled(false);
		}
		return true;
	}

	/**
	 * Ties each EditText to its validator by view id, so errors appear and clear as the user
	 * types; only afterTextChanged does any work.
	 */
	private class InputWatcher implements TextWatcher {

		private final View view;

		private InputWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Ids other than the two inputs fall through the switch without a check.
			switch (view.getId()) {
			case R.id.input_subject:
				validateSubject();
				break;
			case R.id.input_complain:
				validateComplain();
				break;				
			}
		}
	}

	private void focusView(View view) {
		// The soft keyboard is forced visible only when the view actually took focus.
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
