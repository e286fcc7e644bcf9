/*
 * Keeps login statistics in SharedPrefs between runs. sendStats reads all four values and queues a
 * "stats" report through ServiceInterface. It does not clear them; resetStats is a separate call
 * that sets all four back to 0.
 */
package cn.jpush.android.util;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login statistics, kept in SharedPrefs until they are sent as a report.
 */
public final class PushStats {
    private static final String LOGIN_COUNT = "stats_login_count";
    private static final String LOGIN_FAIL_COUNT = "stats_login_fail_count";
    private static final String LOGIN_LATENCY = "stats_login_latency";
    private static final String BASE_TIME = "stats_base_time";

    public static int getLoginCount(Context context) {
        // 0 when never stored.
        return SharedPrefs.getInt(context, LOGIN_COUNT, 0);
    }

    public static void setLoginCount(Context context, int count) {
        SharedPrefs.putInt(context, LOGIN_COUNT, count);
    }

    public static int getLoginFailCount(Context context) {
        return SharedPrefs.getInt(context, LOGIN_FAIL_COUNT, 0);
    }

    public static void setLoginFailCount(Context context, int count) {
        SharedPrefs.putInt(context, LOGIN_FAIL_COUNT, count);
    }

    public static void setLoginLatency(Context context, long latency) {
        // There is no getter; only sendStats reads the latency.
        SharedPrefs.putLong(context, LOGIN_LATENCY, latency);
    }

    /** The server time (seconds) that the statistics count from; 0 before the first login. */
    public static long getBaseTime(Context context) {
        return SharedPrefs.getLong(context, BASE_TIME, 0);
    }

    public static void setBaseTime(Context context, long time) {
        SharedPrefs.putLong(context, BASE_TIME, time);
    }

    public static void sendStats(Context context) {
        try {
            JSONObject stats = new JSONObject()
                    .put("login_count", getLoginCount(context))
                    .put("login_fail_count", getLoginFailCount(context))
                    .put("login_latency", SharedPrefs.getLong(context, LOGIN_LATENCY, 0))
                    .put("base_time", getBaseTime(context));
            // Only queues the report; any sending error happens later on ServiceInterface's thread
            // and never reaches this catch.
            ServiceInterface.sendReport(context, "stats", stats.toString());
        } catch (JSONException e) {
            Logger.exception();
        }
    }

    public static void resetStats(Context context) {
        setLoginCount(context, 0);
        setLoginFailCount(context, 0);
        setLoginLatency(context, 0);
        // Setting base time back to 0 restores the "before first login" value that getBaseTime
        // describes.
        setBaseTime(context, 0);
    }
}
