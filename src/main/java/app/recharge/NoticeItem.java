/*
 * Value holder for one notice: five strings fixed at construction and read back through getters.
 */
package app.recharge;

/**
 * A stored notice: time, subject, message, notice id and read status.
 */
public class NoticeItem {
    private String time;
    private String subject;
    private String message;
    private String id;
    /**
     * status is text rather than a boolean; whatever value marks a notice as read is compared by
     * the caller, and there is no setter to change it here.
     */
    private String status;

    public NoticeItem(String time, String subject, String message, String id, String status) {
        this.time = time;
        this.subject = subject;
        this.message = message;
        this.id = id;
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
