/*
 * Contract the game codes against for every platform SDK step, from init and login to pay, role
 * reports, age check, float view and exit. Results come back through a PlatformCallBackListener,
 * or through an SDKCallBackListener for logout, authentication and exit. MainActivity shows the
 * order it needs: set the logout listener, then init, then log in only after init reports 1.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

/**
 * The game's way to a platform SDK; each platform (QuickSdkImpl) implements it.
 */
public interface IPlatformSdk {
    void initPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void loginPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void logoutPlatformSDK(Activity activity, PlatformCallBackListener listener);

    void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo);

    void checkAge(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    /**
     * Returns whether the key event was consumed; a 241 on the listener asks the caller to finish.
     */
    boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener exitGameListener);

    void setOnLogoutListener(SDKCallBackListener onLogoutListener);

    void setOnAuthenticationListener(SDKCallBackListener onAuthenticationListener);

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting);

    void showFloatView(Activity activity);

    void closeFloatView(Activity activity);

    IPlatformSdkLifecycle getLifecycle();

    String getPlatformName(Activity activity);

    String getPayWayCode(Activity activity);

    boolean hasSplashPage();
}
