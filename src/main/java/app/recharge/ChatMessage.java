/*
 * Value holder for one message row; all four strings are fixed at construction and read through
 * getters.
 */
package app.recharge;

/**
 * One message of a complaint thread: sender, time, text and side.
 */
public class ChatMessage {
    private String sender;
    private String time;
    private String message;
    /**
     * side is kept as free text; the class defines no allowed values for it.
     */
    private String side;

    public ChatMessage(String sender, String time, String message, String side) {
        this.sender = sender;
        this.time = time;
        this.message = message;
        this.side = side;
    }

    public String getSender() {
        return sender;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getSide() {
        return side;
    }
}
