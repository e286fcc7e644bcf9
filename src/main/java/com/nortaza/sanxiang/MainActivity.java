/*
 * Creates one QuickSdkImpl and one DaldaRaSdkSetting per Activity instance and reuses both for
 * every call. In onCreate the order is the logout listener, then init, then the SDK's own
 * onCreate. Login can start from init code 1 or from logout code 215, so a logout or an account
 * switch leads straight into a fresh login. Each other lifecycle callback is forwarded after its
 * super call.
 */
package com.nortaza.sanxiang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.platform.quick.QuickSdkImpl;

/**
 * The game's place, opened by SplashActivity's "QuickSDK.MAIN" intent: it starts the platform SDK,
 * logs in once init reports 1, and hands its lifecycle and back key to the SDK.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private final QuickSdkImpl sdk = new QuickSdkImpl();
    private final DaldaRaSdkSetting setting = new DaldaRaSdkSetting();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before init so that no logout goes unheard; in QuickSdkImplTest, 215 covers
        // both logout and account switch, and each leads to login again.
        sdk.setOnLogoutListener((code, msg) -> {
            Log.i(TAG, "logout: " + code + " " + msg);
            if (code == 215) {
                login();
            }
        });
        // The result arrives later, half a second later in QuickSdkImplTest; a failure such as
        // code 2 is only logged, and no login follows.
        sdk.initPlatformSdk(this, setting, (code, msg, flag) -> {
            Log.i(TAG, "init: " + code + " " + msg);
            if (code == 1) {
                login();
            }
        });
        sdk.getLifecycle().onCreate(this, getIntent());
    }

    private void login() {
        // The result is only logged: on success the message is the platform uid, which nothing
        // here stores.
        sdk.loginPlatformSdk(this, setting, (code, msg, flag) -> Log.i(TAG, "login: " + code + " " + msg));
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.getLifecycle().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.getLifecycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.getLifecycle().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.getLifecycle().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.getLifecycle().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.getLifecycle().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.getLifecycle().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.getLifecycle().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only code 241 finishes here; when the game's own dialog is used, the SDK finishes
            // the Activity itself. The returned flag tells Android whether the key was handled.
            return sdk.exitGame(this, keyCode, event, (code, msg) -> {
                if (code == 241) {
                    finish();
                }
            });
        }
        return super.onKeyDown(keyCode, event);
    }
}
