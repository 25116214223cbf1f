/*
 * Loads every service row from the local ServiceDatabaseHelper into parallel arrays, shows them in
 * a horizontal list, and routes a tap to the request screen for that service's category. The
 * constructor does the work in a fixed order: read the cursor into lists, copy the lists into
 * arrays, build ServiceItems from the arrays, attach the adapter, then attach the tap handler. The
 * tap handler indexes the same arrays by adapter position, so index i names the same service in
 * every array and in the adapter.
 */
package fendaRia.v725.tisyaplus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.recharge.ServiceAdapter;
import app.recharge.ServiceDatabaseHelper;
import app.recharge.ServiceItem;

public class ServiceListView {
    public Activity activity;
    private DeviceHelper deviceHelper;
    private ServiceDatabaseHelper database;
    private String token;

    private RecyclerView recyclerView;
    private ServiceAdapter adapter;

    /**
     * Parallel per-service arrays, all the same length; they stay null when the cursor has no
     * rows.
     */
    private String[] serviceNames;
    private String[] logos;
    private Integer[] serviceIds;
    private Integer[] enabledFlags;
    private Integer[] countryIds;
    private Integer[] catIds;
    private Integer[] providerFlags;

    /**
     * Staging lists filled one row at a time and then copied into the arrays above.
     */
    private List nameList = new ArrayList();
    private List logoList = new ArrayList();
    private List idList = new ArrayList();
    private List enabledList = new ArrayList();
    private List countryIdList = new ArrayList();
    private List catIdList = new ArrayList();
    private List providerList = new ArrayList();

    public ServiceListView(Activity activity, String token) {

        this.activity = activity;
        this.token = token;
        database = new ServiceDatabaseHelper(activity);
        deviceHelper = new DeviceHelper(activity);

        // Column order read below: 0 name, 1 id, 2 enabled, 3 country id, 4 category id, 5
        // provider flag, 6 logo. Changing the query's column order silently mixes the fields
        // up.
        Cursor data = database.getAllServices();

        // With no rows the arrays stay null and a toast is shown; buildItems then yields an empty
        // list, so nothing can be tapped.
        if (data.getCount() > 0) {

            while(data.moveToNext()) {

                String servName = data.getString(0);
                String servLogo = data.getString(6);
                int servId = data.getInt(1);
                int enabled = data.getInt(2);
                int countryId = data.getInt(3);
                int catId = data.getInt(4);
                int providerFlag = data.getInt(5);

                nameList.add(servName);
                logoList.add(servLogo);
                idList.add(servId);
                enabledList.add(enabled);
                countryIdList.add(countryId);
                catIdList.add(catId);
                providerList.add(providerFlag);
            }

            serviceNames = new String[nameList.size()];
            // The raw List makes toArray return Object[] at compile time, hence the cast. The
            // array is sized to the list, so it is filled in place.
            serviceNames = (String[]) nameList.toArray(serviceNames);

            logos = new String[logoList.size()];
            logos = (String[]) logoList.toArray(logos);

            serviceIds = new Integer[idList.size()];
            serviceIds = (Integer[]) idList.toArray(serviceIds);

            enabledFlags = new Integer[enabledList.size()];
            enabledFlags = (Integer[]) enabledList.toArray(enabledFlags);

            countryIds = new Integer[countryIdList.size()];
            countryIds = (Integer[]) countryIdList.toArray(countryIds);

            catIds = new Integer[catIdList.size()];
            catIds = (Integer[]) catIdList.toArray(catIds);

            providerFlags = new Integer[providerList.size()];
            providerFlags = (Integer[]) providerList.toArray(providerFlags);

        } else {
            Toast.makeText(activity, "Service Not Available.", Toast.LENGTH_SHORT).show();
        }
        // Closed only after every value has been copied out.
        data.close();

        recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Scrolls horizontally, in normal (not reversed) order.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new ServiceAdapter(activity, buildItems());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.addOnItemTouchListener(new RecyclerTapListener(activity, new RecyclerTapListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Network is checked at tap time, not only at construction.
                if (deviceHelper.isNetworkAvailable()) {

                    // A flag of zero or less blocks the service and shows "<name> is disabled."
                    // instead.
                    if (enabledFlags[position] > 0) {

                        String servName = serviceNames[position];
                        int servId = serviceIds[position];
                        int catId = catIds[position];
                        int countryId = countryIds[position];
                        int providerFlag = providerFlags[position];

                        Intent i;

                        // The category id picks the target screen, and every branch passes the
                        // service id, the name, the category id and the country id as a string.
                        // Categories other than 1, 2, 3, 5, 6, 8 and 9 fall through and nothing
                        // opens.
                        if (catId == 1) { // SMS
                            i = new Intent(activity, req_SMS_Activity.class);
                            i.putExtra("KEY_serviceId", servId);
                            i.putExtra("KEY_serviceName", servName);
                            i.putExtra("KEY_countryId", String.valueOf(countryId));
                            i.putExtra("KEY_catId", catId);
                            activity.startActivity(i);
                        } else if (catId == 2) { // CARD

                            i = new Intent(activity, req_card_stage1_Activity.class);
                            i.putExtra("KEY_serviceId", servId);
                            i.putExtra("KEY_serviceName", servName);
                            i.putExtra("KEY_countryId", String.valueOf(countryId));
                            i.putExtra("KEY_catId", catId);
                            activity.startActivity(i);
                        } else if (catId == 5) { // RECHARGE
                            // Country id picks the recharge stage: -1 opens stage 1, any positive
                            // id opens stage 2, and 0 or any other negative value opens stage 3.
                            if (countryId == -1) {

                                i = new Intent(activity, req_recharge_stage1_Activity.class);

                            } else if (countryId > 0) {

                                i = new Intent(activity, req_recharge_stage2_Activity.class);
                            } else {
                                i = new Intent(activity, req_recharge_stage3_Activity.class);
                            }
                            i.putExtra("KEY_serviceId", servId);
                            i.putExtra("KEY_serviceName", servName);
                            i.putExtra("KEY_countryId", String.valueOf(countryId));
                            i.putExtra("KEY_catId", catId);
                            activity.startActivity(i);

                        } else if (catId == 6) {
                            // Category 6 opens the same screen as category 3 below, with empty
                            // number and amount extras in both cases.
                            i = new Intent(activity, req_MFS_Activity.class);
                            i.putExtra("KEY_serviceId", servId);
                            i.putExtra("KEY_serviceName", servName);
                            i.putExtra("KEY_countryId", String.valueOf(countryId));
                            i.putExtra("KEY_catId", catId);
                            i.putExtra("KEY_number", "");
                            i.putExtra("KEY_amount", "");
                            activity.startActivity(i);
                        } else if (catId == 3) { // MFS

                            i = new Intent(activity, req_MFS_Activity.class);
                            i.putExtra("KEY_serviceId", servId);
                            i.putExtra("KEY_serviceName", servName);
                            i.putExtra("KEY_countryId", String.valueOf(countryId));
                            i.putExtra("KEY_catId", catId);
                            i.putExtra("KEY_number", "");
                            i.putExtra("KEY_amount", "");
                            activity.startActivity(i);

                        } else if (catId == 8) { // BILL PAY

                            // A provider flag of 1 skips provider selection: it opens the final
                            // screen directly with "no" as provider id and name. Any other flag
                            // opens stage 1.
                            if (providerFlag == 1) {
                                i = new Intent(activity, req_billPay_Final_Activity.class);
                                i.putExtra("KEY_providerId", "no");
                                i.putExtra("KEY_providerName", "no");
                            } else {
                                i = new Intent(activity, req_billPay_stage1_Activity.class);
                            }
                            i.putExtra("KEY_serviceId", servId);
                            i.putExtra("KEY_serviceName", servName);
                            i.putExtra("KEY_countryId", String.valueOf(countryId));
                            i.putExtra("KEY_catId", catId);
                            activity.startActivity(i);

                        } else if (catId == 9) { // Ticket

                            // Same provider-flag rule as bill pay: 1 goes straight to the final
                            // ticket screen with "no" provider extras, anything else to stage 1.
                            if (providerFlag == 1) {
                                i = new Intent(activity, req_TKT_final_Activity.class);
                                i.putExtra("KEY_providerId", "no");
                                i.putExtra("KEY_providerName", "no");
                            } else {
                                i = new Intent(activity, req_TKT_stage1_Activity.class);
                            }
                            i.putExtra("KEY_serviceId", servId);
                            i.putExtra("KEY_serviceName", servName);
                            i.putExtra("KEY_countryId", String.valueOf(countryId));
                            i.putExtra("KEY_catId", catId);
                             activity.startActivity(i);

                        }

                    } else {
                        Toast.makeText(activity, serviceNames[position] + " is disabled.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * Builds one ServiceItem per index from the name, id, category id and logo arrays. Index i in
     * the result matches index i of every array, which the tap handler relies on.
     */
    private ArrayList buildItems() {
        ArrayList<ServiceItem> result = new ArrayList<>();

        // no services were loaded from the database
        if (serviceIds == null) {
            return result;
        }

        for (int i = 0; i < serviceIds.length; i++) {
            ServiceItem obj = new ServiceItem(serviceNames[i],
                    serviceIds[i],
                    catIds[i],
                    logos[i]);
            result.add(obj);
        }

        return result;
    }

}
