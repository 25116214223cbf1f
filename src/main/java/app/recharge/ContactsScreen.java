/*
 * Builds a contacts section on an activity whose layout is already set. It reads a brand name and
 * an address from the "MyPref" preferences, shows the brand in a text view, splits the address
 * into lines and lists each line as an ItemLabel in a vertical RecyclerView through
 * ContactAdapter. All of this runs in the constructor, so the activity's content view must already
 * hold both referenced views, or findViewById returns null and the next call fails.
 */
package app.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class ContactsScreen {


    private final TextView brandNameView;
    private final ArrayList contacts;
    private final RecyclerView contactsRecycler;
    private final ContactAdapter contactsAdapter;
    private final String[] addressLines;
    public Activity activity;
    private String address = "";
    private String brand = "";


    public ContactsScreen(Activity activity) {
        this.activity = activity;

        contacts = new ArrayList();
        SharedPreferences sp = this.activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        address = sp.getString("KEY_address", "");
        brand = sp.getString("KEY_server_brand", "");

        brandNameView = (TextView)this.activity.findViewById(R.id.tv_contact_brand_name);
        // Shows an empty brand when the preference is unset.
        brandNameView.setText(brand);

        // the stored address holds its lines joined by " /nr"
        addressLines = address.split(" /nr");
        // An address with no separator, even an empty one, still gives one element, so at least
        // one row is always listed.
        for(int i=0; i< addressLines.length;  i++) {
            contacts.add(new ItemLabel(addressLines[i]));
        }

        contactsRecycler = (RecyclerView) this.activity.findViewById(R.id.recycler_view_contacts);
        // Tells RecyclerView that changes to the adapter's contents do not change its own size, so
        // it can skip a full relayout.
        contactsRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        contactsRecycler.setLayoutManager(layoutManager);
        contactsAdapter = new ContactAdapter(contacts);
        contactsRecycler.setAdapter(contactsAdapter);
        contactsAdapter.notifyDataSetChanged();

    }




}
