/*
 * A TYPE_APK download that also names the target package and version, so the installed app can be
 * compared before the installer runs.
 */
package cn.jpush.android.data;

/**
 * A message's APK to download and install.
 */
public class ApkEntity extends DownloadRequest {
    public final String appPackageName;
    public final int appVersionCode;
    public final String appVersion;
    /**
     * Where the APK was saved; DownloadService builds the installer intent from this path.
     */
    public String apkPath;
    /**
     * When true, DownloadService does not open the installer once the download finishes.
     */
    public boolean alreadyInstalled;

    public ApkEntity(String messageId, String name, String url, String checksum,
                     String appPackageName, int appVersionCode, String appVersion) {
        super(messageId, name, url, checksum, TYPE_APK);
        this.appPackageName = appPackageName;
        this.appVersionCode = appVersionCode;
        this.appVersion = appVersion;
    }
}
