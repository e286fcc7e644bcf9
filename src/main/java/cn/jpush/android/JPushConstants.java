/*
 * Static fields the push code shares; both stay null until PushService.onCreate fills them.
 */
package cn.jpush.android;

import android.content.Context;

/**
 * What the push code shares: both are set when PushService is created.
 */
public final class JPushConstants {
    /** The application's client key, from the settings. */
    public static String clientKey;
    /**
     * Holds the application context, so it is not tied to one service instance.
     */
    public static Context appContext;
}
