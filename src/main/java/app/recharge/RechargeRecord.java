/*
 * Value holder for one recharge record: twenty-one fields are set once by the constructor and read
 * through ten getters, and none of them changes afterwards.
 */
package app.recharge;

/**
 * A recharge of the history, in the order of the /history row; only what the list shows has a
 * getter.
 */
public class RechargeRecord {
    private String sender;
    private String username;
    private String number;
    private String amount;
    private String cost;
    private String balance;
    private String transactionId;
    private String time;
    /**
     * The history list lowercases this name to build a logo file name and uppercases it for a text
     * badge, so it must be non-null for rows shown there.
     */
    private String service;
    private String typeName;
    private String lastUpdate;
    private String ip;
    /**
     * serviceId and status are the only ints; the history adapter uses serviceId to look up a logo
     * in the services table and status to pick the row's label and color.
     */
    private int serviceId;
    private int status;
    private String requestTime;
    private String countryName;
    private String operatorName;
    private String countryCode;
    private String operatorCode;
    private String category;
    private String id;

    /**
     * Twenty-one positional arguments, nineteen of them Strings: an argument shifted by one slot
     * still compiles, so callers must follow the field order above exactly.
     */
    public RechargeRecord(String sender, String username, String number, String amount, String cost, String balance, String transactionId, String time, String service, String typeName, String lastUpdate, String ip, int serviceId, int status, String requestTime, String countryName, String operatorName, String countryCode, String operatorCode, String category, String id) {
        this.sender = sender;
        this.username = username;
        this.number = number;
        this.amount = amount;
        this.cost = cost;
        this.balance = balance;
        this.transactionId = transactionId;
        this.time = time;
        this.service = service;
        this.typeName = typeName;
        this.lastUpdate = lastUpdate;
        this.ip = ip;
        this.serviceId = serviceId;
        this.status = status;
        this.requestTime = requestTime;
        this.countryName = countryName;
        this.operatorName = operatorName;
        this.countryCode = countryCode;
        this.operatorCode = operatorCode;
        this.category = category;
        this.id = id;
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

    public String getBalance() {
        return balance;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTime() {
        return time;
    }

    public String getService() {
        return service;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getStatus() {
        return status;
    }
}
