/*
 * Package-private listener for a DownloadTask.
 */
package cn.jpush.android.service;

/**
 * What a DownloadTask reports: its progress, the saved file, and how it ended (1 cancelled,
 * 2 failed, 3 an illegal file).
 */
interface DownloadCallback {
    void onStatus(int status);

    /**
     * Byte counts; ProgressHandler passes the task's progress and total on every tick.
     */
    void onProgress(long sent, long total);

    void onDownloaded(String path, boolean installed);
}
