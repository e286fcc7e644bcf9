/*
 * Every no-argument method calls here() at a fixed level under the tag "JPush", and the tagged
 * methods pass straight to android.util.Log. exception, ioException and downloadException all log
 * at ERROR in the same way, and trace logs at DEBUG.
 */
package cn.jpush.android.util;

import android.util.Log;

/**
 * The push code's log. A call without arguments writes one line at its level naming where it was
 * called from (class, method, line); a call with a tag and a message goes to android.util.Log.
 */
public final class Logger {
    private static final String TAG = "JPush";

    public static void verbose() {
        here(Log.VERBOSE);
    }

    public static void debug() {
        here(Log.DEBUG);
    }

    public static void info() {
        here(Log.INFO);
    }

    public static void warn() {
        here(Log.WARN);
    }

    public static void error() {
        here(Log.ERROR);
    }

    public static void exception() {
        here(Log.ERROR);
    }

    public static void ioException() {
        here(Log.ERROR);
    }

    public static void downloadException() {
        here(Log.ERROR);
    }

    public static void trace() {
        here(Log.DEBUG);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Creates a Throwable only to read the stack; adding a method layer between a public call and
     * this one would move index 2 to the wrong frame. The element's toString gives
     * class.method(file:line).
     */
    private static void here(int level) {
        // [0] is this method, [1] the public call, [2] its caller
        Log.println(level, TAG, String.valueOf(new Throwable().getStackTrace()[2]));
    }
}
