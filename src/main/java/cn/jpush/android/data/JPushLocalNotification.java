/*
 * Immutable description of a local notification. toJSON turns its id, time, title and content into
 * one JSON text under fixed keys.
 */
package cn.jpush.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local notification as the app builds it; toJSON() is what is stored and broadcast.
 */
public class JPushLocalNotification {
    private final long notificationId;
    private final long broadcastTime;
    private final String title;
    private final String content;

    public JPushLocalNotification(long notificationId, long broadcastTime, String title, String content) {
        this.notificationId = notificationId;
        this.broadcastTime = broadcastTime;
        this.title = title;
        this.content = content;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public String toJSON() {
        try {
            // In org.json, a null title or content removes that key, so those fields are left out
            // of the text instead of being written as null.
            return new JSONObject().put("notificationId", notificationId).put("broadcastTime", broadcastTime)
                    .put("title", title).put("content", content).toString();
        } catch (JSONException e) {
            // The puts declare JSONException but use constant keys and long or String values; any
            // such exception is rethrown unchecked instead of returning null.
            throw new IllegalStateException(e);
        }
    }
}
