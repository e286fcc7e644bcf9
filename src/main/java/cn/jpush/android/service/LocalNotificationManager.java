/*
 * Keeps local notifications in a MessageStore database and posts a NotificationTimerTask on a
 * main-thread Handler for each one due within five minutes. Later ones stay in the store for
 * rescheduleNotifications to pick up. The store object and the pushMessage record are static and
 * shared by the database calls, so reads and writes take the LocalNotificationManager class lock.
 * saveNotification takes it in a block, removeNotification and checkDatabase as static
 * synchronized methods, and NotificationRestoreTask around its whole run. executeAsync runs that
 * task on a single-thread executor, which broadcasts due rows and then calls
 * rescheduleNotifications.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalNotificationManager {

    /**
     * Negative ids are only logged. A delay of zero or less, as for a time already passed, posts
     * the task at once; otherwise it fires after delayTime ms. With no handler nothing is
     * scheduled.
     */
    private void scheduleTask(long notificationId, long delayTime) {
        Logger.verbose();
        if (notificationId < 0L) {
            Logger.error();
        } else if (handler != null) {
            NotificationTimerTask timeRunnable = new NotificationTimerTask(this, notificationId);

            if (delayTime <= 0L) {
                Logger.verbose();
                handler.post(timeRunnable);
            } else {
                new StringBuilder(strings[11]).append(delayTime).toString();
                Logger.verbose();
                handler.postDelayed(timeRunnable, delayTime);
            }
        }
    }

    /**
     * Writes the notification as JSON with its broadcast time, using the current time as the add
     * time. Returns false only when storing fails.
     */
    public final boolean saveNotification(Context context, JPushLocalNotification notification) {
        Logger.debug(strings[6], strings[10]);
        long now = System.currentTimeMillis();
        // Taken before the database work, so the delay does not include the time spent storing.
        long delayTime = notification.getBroadcastTime() - now;
        // A stopped push service is only logged; the notification is still stored and scheduled.
        if (ServiceInterface.isPushStopped(context)) {
            Logger.verbose();
        }

        Cursor cursor = null;

        // the shared store and record are also used by the restore task on the executor thread
        synchronized (LocalNotificationManager.class) {
            if (messageStore == null)
                messageStore = new MessageStore(context);

            try {
                messageStore.open();

                cursor = messageStore.queryById(notification.getNotificationId(), 0);
                MessageStore.readRecord(cursor, pushMessage);

                // If the record read for this id carries the same id, the row is updated in place;
                // otherwise a new row is inserted.
                if (pushMessage.getId() != notification.getNotificationId()) {
                    messageStore.insertMessage(notification.getNotificationId(), 1, 0, 0,
                            notification.toJSON(), notification.getBroadcastTime(), now);
                } else {
                    messageStore.updateMessage(notification.getNotificationId(), 1, 0, 0,
                            notification.toJSON(), notification.getBroadcastTime(), now);
                }
            } catch (Exception exception) {
                // a notification that could not be stored is not scheduled
                Logger.exception();
                return false;
            } finally {
                if (cursor != null)
                    cursor.close();
                messageStore.close();
            }
        }

        // Only notifications due in under 300000 ms go on the handler now. For example, a
        // broadcast time two minutes ahead gives 120000 and is scheduled, while ten minutes ahead
        // gives 600000 and waits in the store.
        if (delayTime < TIME_NOW_THRESHOLD)
            scheduleTask(notification.getNotificationId(), delayTime);

        return true;
    }

    /**
     * Sends an ordered broadcast carrying the content, title and package name. It is limited by a
     * category equal to the package name and by a receiver permission made of the package name
     * plus a fixed suffix.
     */
    final void sendBroadcast(Context context, String msgContent, String packageName, String titleString) {
        Logger.verbose();

        Intent intent = new Intent(strings[1]);
        intent.putExtra(strings[0], titleString);
        intent.putExtra(strings[5], packageName);
        intent.putExtra(strings[4], msgContent);
        intent.putExtra(strings[2], 1);
        intent.addCategory(packageName);

        context.sendOrderedBroadcast(intent, packageName + strings[3]);
        Logger.verbose();
    }

    /**
     * The executor has one thread, so restore tasks queued by repeated calls run one after
     * another, never in parallel.
     */
    public final void executeAsync(Context context) {
        Logger.verbose();
        executor.execute(new NotificationRestoreTask(this, context));
    }

    private static ExecutorService executor;
    /**
     * Bound to the main looper in the constructor, so every scheduled task runs on the main
     * thread.
     */
    private Handler handler;
    Context context;
    String packageName;
    private static LocalNotificationManager instance;
    /**
     * Created lazily by whichever method needs it first, then reused. Each use opens it and closes
     * it in a finally block.
     */
    static MessageStore messageStore;
    /**
     * Five minutes in ms: notifications due within this window go on the handler instead of
     * waiting in the store.
     */
    private static final long TIME_NOW_THRESHOLD = 300000L;
    /**
     * A single scratch record that readRecord fills on each read. Its contents belong to the last
     * reader, which is why its users hold the class lock.
     */
    static PushMessage pushMessage;
    static final String[] strings;

    private LocalNotificationManager(Context context) {
        Logger.verbose();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.packageName = this.context.getPackageName();
    }

    /**
     * Schedules each row that queryExpired returns for now and the five-minute window, with the
     * row's broadcast time minus now as the delay, so overdue rows post at once. It takes no lock
     * of its own; NotificationRestoreTask calls it while holding the class lock. A failure inside
     * the query loop is logged and returns after the cursor and store are closed. The outer catch
     * covers failures outside that loop, such as creating the store.
     */
    public final void rescheduleNotifications(Context context) {
        Logger.verbose();

        try {
            if (messageStore == null) {
                messageStore = new MessageStore(context);
            }

            Cursor cursor = null;
            try {
                messageStore.open();

                // notifications due within the next five minutes
                long current = System.currentTimeMillis();
                cursor = messageStore.queryExpired(current, TIME_NOW_THRESHOLD);

                if (cursor.moveToFirst()) {
                    do {
                        MessageStore.readRecord(cursor, pushMessage);

                        scheduleTask(pushMessage.getId(), pushMessage.getBroadcastTime() - current);
                    } while (cursor.moveToNext());
                }
            } catch (Exception exception) {
                Logger.exception();
                return;
            } finally {
                if (cursor != null)
                    cursor.close();
                messageStore.close();
            }
        } catch (Exception e) {
            new StringBuilder(strings[9]).append(e).toString();
            Logger.verbose();
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single instance without locking; the context of the first caller is the
     * one kept.
     */
    public static LocalNotificationManager getInstance(Context context) {
        Logger.verbose();
        if (instance == null) {
            instance = new LocalNotificationManager(context);
        }

        return instance;
    }

    /**
     * Updates the row only when its status is above zero, keeping its content, broadcast time and
     * add time. Returns true whenever no error occurs, even if no row changed, and false only on
     * an exception.
     */
    public static synchronized boolean removeNotification(Context context, long notificationId) {
        Logger.debug(strings[6], strings[13]);

        if (messageStore == null)
            messageStore = new MessageStore(context);

        Cursor cursor = null;
        try {
            messageStore.open();
            cursor = messageStore.queryById(notificationId, 0);
            MessageStore.readRecord(cursor, pushMessage);

            if (pushMessage.getStatus() > 0) {
                new StringBuilder(strings[12]).append(pushMessage.getStatus()).toString();
                Logger.verbose();
                messageStore.updateMessage(notificationId, 0, 1, 0,
                        pushMessage.getContent(), pushMessage.getBroadcastTime(), pushMessage.getAddTime());
            }
        } catch (Exception exception) {
            Logger.exception();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            messageStore.close();
        }

        return true;
    }

    /**
     * open() is called outside the try, so if it fails the exception propagates and close() is
     * never reached. The result of markAllRead is only logged.
     */
    public static synchronized void checkDatabase(Context context) {
        Logger.debug(strings[6], strings[8]);

        if (messageStore == null)
            messageStore = new MessageStore(context);

        messageStore.open();

        try {
            if (messageStore.markAllRead()) {
                Logger.verbose();
            }
        } finally {
            messageStore.close();
        }
    }

    // decodes the obfuscated string constants and sets up the shared state
    static {
        // Same position-keyed XOR loop as the other string tables, with its own five masks.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int mask;
                switch (index % 5) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[index] = (char) (mask ^ chars[index]);
                index++;
            }
            strings[n] = new String(chars).intern();
        }
        // Created in the same block as the strings, so both exist before any method runs.
        executor = Executors.newSingleThreadExecutor();
        pushMessage = new PushMessage();
    }
}
