package app.recharge;

/**
 * A balance received: added by, amount, balance after, time, note and type.
 */
public class ReceivedEntry {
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

    public String a() {
        return addedBy;
    }

    public String b() {
        return amount;
    }

    public String c() {
        return balance;
    }

    public String e() {
        return time;
    }

    public String d() {
        return note;
    }

    public String f() {
        return type;
    }
}
