/*
 * Reads header fields from a frame and builds the client-description texts. Both text builders get
 * the app version from appVersion, which falls back to an empty string.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frames and client data of the push protocol. A frame starts with its whole length (bytes 0-1,
 * big-endian) and the protocol version (byte 2).
 */
public final class ProtocolUtils {
    public static int getLength(byte[] frame) {
        // Masking with 0xff stops bytes above 127 from sign-extending; example: {0x01, 0x2c} gives
        // 256 + 44 = 300.
        return ((frame[0] & 0xff) << 8) | (frame[1] & 0xff);
    }

    public static int getVersion(byte[] frame) {
        // Unsigned, so 0–255.
        return frame[2] & 0xff;
    }

    /** Package, app version, device model and OS version. */
    public static String getClientInfo(Context context) {
        return context.getPackageName() + "," + appVersion(context) + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    /** JSON text with the app's version and the downloaded file's version. */
    public static String buildVersionReport(Context context, String fileVersion) {
        try {
            return new JSONObject().put("app_version", appVersion(context)).put("file_version", fileVersion).toString();
        } catch (JSONException e) {
            // With constant keys and String values, this is not expected; if it happens it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package falls back to empty text.
            return "";
        }
    }
}
