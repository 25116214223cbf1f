/*
 * Value holder for one payment row: five strings set by the constructor and returned unchanged by
 * getters.
 */
package app.recharge;

/**
 * A payment of one sub-reseller: amount, balance after, time, note and type.
 */
public class PaymentHistoryItem {
    private String amount;
    /**
     * balance is the value after the payment as supplied by the caller; nothing here computes it
     * from amount.
     */
    private String balance;
    private String time;
    private String note;
    private String type;

    public PaymentHistoryItem(String amount, String balance, String time, String note, String type) {
        this.amount = amount;
        this.balance = balance;
        this.time = time;
        this.note = note;
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getTime() {
        return time;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }
}
