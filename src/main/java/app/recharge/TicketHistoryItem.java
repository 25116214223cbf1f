/*
 * Holds one ticket history record, filled once by the constructor and read through getters, with
 * no setters.
 */
package app.recharge;

/**
 * Immutable ticket row; the constructor order differs from the field order, so arguments must
 * follow the signature.
 */
public class TicketHistoryItem {
    /**
     * The fields are not final, but only the constructor assigns them, so a record does not change
     * after creation.
     */
    private String flyFrom;
    private String flyTo;
    private String fromDate;
    private String ip;
    private String note;
    private String number;
    private String provider;
    private String outDate;
    private String id;
    private String sender;
    private String senderName;
    private String details;
    private String lastUpdate;
    /**
     * service and serviceId are stored side by side as given; nothing here checks that they agree.
     */
    private String service;
    private int status;
    private int serviceId;

    /**
     * serviceId and status are ints; every other value is kept as text.
     */
    public TicketHistoryItem(String id, String sender, String senderName, String provider, String number, String flyFrom, String flyTo, String fromDate, String outDate, String note, String details, String lastUpdate, String ip, int status, String service, int serviceId) {
        // The thirteen leading String parameters, from id to ip, all have the same type, so
        // swapping two such as flyFrom and flyTo still compiles and stores them under the wrong
        // getters.
        this.id = id;
        this.sender = sender;
        this.senderName = senderName;
        this.provider = provider;
        this.flyFrom = flyFrom;
        this.flyTo = flyTo;
        this.fromDate = fromDate;
        this.outDate = outDate;
        this.number = number;
        this.note = note;
        this.details = details;
        this.lastUpdate = lastUpdate;
        this.ip = ip;
        this.status = status;
        this.service = service;
        this.serviceId = serviceId;
    }

    /**
     * Each getter returns the stored value as it is, null included.
     */
    public String getDetails() {
        return details;
    }

    public String getFlyFrom() {
        return flyFrom;
    }

    public String getFlyTo() {
        return flyTo;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getIp() {
        return ip;
    }

    public String getNote() {
        return note;
    }

    public String getNumber() {
        return number;
    }

    public String getProvider() {
        return provider;
    }

    public String getOutDate() {
        return outDate;
    }

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getService() {
        return service;
    }

    /**
     * Returns the raw int given to the constructor; no status values are defined here.
     */
    public int getStatus() {
        return status;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
