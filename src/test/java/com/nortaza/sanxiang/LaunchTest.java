/*
 * Runs the whole launch under Robolectric's paused main looper, so nothing posted or delayed runs
 * until the test idles the looper. The application must start the push service first, then the
 * activity named by the launcher intent is built and checked. Its delayed stop callback runs only
 * after the looper is advanced, and the intent it fires is resolved through the manifest rather
 * than taken by class. MainActivity gets half a second of looper time, and the result is checked
 * only through ShadowLog lines under the MainActivity and QuickSDK tags.
 */
package com.nortaza.sanxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.quicksdk.QuickSdkSplashActivity;

import cn.jpush.android.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app the way a user does: the launcher activity, its splash, then MainActivity through
 * the "QuickSDK.MAIN" intent, init and login. Run with -Drobolectric.logging=stdout to see the log.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchRunsSplashInitAndLogin() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // getNextStartedService gives null when no service was started, so an application that
        // skips the push service fails on the next line with a NullPointerException rather than an
        // assertion.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up from the manifest's launcher entry; setup() takes it through
        // create, start and resume, so the splash view is in place when the next line runs.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // View.setBackgroundColor gives the splash's only child a ColorDrawable, so this reads
        // back what getBackgroundColor returned.
        assertEquals(Color.WHITE, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Idling exactly SPLASH_MILLIS advances the clock far enough for the postDelayed
        // onSplashStop to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickSdkSplashActivity.SPLASH_MILLIS));
        assertTrue(splash.isFinishing());

        Intent main = shadowOf(splash).getNextStartedActivity();
        // Resolving through the package manager checks the manifest's intent filter as well as the
        // target class.
        ResolveInfo handler = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Init and login only show up in the log if they happen within these 500 ms of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("init: 1")));
        // The trailing space keeps a line such as "login: 30" from matching.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("login: 3 ")));
        // Sdk.onCreate writes this under the QuickSDK tag, so MainActivity must pass its onCreate
        // on to the SDK.
        assertTrue(ShadowLog.getLogsForTag("QuickSDK").stream().anyMatch(l -> l.msg.equals("Sdk.onCreate")));
    }
}
