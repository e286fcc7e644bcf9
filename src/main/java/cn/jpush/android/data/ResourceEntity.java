/*
 * A DownloadRequest fixed to TYPE_RESOURCE, so keepsFileName() returns true for it.
 */
package cn.jpush.android.data;

/**
 * A message's resource file to download.
 */
public class ResourceEntity extends DownloadRequest {
    /**
     * Path of the saved resource; null until set.
     */
    public String resourcePath;

    public ResourceEntity(String messageId, String name, String url, String checksum) {
        super(messageId, name, url, checksum, TYPE_RESOURCE);
    }
}
