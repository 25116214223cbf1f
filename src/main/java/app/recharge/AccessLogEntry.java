/*
 * Value holder for one access-log row: the constructor takes the four strings in the order ip,
 * time, event, activity, and each getter returns its field unchanged, since no method alters them
 * later.
 */
package app.recharge;

/**
 * One access-log line: IP, time, event and activity.
 */
public class AccessLogEntry {
    private String ip;
    private String time;
    private String event;
    private String activity;

    public AccessLogEntry(String ip, String time, String event, String activity) {
        this.ip = ip;
        this.time = time;
        this.event = event;
        this.activity = activity;
    }

    public String getIp() {
        return ip;
    }

    public String getTime() {
        return time;
    }

    public String getEvent() {
        return event;
    }

    public String getActivity() {
        return activity;
    }
}
