package app.recharge;

/**
 * A payment made to a sub-reseller: who, amount, balance after, time, note and type.
 */
public class PaymentHistoryItem2 {
    private String historyId;
    private String amount;
    private String balance;
    private String time;
    private String note;
    private String type;

    public PaymentHistoryItem2(String historyId, String amount, String balance, String time, String note, String type) {
        this.historyId = historyId;
        this.amount = amount;
        this.balance = balance;
        this.time = time;
        this.note = note;
        this.type = type;
    }

    public String getHistoryId() {
        return historyId;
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
