/*
 * Broadcasts stored local notifications that are due, then reschedules the upcoming ones, all as
 * one unit under the LocalNotificationManager class lock. It walks the rows that queryByType
 * returns for type 1 and the current time. Each row is read into the shared pushMessage and sent
 * through the owner's sendBroadcast with an empty title. The row is then rewritten with new status
 * values, keeping its content and times. The store is closed before rescheduleNotifications opens
 * it again.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.database.Cursor;

import cn.jpush.android.data.MessageStore;
import cn.jpush.android.util.Logger;

final class NotificationRestoreTask implements Runnable {

    NotificationRestoreTask(LocalNotificationManager localNotificationManager, Context context) {
        this.owner = localNotificationManager;
        this.context = context;
    }

    @Override
    public final void run() {
        Logger.verbose();
        // the shared store and record are also used by LocalNotificationManager's calls on other threads
        synchronized (LocalNotificationManager.class) {
            Cursor cursor = null;
            try {
                if (LocalNotificationManager.messageStore == null) {
                    LocalNotificationManager.messageStore = new MessageStore(context);
                }

                LocalNotificationManager.messageStore.open();

                long current = System.currentTimeMillis();
                cursor = LocalNotificationManager.messageStore.queryByType(1, current);

                if (cursor.moveToFirst()) {
                    do {
                        MessageStore.readRecord(cursor, LocalNotificationManager.pushMessage);

                        // A row is rewritten only after its broadcast is sent. If sending throws,
                        // the loop stops and later rows are left untouched.
                        owner.sendBroadcast(context,
                                LocalNotificationManager.pushMessage.getContent(),
                                owner.packageName,
                                "");

                        LocalNotificationManager.messageStore.updateMessage(LocalNotificationManager.pushMessage.getId(),
                                0, 0, 0,
                                LocalNotificationManager.pushMessage.getContent(),
                                LocalNotificationManager.pushMessage.getBroadcastTime(), LocalNotificationManager.pushMessage.getAddTime());
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Errors are logged, and the cursor and store are still closed. The rescheduling
                // below runs even after a failure.
                Logger.warn(LocalNotificationManager.strings[6],
                        new StringBuilder(LocalNotificationManager.strings[7]).append(e.getMessage()).toString());
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                LocalNotificationManager.messageStore.close();
            }

            owner.rescheduleNotifications(context);
        }
    }

    private final LocalNotificationManager owner;
    private final Context context;
}
