/*
 * Shows the SDK splash screen on white, then opens this app's main screen.
 */
package com.daldara.game.sdk.platform.quick;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

/**
 * 闪屏页
 */

public class SplashActivity extends QuickSdkSplashActivity {

    /**
     * @return 返回闪屏页的背景颜色（白色）
     */
    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * 闪屏页结束的时候调用的方法，启动游戏主界面
     */
    @Override
    public void onSplashStop() {
        // The implicit action is limited to this app's own package, so only its activity declaring
        // QuickSDK.MAIN is started.
        Intent intent = new Intent("QuickSDK.MAIN");
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }
}
