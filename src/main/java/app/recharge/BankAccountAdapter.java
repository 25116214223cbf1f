/*
 * Binds BankAccount entries into RecyclerView rows. onCreateViewHolder inflates the account row,
 * and the holder finds its four text views once; bindAccount then copies the account's fields into
 * them on each bind.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

/**
 * Shows bank accounts, each with its number, name, charge and short name plus bank name.
 */
public class BankAccountAdapter extends RecyclerView.Adapter {

    /**
     * The empty list is replaced by the constructor's argument, which may be null; getItemCount
     * then reports 0.
     */
    private ArrayList items                         = new ArrayList();

    public BankAccountAdapter(Context context, ArrayList items) {
        this.items            = items;
    }

    @Override
    public int getItemCount() {
        if(items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast works because onCreateViewHolder always returns a BankAccountViewHolder.
        bindAccount((BankAccountViewHolder) viewHolder, position);
    }

    public void bindAccount(BankAccountViewHolder holder, int position) {

        // Every element must be a BankAccount; any other type throws ClassCastException here.
        BankAccount data             = (BankAccount) items.get(position);
        String name                  = data.getName();
        String accno                 = data.getAccountNumber();
        String charge                = data.getCharge();
        String shortName             = data.getShortName();
        String bank_name             = data.getBankName();

        holder.accountNumberView    .setText(accno);

        holder.accountNameView     .setText(name);
        // The charge is prefixed as given, e.g. "15" shows "Charge: 15"; a null charge shows
        // "Charge: null".
        holder.chargeView          .setText("Charge: " + charge);
        // The short name and bank name go on two lines of one text view.
        holder.bankNameView        .setText(shortName + "\n" + bank_name);
    }

    @Override
    public BankAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_acc_info, parent, false);
        return new BankAccountViewHolder(itemView);
    }

    /**
     * Not static, so each holder keeps a reference to its adapter, although it uses none of the
     * adapter's state.
     */
    public class BankAccountViewHolder extends RecyclerView.ViewHolder {
        public TextView accountNumberView;
        public TextView accountNameView;
        public TextView chargeView;
        public TextView bankNameView;

        public BankAccountViewHolder(View itemView) {
            super(itemView);

            accountNumberView   = itemView.findViewById(R.id.tv_acc_number);
            accountNameView     = itemView.findViewById(R.id.tv_acc_name);
            bankNameView        = itemView.findViewById(R.id.tv_bank_name);
            chargeView          = itemView.findViewById(R.id.tv_acc_charge);
        }
    }
}
