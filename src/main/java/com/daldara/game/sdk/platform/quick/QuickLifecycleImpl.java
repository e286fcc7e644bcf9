/*
 * Acts as the lifecycle adapter handed out by the Quick platform implementation. The host game
 * calls these methods from its own Activity callbacks, and each one passes the event straight to
 * the Sdk singleton. It keeps no state, so the activity given to the constructor is only logged,
 * and each event uses the activity passed with it.
 */
package com.daldara.game.sdk.platform.quick;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.Sdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;

/**
 * Forwards each host Activity lifecycle event to Sdk.getInstance(), logging it first under the
 * "DaldaRaSdk" tag.
 */
public class QuickLifecycleImpl implements IPlatformSdkLifecycle {
    public QuickLifecycleImpl(Activity activity) {
        Log.e("DaldaRaSdk", "QuickLifecycleImpl: " + activity);
    }

    @Override
    public void onCreate(Activity activity, Intent intent) {
        Log.e("DaldaRaSdk", "onCreate: " + activity + ", " + intent);
        // Sdk.getInstance() is looked up on every call rather than cached, so each event reaches
        // whatever instance the SDK holds at that moment.
        Sdk.getInstance().onCreate(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.e("DaldaRaSdk", "onNewIntent: " + activity + ", " + intent);
        // Unlike the other events, only the new Intent is passed on; the activity argument is used
        // for the log line alone.
        Sdk.getInstance().onNewIntent(intent);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.e("DaldaRaSdk", "onActivityResult: " + activity + ", " + requestCode
                + ", " + resultCode + ", " + data);
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStart(Activity activity) {
        Log.e("DaldaRaSdk", "onStart: " + activity);
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.e("DaldaRaSdk", "onPause: " + activity);
        Sdk.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Log.e("DaldaRaSdk", "onResume: " + activity);
        Sdk.getInstance().onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.e("DaldaRaSdk", "onRestart: " + activity);
        Sdk.getInstance().onRestart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.e("DaldaRaSdk", "onStop: " + activity);
        Sdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.e("DaldaRaSdk", "onDestroy: " + activity);
        Sdk.getInstance().onDestroy(activity);
    }
}
