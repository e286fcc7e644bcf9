// Stand-in for the platform SDK's entry point (com.quicksdk), which can't be had here: init checks the
// product code and key, exit reports to the exit notifier, and the lifecycle calls only log. See README.md.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            QuickSDK.getInstance().getInitNotifier().onFailed("init failed", "product code or key missing");
        } else {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().getExitNotifier().onSuccess();
    }

    public void onCreate(Activity activity) {
        event("onCreate");
    }

    public void onNewIntent(Intent intent) {
        event("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        event("onActivityResult");
    }

    public void onStart(Activity activity) {
        event("onStart");
    }

    public void onPause(Activity activity) {
        event("onPause");
    }

    public void onResume(Activity activity) {
        event("onResume");
    }

    public void onRestart(Activity activity) {
        event("onRestart");
    }

    public void onStop(Activity activity) {
        event("onStop");
    }

    public void onDestroy(Activity activity) {
        event("onDestroy");
    }

    private static void event(String name) {
        Log.d("QuickSDK", "Sdk." + name);
    }
}
