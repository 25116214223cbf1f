/*
 * Value holder for one complaint: five strings and an int status code, all set by the constructor.
 */
package app.recharge;

/**
 * A complaint: id, subject, message, date, sender and status code.
 */
public class ComplaintEntry {
    private String complainId;
    private String subject;
    private String message;
    private String time;
    private String sender;
    /**
     * status is an int code; the class attaches no meaning to its values and does no range check.
     */
    private int status;

    public ComplaintEntry(String complainId, String subject, String message, String time, String sender, int status) {
        this.complainId = complainId;
        this.subject = subject;
        this.message = message;
        this.time = time;
        this.sender = sender;
        this.status = status;
    }

    public String getComplainId() {
        return complainId;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public String getSender() {
        return sender;
    }

    public int getStatus() {
        return status;
    }
}
