/*
 * A Runnable for one stored local notification. It opens MessageStore and reads the row for its id
 * into a PushMessage. If the row matches and is still pending, it broadcasts the content through
 * the owner and rewrites the row as sent. The cursor and the store are always closed afterwards.
 */
package cn.jpush.android.service;

import android.database.Cursor;

import cn.jpush.android.data.MessageStore;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.Logger;

/**
 * A scheduled local notification: broadcasts it and marks it sent, unless it was sent or removed.
 */
final class NotificationTimerTask implements Runnable {
    private final LocalNotificationManager owner;
    private final long id;

    NotificationTimerTask(LocalNotificationManager owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final void run() {
        Logger.verbose();
        MessageStore store = new MessageStore(owner.context);
        Cursor cursor = null;
        try {
            store.open();
            cursor = store.queryById(id, 0);
            PushMessage message = new PushMessage();
            MessageStore.readRecord(cursor, message);
            // The id check tells a found row from a PushMessage left at its default 0. Status
            // above 0 means pending, so a second run for the same id sends nothing.
            if (message.getId() == id && message.getStatus() > 0) {
                owner.sendBroadcast(owner.context, message.getContent(), owner.packageName, "");
                // Rewrites the row with its three int fields set to 0 and the content and times
                // kept, so the row stays but is not sent again.
                store.updateMessage(id, 0, 0, 0, message.getContent(), message.getBroadcastTime(), message.getAddTime());
            }
        } catch (Exception e) {
            // Any failure while opening, reading, broadcasting or updating is only logged.
            Logger.exception();
        } finally {
            // The cursor is null when open or the query threw, so it is only closed if it was
            // obtained.
            if (cursor != null) {
                cursor.close();
            }
            store.close();
        }
    }
}
