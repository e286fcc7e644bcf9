/*
 * Mutable record of one row of the local-notification table. MessageStore.readRecord fills it, and
 * NotificationTimerTask reads it back to decide whether to broadcast.
 */
package cn.jpush.android.data;

/**
 * One stored local notification, as MessageStore reads it: the status is 1 while it waits to be
 * broadcast and 0 once sent or removed.
 */
public class PushMessage {
    /**
     * 0 until set. NotificationTimerTask compares this with the id it asked for before it sends
     * anything.
     */
    private long id;
    /**
     * Compared with 0 by NotificationTimerTask; any value above 0 counts as still pending.
     */
    private int status;
    private int interrupt;
    private int centered;
    private String content;
    /**
     * Passed back unchanged when NotificationTimerTask rewrites the row.
     */
    private long broadcastTime;
    private long addTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInterrupt(int interrupt) {
        this.interrupt = interrupt;
    }

    public void setCentered(int centered) {
        this.centered = centered;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
