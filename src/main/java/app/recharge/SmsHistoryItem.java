/*
 * Value holder for one SMS record: twelve values are set by the constructor, plus a viewed flag
 * that starts false and can only be turned on.
 */
package app.recharge;

/**
 * An SMS of the history; markViewed flags it as seen.
 */
public class SmsHistoryItem {
    private String sender;
    private String senderName;
    private String number;
    private String smsSender;
    private String message;
    private String cost;
    /**
     * time and date are stored as two separate strings; the class never combines or checks them.
     */
    private String time;
    private String date;
    private String ip;
    private int status;
    private String operator;
    private int serviceId;
    /**
     * Not a constructor argument, so it takes Java's default of false; markViewed is the only way
     * to change it, and nothing sets it back.
     */
    private boolean viewed;

    /**
     * status and serviceId are ints; the other ten arguments are Strings, placed in the same order
     * as the fields.
     */
    public SmsHistoryItem(String sender, String senderName, String number, String smsSender, String message, String cost, String time, String date, String ip, int status, String operator, int serviceId) {
        this.sender = sender;
        this.senderName = senderName;
        this.number = number;
        this.smsSender = smsSender;
        this.message = message;
        this.cost = cost;
        this.time = time;
        this.date = date;
        this.ip = ip;
        this.status = status;
        this.operator = operator;
        this.serviceId = serviceId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getNumber() {
        return number;
    }

    public String getSmsSender() {
        return smsSender;
    }

    public String getMessage() {
        return message;
    }

    public String getCost() {
        return cost;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getIp() {
        return ip;
    }

    public int getStatus() {
        return status;
    }

    public String getOperator() {
        return operator;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void markViewed() {
        viewed = true;
    }
}
