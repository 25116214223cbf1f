package app.recharge;

/**
 * Immutable transaction row; operator and provider are stored but have no getter.
 */
public class TransactionItem {

    private String id;
    private String phone;
    private String operator;
    private String provider;
    private String date;
    private String time;
    private String status;
    private int count;

    public TransactionItem(String id, String phone, String operator, String provider, String date, String time, String status, int count) {
        this.id = id;
        this.phone = phone;
        this.operator = operator;
        this.provider = provider;
        this.date = date;
        this.count = count;
        this.time = time;
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
