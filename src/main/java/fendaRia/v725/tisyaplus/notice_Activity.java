/*
 * An activity shows the notices stored in a local database. onCreate sets up two tabs and a
 * toolbar from stored preferences, then binds a NoticeAdapter to an empty list. A posted task
 * reads every stored notice row, gathers each column into parallel lists and arrays, builds one
 * NoticeItem per row and notifies the adapter, or shows "No Notice." when there are none. Opening
 * the screen also cancels all of the app's notifications.
 */
package fendaRia.v725.tisyaplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.recharge.AesCrypto;
import app.recharge.AppConfig;
import app.recharge.HistoryMenu;
import app.recharge.NoticeAdapter;
import app.recharge.NoticeItem;
import app.recharge.ServiceDatabaseHelper;

public class notice_Activity extends AppCompatActivity {
    private String brand;
    private NoticeAdapter noticeAdapter;
    private RecyclerView recyclerView;
    private String[] statusArray;
    private Toolbar toolbar;
    private int lockLevel;
    private DeviceHelper deviceHelper;
    private AesCrypto cryptoHelper;
    private String[] timeArray;
    private String[] messageArray;
    private ArrayList<NoticeItem> notices;
    private String[] subjectArray;
    private String[] noticeIdArray;
    private ServiceDatabaseHelper noticeDatabase;
    /**
     * These five lists gain one value per cursor row, so index i in each list refers to the same
     * notice; they are only ever appended to.
     */
    private final List times = new ArrayList();
    private final List subjects = new ArrayList();
    private final List messages = new ArrayList();
    private final List noticeIds = new ArrayList();
    private final List statuses = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notice);
        // Created before the posted task runs, because that task reads notices through it.
        this.noticeDatabase = new ServiceDatabaseHelper(this);
        this.deviceHelper = new DeviceHelper(getApplicationContext());
        this.cryptoHelper = new AesCrypto(getApplicationContext());
        TabHost tabs = (TabHost) findViewById(R.id.tabHost);
        tabs.setup();
        TabHost.TabSpec spec1 = tabs.newTabSpec("All Notice");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("All Notice");
        tabs.addTab(spec1);
        TabHost.TabSpec spec2 = tabs.newTabSpec("Reports");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator("Reports");
        tabs.addTab(spec2);
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        this.brand = sharedPreferences.getString("KEY_brand", null);
        // Only lock level 1 shows the secure icon; any other value, including the default 0, shows
        // the other icon.
        this.lockLevel = sharedPreferences.getInt("KEY_lock", 0);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.toolbar.setTitle(this.brand);
        setSupportActionBar(this.toolbar);
        ImageView imageView = (ImageView) this.toolbar.findViewById(R.id.image_view_secure);
        if (this.lockLevel == 1) {
            imageView.setImageResource(R.drawable.secure);
        } else {
            imageView.setImageResource(R.drawable.no_security);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(notice_Activity.this, ActivitySecond.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notice_Activity.this.startActivity(intent);
            }
        });
        new HistoryMenu(this, AppConfig.getToken());
        // The adapter is given this list, and the posted task fills it.
        this.notices = new ArrayList<>();
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view_all_notice);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.noticeAdapter = new NoticeAdapter(this, this.notices, this.recyclerView);
        this.recyclerView.setAdapter(this.noticeAdapter);
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Columns 1 to 5 are read as time, subject, message, notice id and status; column 0
                // is skipped.
                Cursor cursor = notice_Activity.this.noticeDatabase.getNotices();
                // With no rows, the cursor is closed, a toast appears and the list stays empty.
                if (cursor.getCount() > 0) {
                    // The cursor starts before the first row, so moveToNext visits every row once.
                    while (cursor.moveToNext()) {
                        String time = cursor.getString(1);
                        String subject = cursor.getString(2);
                        String message = cursor.getString(3);
                        String noticeId = cursor.getString(4);
                        String status = cursor.getString(5);
                        notice_Activity.this.times.add(time);
                        notice_Activity.this.subjects.add(subject);
                        notice_Activity.this.messages.add(message);
                        notice_Activity.this.noticeIds.add(noticeId);
                        notice_Activity.this.statuses.add(status);
                    }
                    // The cursor is closed on both the filled and the empty path.
                    cursor.close();
                    // Passing an array of the exact size lets toArray fill and return a String[];
                    // every value came from getString.
                    notice_Activity.this.timeArray = (String[]) notice_Activity.this.times.toArray(new String[notice_Activity.this.times.size()]);
                    notice_Activity.this.subjectArray = (String[]) notice_Activity.this.subjects.toArray(new String[notice_Activity.this.subjects.size()]);
                    notice_Activity.this.messageArray = (String[]) notice_Activity.this.messages.toArray(new String[notice_Activity.this.messages.size()]);
                    notice_Activity.this.noticeIdArray = (String[]) notice_Activity.this.noticeIds.toArray(new String[notice_Activity.this.noticeIds.size()]);
                    notice_Activity.this.statusArray = (String[]) notice_Activity.this.statuses.toArray(new String[notice_Activity.this.statuses.size()]);
                    // All five arrays have the same length, because each row added one value to
                    // each list.
                    for (int i = 0; i < notice_Activity.this.timeArray.length; i++) {
                        notice_Activity.this.notices.add(new NoticeItem(notice_Activity.this.timeArray[i], notice_Activity.this.subjectArray[i], notice_Activity.this.messageArray[i], notice_Activity.this.noticeIdArray[i], notice_Activity.this.statusArray[i]));
                    }
                    // The adapter is notified once, after all notices have been added.
                    notice_Activity.this.noticeAdapter.notifyDataSetChanged();
                    return;
                }
                cursor.close();
                Toast.makeText(notice_Activity.this.getApplicationContext(), "No Notice.", Toast.LENGTH_LONG).show();
            }
        });
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Cancels every notification this app has posted, as soon as the screen is created and
        // before the posted load runs.
        notificationManager.cancelAll();
    }
}
