// Stand-in for the platform SDK's Application class (com.quicksdk), a sign-in and billing service
// that can't be had here. See README.md.
package com.quicksdk;

import android.app.Application;
import android.util.Log;

public class QuickSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("QuickSDK", "QuickSdkApplication.onCreate");
    }
}
