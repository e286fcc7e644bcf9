package cn.jpush.android.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the reports that could not be sent, in the app's preferences.
 */
public final class MessageStore2 {
    static final String PREFS_NAME = "push_unsent_reports";

    public static void save(Context context, String target, String payload) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(target + "#" + prefs.getAll().size(), payload).apply();
    }
}
