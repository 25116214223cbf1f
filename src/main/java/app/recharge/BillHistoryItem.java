/*
 * Value holder for one bill-payment record: eighteen fields are set once by the constructor, in
 * parameter order, and each is read back through its own getter; no method modifies them after
 * construction.
 */
package app.recharge;

/**
 * A bill payment of the history.
 */
public class BillHistoryItem {
    private String referId;
    private String posId;
    private String senderName;
    private String providerName;
    private String amount;
    private String cost;
    /**
     * Balance is stored as given, separately from amount and cost; nothing here derives it from
     * those two.
     */
    private String balance;
    private String trxId;
    private String time;
    private String accountId;
    private String accountName;
    private String areaName;
    private String billNo;
    private String updateTime;
    private String ipAddress;
    /**
     * Status and serviceId are the only ints; the other sixteen values, money amounts included,
     * stay as strings, so any totals need parsing by the caller.
     */
    private int status;
    private String brand;
    private int serviceId;

    /**
     * Parameter order matters: sixteen of the eighteen arguments are Strings, so swapping two of
     * them, say amount and cost, still compiles and stores each value in the other's field.
     */
    public BillHistoryItem(String referId, String posId, String senderName, String providerName, String amount, String cost, String balance, String trxId, String time, String accountId, String accountName, String areaName, String billNo, String updateTime, String ipAddress, int status, String brand, int serviceId) {
        this.referId = referId;
        this.posId = posId;
        this.senderName = senderName;
        this.providerName = providerName;
        this.amount = amount;
        this.cost = cost;
        this.balance = balance;
        this.trxId = trxId;
        this.time = time;
        this.accountId = accountId;
        this.accountName = accountName;
        this.areaName = areaName;
        this.billNo = billNo;
        this.updateTime = updateTime;
        this.ipAddress = ipAddress;
        this.status = status;
        this.brand = brand;
        this.serviceId = serviceId;
    }

    public String getReferId() {
        return referId;
    }

    public String getPosId() {
        return posId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getProviderName() {
        return providerName;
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

    public String getTrxId() {
        return trxId;
    }

    public String getTime() {
        return time;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getStatus() {
        return status;
    }

    public String getBrand() {
        return brand;
    }

    public int getServiceId() {
        return serviceId;
    }
}
