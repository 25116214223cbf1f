/*
 * Value holder for one outgoing payment row: six strings fixed by the constructor and read through
 * getters.
 */
package app.recharge;

/**
 * A payment made to a sub-reseller: who, amount, balance after, time, note and type.
 */
public class PaymentHistoryItem2 {
    /**
     * addedTo names the receiving side; it is the only field beyond the five this class shares, in
     * the same order, with PaymentHistoryItem.
     */
    private String addedTo;
    private String amount;
    private String balance;
    private String time;
    private String note;
    private String type;

    public PaymentHistoryItem2(String addedTo, String amount, String balance, String time, String note, String type) {
        this.addedTo = addedTo;
        this.amount = amount;
        this.balance = balance;
        this.time = time;
        this.note = note;
        this.type = type;
    }

    public String getAddedTo() {
        return addedTo;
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
