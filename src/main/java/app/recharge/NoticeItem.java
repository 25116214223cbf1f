package app.recharge;

/**
 * A stored notice: time, subject, message, notice id and read status.
 */
public class NoticeItem {
    private String time;
    private String sender;
    private String message;
    private String id;
    private String status;

    public NoticeItem(String time, String sender, String message, String id, String status) {
        this.time = time;
        this.sender = sender;
        this.message = message;
        this.id = id;
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public String getSender() {
        return sender;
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
