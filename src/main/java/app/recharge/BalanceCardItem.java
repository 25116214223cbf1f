/*
 * Value holder with nine string fields, all set once by the constructor in the order of its
 * parameters and read back through matching getters; nothing changes them after construction.
 */
package app.recharge;

/**
 * A balance card made by the user.
 */
public class BalanceCardItem {
    private String posId;
    private String number;
    private String amount;
    private String cost;
    private String serial;
    private String pin;
    private String createDate;
    private String useTime;
    /**
     * Status is kept as text, unlike the int status codes of the bill and SMS records, so callers
     * compare it as a string rather than as a number.
     */
    private String status;

    public BalanceCardItem(String posId, String number, String amount, String cost, String serial, String pin, String createDate, String useTime, String status) {
        this.posId = posId;
        this.number = number;
        this.amount = amount;
        this.cost = cost;
        this.serial = serial;
        this.pin = pin;
        this.createDate = createDate;
        this.useTime = useTime;
        this.status = status;
    }

    public String getPosId() {
        return posId;
    }

    public String getNumber() {
        return number;
    }

    public String getAmount() {
        return amount;
    }

    public String getCost() {
        return cost;
    }

    public String getSerial() {
        return serial;
    }

    public String getPin() {
        return pin;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getStatus() {
        return status;
    }
}
