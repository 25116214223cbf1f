package app.recharge;

/**
 * Immutable ticket row; the constructor order differs from the field order, so arguments must
 * follow the signature.
 */
public class TicketHistoryItem {
    private String amount;
    private String balance;
    private String fee;
    private String message;
    private String reference;
    private String operator;
    private String provider;
    private String phone;
    private String transactionId;
    private String status;
    private String date;
    private String time;
    private String response;
    private String note;
    private int count;
    private int code;

    /**
     * code and count are ints; every other value, amount included, is kept as text.
     */
    public TicketHistoryItem(String transactionId, String status, String date, String provider, String operator, String amount, String balance, String fee, String phone, String reference, String time, String response, String message, int count, String note, int code) {
        this.transactionId = transactionId;
        this.status = status;
        this.date = date;
        this.provider = provider;
        this.amount = amount;
        this.balance = balance;
        this.fee = fee;
        this.phone = phone;
        this.operator = operator;
        this.reference = reference;
        this.time = time;
        this.response = response;
        this.message = message;
        this.count = count;
        this.note = note;
        this.code = code;
    }

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getFee() {
        return fee;
    }

    public String getMessage() {
        return message;
    }

    public String getReference() {
        return reference;
    }

    public String getOperator() {
        return operator;
    }

    public String getProvider() {
        return provider;
    }

    public String getPhone() {
        return phone;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public int getCount() {
        return count;
    }

    public String getResponse() {
        return response;
    }
}
