/*
 * Shows the message thread of one complaint, chosen by the KEY_complainId intent extra, and lets
 * the user post a reply to it. onCreate reads the brand, user level and lock flag from the MyPref
 * preferences, builds the toolbar and two tabs, then calls loadComplain. loadComplain posts an
 * encrypted request to /complainView and fills the list through addMessage. A reply goes through
 * sendReply to /complainReplay; on success the activity starts a new copy of itself with the same
 * complaint id and finishes, so the thread is reloaded from the server rather than appended
 * locally. Both requests share the encryptedData field and the one progress dialog.
 */
package fendaRia.v725.tisyaplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.AesCrypto;
import app.recharge.ApiClient;
import app.recharge.AppConfig;
import app.recharge.ChatMessage;
import app.recharge.ChatMessageAdapter;
import app.recharge.HistoryMenu;

public class ChatActivity extends AppCompatActivity {

	ChatMessageAdapter adapter;
	ListView messagesListView;
	EditText messageEdit;
	ImageButton sendButton;
	/**
	 * Raw list of ChatMessage objects parsed from the server; loadComplain fills it and then
	 * copies the entries one by one into the adapter.
	 */
	ArrayList items;

	/**
	 * Parallel arrays sized to the server's data array, so entry i of each holds one field of
	 * message i.
	 */
	private String[] senders;
	private String[] times;
	private String[] messages;
	private String[] positions;

	Toolbar toolbar;
	private DeviceHelper deviceHelper;
	private ProgressDialog progressDialog;
	private AesCrypto cipher;

	/**
	 * 1 shows the secure icon in the toolbar; any other value, including the default 0 when the
	 * key is absent, shows the no-security icon.
	 */
	int lock;

	private String brand, userName, encryptedData, complainId, title, messageText;
	private int userLevel;

	private final String emptyValue1 = "", emptyValue2 = "";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_view);

		deviceHelper = new DeviceHelper(getApplicationContext());
		cipher = new AesCrypto(getApplicationContext());

		// ...Progress Bar...	
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading.....");
		progressDialog.setCancelable(false);

		// ...tabbed activity...
		TabHost myTabHost = findViewById(R.id.tabHost);
		myTabHost.setup();
		TabHost.TabSpec tab1 = myTabHost.newTabSpec("View Complain");
		tab1.setContent(R.id.tab1);
		tab1.setIndicator("View Complain");
		myTabHost.addTab(tab1);
		TabHost.TabSpec tab2 = myTabHost.newTabSpec("Reports");
		tab2.setContent(R.id.tab2);
		tab2.setIndicator("Reports");
		myTabHost.addTab(tab2);

		// Missing keys give null for brand and userName and 0 for the level and lock.
		SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		brand = sharedPreferences.getString("KEY_brand", null);
		userName = sharedPreferences.getString("KEY_userName", null);			
		userLevel = sharedPreferences.getInt("KEY_type", 0);
		lock = sharedPreferences.getInt("KEY_lock", 0);

		// Sent as COMPLAINID in both requests, and sendReply passes it on to the reloaded
		// activity.
		complainId = getIntent().getStringExtra("KEY_complainId");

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
				Intent i = new Intent(ChatActivity.this, ActivitySecond.class);
				// NEW_TASK together with CLEAR_TASK clears the back stack, so Back from the home
				// screen does not return to this thread.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);				
			}
		});

		new HistoryMenu(this, AppConfig.getToken());
		
		items = new ArrayList<>();
		messagesListView = findViewById(R.id.messagesContainer);
		messageEdit = findViewById(R.id.messageEdit);
		sendButton = findViewById(R.id.chatSendButton);

		// The request is asynchronous, so the list is filled later, in the response callback.
		loadComplain();

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Kept in a field because sendReply reads the text from there rather than taking a
				// parameter.
				messageText = messageEdit.getText().toString();
				if (TextUtils.isEmpty(messageText)) {
					return;
				}
				// Hidden so a second tap cannot send the same reply twice; it comes back when the
				// answer (or a network error) closes the progress dialog, or when the reply cannot
				// be encrypted.
				sendButton.setVisibility(View.INVISIBLE);
				progressDialog.setOnDismissListener(dialog -> sendButton.setVisibility(View.VISIBLE));
				sendReply();
			}
		});
	}

	private void loadComplain() {
		
		// The map's toString text, of the form {KEY=value, ...} with unspecified key order, is
		// what gets encrypted, so the server receives that text rather than JSON; if encryption
		// throws, the method returns before the dialog is shown and the list stays empty.
		Map<String, String> params = new HashMap<>();
		// The server is sent AppConfig's user name under the username key, not the stored userName.
		params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
		params.put("KEY_USERLEVEL", String.valueOf(userLevel));
		params.put("COMPLAINID", complainId);
		try {
			encryptedData = AesCrypto.encrypt(params.toString());
		} catch (Exception e) {
			return;
		}
		
		progressDialog.show();
		// The endpoint path starts with whatever AppConfig.getServerUrl returns.
		String url = AppConfig.getServerUrl() + "/complainView";
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("KEY_DATA", encryptedData);
		
		ApiClient.getInstance(this).postRequest(url, postParams, response -> {
			// Dismissed before parsing so the dialog closes even when decryption or JSON parsing
			// throws; such exceptions are caught below and ignored, leaving the screen as it was.
			progressDialog.dismiss();
			try {
				String decryptedData = AesCrypto.decrypt(response);
				JSONObject jObj = new JSONObject(decryptedData);
				int success = jObj.getInt("success");
				// Any success value other than 1 is passed with the server's error text to
				// AppConfig.handleHttpError.
				if (success == 1) {
					JSONObject complainJson = jObj.getJSONObject("complain");
					title =  complainJson.getString("title");
					
					JSONArray arr = complainJson.getJSONArray("data");
					if (!arr.equals(null)) {
						senders = new String[arr.length()];
						times = new String[arr.length()];
						messages = new String[arr.length()];
						positions = new String[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							JSONObject objcomp = arr.getJSONObject(i);							
							senders[i] = objcomp.getString("sender");
							times[i] = objcomp.getString("time");
							messages[i] = objcomp.getString("msg");
							positions[i] = objcomp.getString("position");
							// Each data entry must carry sender, time, msg and position strings; a
							// missing key throws out of the loop, and because the adapter is only
							// set after the loop, nothing from that response reaches the screen.
							items.add(new ChatMessage(senders[i], times[i], messages[i],
									positions[i]));
						}
						// The adapter starts empty and each parsed message goes in through
						// addMessage, which notifies and scrolls after every entry.
						adapter = new ChatMessageAdapter(ChatActivity.this, new ArrayList<ChatMessage>());
						messagesListView.setAdapter(adapter);

						for (int i = 0; i < items.size(); i++) {
							ChatMessage message = (ChatMessage) items.get(i);
							addMessage(message);
						}
					}
				} else {
					AppConfig.handleHttpError(success, jObj.getString("error"));
				}
			} catch (Exception e) {
			}
		}, error -> {
				progressDialog.dismiss();
				Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
		});
	}

	/**
	 * adapter only exists after a successful loadComplain response, so calling this earlier would
	 * dereference null.
	 */
	public void addMessage(ChatMessage message) {
		adapter.addMessage(message);
		adapter.notifyDataSetChanged();
		scrollToBottom();
	}

	private void sendReply() {

		Map<String, String> params = new HashMap<>();
		params.put("KEY_USERNAME", String.valueOf(AppConfig.getUserName()));
		params.put("KEY_USERLEVEL", String.valueOf(userLevel));
		params.put("COMPLAINID", complainId);
		params.put("MESSAGE", messageText);
		try {
			encryptedData = AesCrypto.encrypt(params.toString());
		} catch (Exception e) {
			sendButton.setVisibility(View.VISIBLE);
			return;
		}
		
		progressDialog.show();
		String url = AppConfig.getServerUrl() + "/complainReplay";
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("KEY_DATA", encryptedData);
		
		ApiClient.getInstance(this).postRequest(url, postParams, response -> {
			progressDialog.dismiss();
			try {
				String decryptedData = AesCrypto.decrypt(response);
				JSONObject jObj = new JSONObject(decryptedData);
				int success = jObj.getInt("success");
				if (success == 1) {
					// Restarting with the same extra and no animation reloads the thread with the
					// new reply; finish removes the old copy from the back stack.
					Intent intent = new Intent(ChatActivity.this, ChatActivity.class);
					intent.putExtra("KEY_complainId", complainId);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
				} else {
					AppConfig.handleHttpError(success, jObj.getString("error"));
				}
			} catch (Exception e) {
			}
		}, error -> {
			progressDialog.dismiss();
			Toast.makeText(ChatActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
		});
	}

	private void scrollToBottom() {
		// Selects the last row at index count minus 1; with five messages that is row 4.
		messagesListView.setSelection(messagesListView.getCount() - 1);
	}
}
