/*
 * Exception raised to end a download early; it carries only a message.
 */
package cn.jpush.android;

/**
 * A download that can't go on (cancelled, or a bad content length); not an IOException.
 */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
