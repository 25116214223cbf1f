/*
 * Value holder for one received-balance row: six strings set once by the constructor, returned by
 * getters and never modified.
 */
package app.recharge;

/**
 * A balance received: added by, amount, balance after, time, note and type.
 */
public class ReceivedEntry {
    /**
     * addedBy records who added the balance; it sits where addedTo sits in PaymentHistoryItem2,
     * and the other five fields line up with that class's fields.
     */
    private String addedBy;
    private String amount;
    private String balance;
    private String time;
    private String note;
    private String type;

    public ReceivedEntry(String addedBy, String amount, String balance, String time, String note, String type) {
        this.addedBy = addedBy;
        this.amount = amount;
        this.balance = balance;
        this.time = time;
        this.note = note;
        this.type = type;
    }

    public String getAddedBy() {
        return addedBy;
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
