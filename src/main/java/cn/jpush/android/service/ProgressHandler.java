/*
 * A self-rescheduling Handler. Each message passes the task's progress to the callback and posts
 * the next message INTERVAL ms later. Something outside this class must send the first message,
 * and the chain ends once task.cancelled is true.
 */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Every 2 s while its task runs, passes the task's progress to the callback.
 */
final class ProgressHandler extends Handler {
    static final long INTERVAL = 2000;
    private final DownloadTask task;
    private final DownloadCallback callback;

    ProgressHandler(DownloadTask task, Looper looper, DownloadCallback callback) {
        super(looper);
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void handleMessage(Message message) {
        if (task.cancelled) {
            // Returning without reposting ends the loop, so a cancelled task gets no final
            // progress report.
            return;
        }
        callback.onProgress(task.progress, task.total);
        // Reposts message 0 after 2000 ms, keeping the loop going.
        sendEmptyMessageDelayed(0, INTERVAL);
    }
}
