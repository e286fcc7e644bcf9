package com.daldara.game.sdk;

import android.util.Log;

import com.quicksdk.QuickSdkApplication;
import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

public class DaldaRaApplication extends QuickSdkApplication {
    @Override
    public void onCreate() {
        // QuickSdkApplication setup runs first; DaldaRaApplicationUtils.onCreate is called only
        // after it returns.
        super.onCreate();
        Log.i("Quick_SDK", "进入自己的application");
        DaldaRaApplicationUtils.onCreate(this);
    }
}
