/*
 * Value holder for one purchased-card record: fifteen fields are set once through the constructor
 * and exposed by getters, with no setters, so a record always reflects exactly what was passed in.
 */
package app.recharge;

/**
 * A prepaid card of the history.
 */
public class CardItem {
    private String posId;
    private String sender;
    private String operator;
    private String amount;
    private String cost;
    private String balance;
    private String updateTime;
    private String buyDate;
    private String ip;
    private String packageName;
    /**
     * serviceTypeId is the only int field; amounts, dates and the card's serial and PIN are all
     * strings kept exactly as given.
     */
    private int serviceTypeId;
    private String serial;
    private String pin;
    private String expiryDate;
    /**
     * use holds the card's usage value as a string; the class does not interpret it.
     */
    private String use;

    /**
     * The eleventh argument is the int service type; the Strings around it share one type, so
     * transposing two of them is not caught by the compiler.
     */
    public CardItem(String posId, String sender, String operator, String amount, String cost, String balance, String updateTime, String buyDate, String ip, String packageName, int serviceTypeId, String serial, String pin, String expiryDate, String use) {
        this.posId = posId;
        this.sender = sender;
        this.operator = operator;
        this.amount = amount;
        this.cost = cost;
        this.balance = balance;
        this.updateTime = updateTime;
        this.buyDate = buyDate;
        this.ip = ip;
        this.packageName = packageName;
        this.serviceTypeId = serviceTypeId;
        this.serial = serial;
        this.pin = pin;
        this.expiryDate = expiryDate;
        this.use = use;
    }

    public String getPosId() {
        return posId;
    }

    public String getSender() {
        return sender;
    }

    public String getOperator() {
        return operator;
    }

    public String getAmount() {
        return amount;
    }

    public String getCost() {
        return cost;
    }

    public String getBalance() {
        return balance;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public String getIp() {
        return ip;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getSerial() {
        return serial;
    }

    public String getPin() {
        return pin;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getUse() {
        return use;
    }
}
