/*
 * Robolectric tests of LocalNotificationManager while its SQLite store is unusable, judged by
 * return values, the main looper and the JPush log tag. logged() scans Robolectric's captured log
 * for a method name followed by "(", which is how a test tells that a call reached that method.
 */
package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalNotificationManager manager = LocalNotificationManager.getInstance(context);

    /** Whether a no-argument Logger call was made from the given method. */
    static boolean logged(String method) {
        return ShadowLog.getLogsForTag("JPush").stream().anyMatch(log -> log.msg.contains(method + "("));
    }

    /** The store's table can't be created from its blank names, so nothing is stored. */
    @Test
    public void aNotificationDueSoonThatCannotBeStoredIsNotScheduled() {
        JPushLocalNotification soon = new JPushLocalNotification(1, System.currentTimeMillis() + 60_000, "t", "c");
        assertFalse(manager.saveNotification(context, soon));
        assertTrue(logged("LocalNotificationManager.saveNotification"));
        // ZERO means the main looper has no task queued, so the notification due in 60 s was not
        // posted for later.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void restoreRunsThroughToRescheduling() throws InterruptedException {
        manager.executeAsync(context);
        // Waits up to 5 s for the rescheduling log, since executeAsync may return before the
        // restore has run; then it checks that the restore task logged too.
        PushServiceTest.await(() -> logged("LocalNotificationManager.rescheduleNotifications"));
        assertTrue(logged("NotificationRestoreTask.run"));
    }

    @Test
    public void removeAndCheckDatabaseReportTheStoreFailure() {
        assertFalse(LocalNotificationManager.removeNotification(context, 1));
        // removeNotification turns the store failure into false, while checkDatabase lets the
        // SQLiteException through to its caller.
        assertThrows(SQLiteException.class, () -> LocalNotificationManager.checkDatabase(context));
    }
}
