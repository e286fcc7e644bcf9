/*
 * Forwards each Activity callback, with the Activity and any intent or result data, to the
 * platform SDK; it is obtained through IPlatformSdk.getLifecycle, and MainActivity calls it right
 * after the matching super call.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * The host Activity's lifecycle events, handed on to the platform SDK.
 */
public interface IPlatformSdkLifecycle {
    void onCreate(Activity activity, Intent intent);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
