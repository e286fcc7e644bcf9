/*
 * Handles the callbacks of one download for DownloadService. Progress updates the service's
 * notification unless the download is silent. A final status cancels the notification and reports
 * failure codes. Completion records where the file was saved and reports a result code. All three
 * callbacks act on service.currentEntity, so that field must hold the entity being downloaded for
 * as long as this listener gets callbacks. Both end paths set downloadEnded before handing the
 * entity back to DownloadService.
 */
package cn.jpush.android.service;

import cn.jpush.android.data.ApkEntity;
import cn.jpush.android.data.PackageChecker;
import cn.jpush.android.data.ResourceEntity;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.ProtocolUtils;

final class DownloadListener implements DownloadCallback {

    /**
     * Filled once by the static block below; onProgress is the only reader, using these three
     * entries to build its progress text.
     */
    private static final String[] strings;

    final DownloadService service;
    /**
     * Id of the notification that shows this download's progress. It is cancelled on status,
     * updated on progress, and used as the message code after completion.
     */
    final int notificationId;
    /**
     * When true, progress never reaches the notification.
     */
    final boolean silent;

    // decodes the obfuscated string constants
    static {
        // Each character is XORed with one of five masks picked by its position modulo 5. XOR
        // undoes itself, so running the loop twice returns the input.
        String[] encoded = {"", "", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int mask;
                switch (index % 5) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                chars[index] = (char) (mask ^ chars[index]);
                index++;
            }
            strings[n] = new String(chars).intern();
        }
    }

    DownloadListener(DownloadService service, boolean silent, int notificationId) {
        this.service = service;
        this.silent = silent;
        this.notificationId = notificationId;
    }

    @Override
    public final void onStatus(int status) {
        // The progress notification is dropped first, whether or not the status is a failure.
        service.notificationManager.cancel(notificationId);
        if (DownloadTask.isFailure(status)) {
            // On failure the entity is flagged and code 1011 is reported. A second report with
            // code 1022 then carries a version payload built from the APK's version.
            service.currentEntity.downloadFailed = true;
            ServiceInterface.reportAction(service.currentEntity.messageId, 1011, service);
            String fileVer = "";
            try {
                fileVer = ((ApkEntity) service.currentEntity).appVersion;
            } catch (Exception e) {
                // not an APK entity: the version stays empty
            }
            ServiceInterface.reportActionWithData(service.currentEntity.messageId, 1022,
                    ProtocolUtils.buildVersionReport(service, fileVer), service);
        }

        service.currentEntity.downloadEnded = true;
        DownloadService.handleDownloadStopped(service, notificationId, service.currentEntity, status);
    }

    @Override
    public final void onProgress(long sent, long total) {
        new StringBuilder(strings[1]).append((int) (((float) sent / (float) total) * 100)).append(strings[2]).append(sent).append(strings[0]).append(total).toString();
        Logger.verbose();
        // Silent downloads keep running but show no progress.
        if (!silent) {
            service.updateProgress(service.currentEntity, notificationId, sent, total);
        }
    }

    @Override
    public final void onDownloaded(String path, boolean installed) {
        service.currentEntity.downloadSucceeded = true;
        DownloadService.downloadingRequests.remove(service.currentEntity);
        // The result code starts at 1001 and changes with the entity kind. An APK whose package
        // and version code are already installed gives 1003, a resource gives 1004, and a plain
        // file keeps 1001. The installed flag then overrides all of these with 1013; for example,
        // a resource finished with installed true reports 1013, not 1004.
        int status = 1001;
        if (service.currentEntity.isApk()) {
            ApkEntity apk = (ApkEntity) service.currentEntity;
            // 记录路径
            apk.apkPath = path;
            // Starts false, and only the installed check below can turn it true.
            apk.alreadyInstalled = false;
            if (PackageChecker.isInstalled(apk.appPackageName, apk.appVersionCode, service)) {
                status = 1003;
                apk.alreadyInstalled = true;
            }
        } else if (service.currentEntity.isResource()) {
            ResourceEntity resource = (ResourceEntity) service.currentEntity;
            resource.resourcePath = path;
            status = 1004;
        } else if (service.currentEntity.isFile()) {
            service.currentEntity.filePath = path;
        }

        if (installed) {
            status = 1013;
        }
        ServiceInterface.reportAction(service.currentEntity.messageId, status, service);

        // File downloads post nothing. Other kinds send an empty message to the service handler
        // after 500 ms, with the notification id as its code.
        if (!service.currentEntity.isFile()) {
            service.handler.sendEmptyMessageDelayed(notificationId, 500L);
        }
        // Marked ended only after the report above, then handed to DownloadService as finished.
        service.currentEntity.downloadEnded = true;
        DownloadService.handleDownloadFinished(service, service.currentEntity);
    }
}
