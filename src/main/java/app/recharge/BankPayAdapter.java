/*
 * Shows bank payment transactions as rows with account and bank, amount and charge, submit date,
 * and a coloured status label. Each list element is a TransactionItem whose fields are formatted
 * into labelled strings on bind.
 */
package app.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fendaRia.v725.tisyaplus.R;

public class BankPayAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList items = new ArrayList();
    public BankPayAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public BankPayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_bank_pay, parent, false);
        return new BankPayViewHolder(v);
    }
    /**
     * Static, since it only holds the four TextViews found in the row layout.
     */
    public static class BankPayViewHolder extends RecyclerView.ViewHolder {
        public TextView bankName,amount,date,status;
        public BankPayViewHolder(View v) {
            super(v);
            bankName = v.findViewById(R.id.tv_bank_name);
            amount = v.findViewById(R.id.tv_amount);
            date = v.findViewById(R.id.tv_submit_date);
            status = v.findViewById(R.id.tv_status);
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn and no element is read.
        if (items != null)
            return items.size();
        else
            return 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BankPayViewHolder) holder, position);
    }

    /**
     * Example: account "A1", bank "B1", amount "100" and charge "2" give "Account : A1 (Bank- B1)"
     * and "Amount : 100, Charge- 2"; a null string shows as "null" through concatenation.
     */
    public void bindItem(BankPayViewHolder holder, int position) {
        TransactionItem item = (TransactionItem) items.get(position);
        String amount = item.getAmount();
        String charge = item.getCharge();
        String date = item.getCreatedDate();
        String bank = item.getBankName();
        String account = item.getAccountName();
        int status = item.getStatus();
        holder.bankName.setText("Account : "+account+" (Bank- "+bank+")");
        holder.amount.setText("Amount : "+amount+", Charge- "+charge);
        holder.date.setText("Date : "+date);
        // Only statuses 0, 4 and 5 are mapped; any other value shows no status, as a fresh row
        // does.
        holder.status.setText("");
        if(status == 0){
            holder.status.setText("Pending");
            // The colours come from the pending, completed and canceled colour resources, resolved
            // through the adapter's context.
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.pending_color));
        }
        if(status == 4){
            holder.status.setText("Complete");
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.completed_color));
        }
        if(status == 5){
            holder.status.setText("Cancel");
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.canceled_color));
        }
    }
}
