/*
 * Serializable so it can travel as an intent extra. The type code chosen at construction decides
 * which is* method returns true. The flags, retryTimes and filePath are mutable outcome fields,
 * filled in while the request is processed.
 */
package cn.jpush.android.data;

import java.io.Serializable;

/**
 * A message's file to download, handed to DownloadService in its intent, with the outcome of the
 * download written back into it.
 */
public class DownloadRequest implements Serializable {
    /**
     * Type codes for the constructor; each one makes exactly one is* method return true.
     */
    public static final int TYPE_APK = 1;
    public static final int TYPE_RESOURCE = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_LOG = 4;

    public final String messageId;
    public final String name;
    private final String url;
    /** MD5 hex of the file, or empty for none. */
    private final String checksum;
    private final int type;
    /**
     * Starts at 0; nothing in this class changes it.
     */
    public int retryTimes;
    /**
     * All three outcome flags are false at construction.
     */
    public boolean downloadFailed;
    public boolean downloadSucceeded;
    public boolean downloadEnded;
    public String filePath;

    public DownloadRequest(String messageId, String name, String url, String checksum, int type) {
        this.messageId = messageId;
        this.name = name;
        this.url = url;
        this.checksum = checksum;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }

    public boolean isApk() {
        return type == TYPE_APK;
    }

    public boolean isResource() {
        return type == TYPE_RESOURCE;
    }

    public boolean isFile() {
        return type == TYPE_FILE;
    }

    public boolean isLog() {
        return type == TYPE_LOG;
    }

    /** The kinds saved under their URL's suffix. */
    public boolean keepsFileName() {
        // False for APK and log requests, and for any type code outside 1–4.
        return isResource() || isFile();
    }
}
