/*
 * Static hook for an Application's onCreate that logs under the DaldaRaSdk tag and starts the
 * JPush PushService through an explicit intent.
 */
package com.daldara.game.sdk.util;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.service.PushService;

/**
 * The application-level start of the bundled push code.
 */
public class DaldaRaApplicationUtils {
    public static void onCreate(Application application) {
        Log.i("DaldaRaSdk", "starting PushService");
        application.startService(new Intent(application, PushService.class));
    }
}
