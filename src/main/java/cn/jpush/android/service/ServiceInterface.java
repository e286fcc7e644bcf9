/*
 * settings reads the application's manifest meta-data and always returns a Bundle. reportAction
 * and reportActionWithData build a JSON action report. sendReport loads the report hosts and ports
 * from the settings into static fields on the first call, then queues a UdpSendTask on a single
 * sender thread. isPushStopped reads a flag from SharedPrefs.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.util.Logger;
import cn.jpush.android.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push code's reports to the report server, and its settings (the manifest's meta-data).
 */
public final class ServiceInterface {
    /**
     * Loaded by sendReport while udpHost is null; if the meta-data key is missing, the load runs
     * again on every report.
     */
    public static String udpHost;
    public static int udpPort;
    public static String secondaryUdpHost;
    public static int secondaryUdpPort;
    /**
     * One thread, so reports go out in the order they were queued and never on the caller's
     * thread.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    /** The settings: the application's meta-data in the manifest. */
    static Bundle settings(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Never null: no meta-data or an unknown package gives an empty Bundle, so callers'
            // getString and getInt return null or 0.
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static void reportAction(String messageId, int code, Context context) {
        // With null data, the report has no "data" key.
        reportActionWithData(messageId, code, null, context);
    }

    public static void reportActionWithData(String messageId, int code, String data, Context context) {
        try {
            // "time" is in Unix seconds; example: 12345678 ms becomes 12345.
            JSONObject report = new JSONObject().put("msg_id", messageId).put("result", code)
                    .put("time", System.currentTimeMillis() / 1000);
            if (data != null) {
                report.put("data", data);
            }
            sendReport(context, "action", report.toString());
        } catch (JSONException e) {
            // A JSON failure is only logged, and nothing is sent.
            Logger.exception();
        }
    }

    /** Sends a report off the calling thread, as a datagram to the report host of the settings. */
    public static void sendReport(Context context, String target, String payload) {
        // Only udpHost is tested, so once it is set the ports and the secondary host are never
        // read again.
        if (udpHost == null) {
            Bundle settings = settings(context);
            udpHost = settings.getString("PUSH_REPORT_HOST");
            udpPort = settings.getInt("PUSH_REPORT_PORT");
            secondaryUdpHost = settings.getString("PUSH_REPORT_SECONDARY_HOST");
            secondaryUdpPort = settings.getInt("PUSH_REPORT_SECONDARY_PORT");
        }
        // getBytes() uses the default charset, which is UTF-8 on Android.
        sender.execute(new UdpSendTask(target, payload.getBytes()));
    }

    public static boolean isPushStopped(Context context) {
        // false when the key was never written.
        return SharedPrefs.getBoolean(context, "push_stopped", false);
    }
}
