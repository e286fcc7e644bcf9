/*
 * Each start intent's DownloadRequest is added to a static list and queued on a single worker
 * thread. There a DownloadTask is built with the shared lengths Bundle and a DownloadListener for
 * that request. Progress goes through updateProgress into a notification whose id is the URL's
 * hash. The static handleDownloadStopped and handleDownloadFinished stop the service once the list
 * is empty. handleDownloadFinished first opens the installer for an APK that is not already
 * installed.
 */
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import cn.jpush.android.data.ApkEntity;
import cn.jpush.android.data.DownloadRequest;
import cn.jpush.android.util.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the DownloadRequest of each start intent, one at a time on a worker thread, with a
 * progress notification; an APK that isn't installed yet goes to the installer.
 */
public class DownloadService extends Service {
    public static final String EXTRA_REQUEST = "download_request";
    /** With true, no progress notification is shown. */
    public static final String EXTRA_SILENT = "download_silent";
    /**
     * Passed to every DownloadTask as its retry limit.
     */
    static final int MAX_RETRY = 3;
    private static final String CHANNEL_ID = "downloads";

    /**
     * Copy-on-write, so it can be added to and removed from on different threads without locking.
     * Being static, it is shared by every instance of the service.
     */
    static final List<DownloadRequest> downloadingRequests = new CopyOnWriteArrayList<>();
    NotificationManager notificationManager;
    /**
     * Written on the worker thread at the start of each job; volatile, so other threads read the
     * latest value.
     */
    volatile DownloadRequest currentEntity;
    ToastHandler handler;
    /** Content length per URL of the downloads begun, so that a later one resumes. */
    private final Bundle lengths = new Bundle();
    /**
     * One thread, so queued jobs run one after another in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = getSystemService(NotificationManager.class);
        // The channel must exist before updateProgress posts to CHANNEL_ID. Creating it again with
        // the same id does not make a duplicate.
        notificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        handler = new ToastHandler(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the extra is missing, request is null and nothing is queued. silent defaults to
        // false, so progress is shown.
        DownloadRequest request = (DownloadRequest) intent.getSerializableExtra(EXTRA_REQUEST);
        boolean silent = intent.getBooleanExtra(EXTRA_SILENT, false);
        if (request != null) {
            downloadingRequests.add(request);
            // The URL's hash is the notification id, so two requests for the same URL update one
            // shared progress notification.
            int notificationId = request.getUrl().hashCode();
            worker.execute(() -> {
                // Set when the job starts, not when it is queued, so it names the download that is
                // actually running.
                currentEntity = request;
                new DownloadTask(this, request, lengths, new DownloadListener(this, silent, notificationId), MAX_RETRY);
            });
        }
        // NOT_STICKY: if the process is killed, pending downloads are not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void updateProgress(DownloadRequest entity, int notificationId, long sent, long total) {
        // A total of 0 or less (length unknown) shows 0%. Example: 512 of 2048 bytes gives 51200 /
        // 2048 = 25. The arithmetic is done in long, so large files do not overflow int.
        int percent = total > 0 ? (int) (sent * 100 / total) : 0;
        // The same id is used on every call, so each update replaces the previous notification;
        // setOngoing keeps the user from swiping it away.
        notificationManager.notify(notificationId, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(entity.name)
                .setProgress(100, percent, false)
                .setOngoing(true)
                .build());
    }

    static void handleDownloadStopped(DownloadService service, int notificationId, DownloadRequest entity, int status) {
        Logger.logInfo("DownloadService", "download stopped: " + status);
        // Removing the request lets stopWhenIdle see when no downloads remain.
        downloadingRequests.remove(entity);
        stopWhenIdle(service);
    }

    static void handleDownloadFinished(DownloadService service, DownloadRequest entity) {
        // The cast only happens after isApk(); when alreadyInstalled is true, the installer is not
        // opened.
        if (entity.isApk() && !((ApkEntity) entity).alreadyInstalled) {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
            Intent install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(new File(((ApkEntity) entity).apkPath)),
                            "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(install);
        }
        stopWhenIdle(service);
    }

    private static void stopWhenIdle(DownloadService service) {
        // Stops only when no request remains, so a download that ends does not end others still in
        // the list.
        if (downloadingRequests.isEmpty()) {
            service.stopSelf();
        }
    }
}
