/*
 * Adapts the game's IPlatformSdk contract to the Quick channel SDK. initPlatformSdk loads
 * quick.ini through QuickData, registers one notifier per SDK event and then starts Sdk.init.
 * Later SDK callbacks come back through those notifiers to private helpers, which report numeric
 * codes to listeners that the matching public calls stored in fields. Login, pay, logout and exit
 * each need their listener stored before the SDK answers; loginPlatformSdk, payPlatformSdk,
 * setOnLogoutListener and exitGame set them. mActivity is overwritten by most calls, so it holds
 * the activity of whichever of them ran last.
 */
package com.daldara.game.sdk.platform.quick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class QuickSdkImpl implements IPlatformSdk {
    public static final String TAG = "DaldaRaSdk";
    private Activity mActivity;
    /** SDK 初始化调用 */
    private PlatformCallBackListener mInitPlatformCallBackListener;
    /** 在SDK初始登录时调用 */
    private PlatformCallBackListener mLoginPlatformCallBackListener;
    /** 在SDK登录注销回来后调用 */
    private SDKCallBackListener mLogOutPlatformCallBackListener;
    /** 支付成功与失败回调 */
    private PlatformCallBackListener mPayPlatformCallBackListener;
    /** 初始实名认证与实名认证完成 */
    private PlatformCallBackListener mRealNamePlatformCallBackListener;
    /**
     * Set on each exitGame call and read when the SDK's exit notifier reports success.
     */
    private SDKCallBackListener mOnExitGameListener;
    /**
     * Created in initPlatformSdk; getLifecycle returns null until then.
     */
    private QuickLifecycleImpl mPlatformLifecycleImpl;

    /**
     * Returns before the SDK is initialised; the result arrives later through the init notifier as
     * callback code 1 or 2 on the listener saved here.
     */
    @Override
    public void initPlatformSdk(final Activity activity,
                                DaldaRaSdkSetting daldaraSdkSetting,
                                PlatformCallBackListener initPlatformCallBackListener) {
        Log.e(TAG, "initPlatformSdk...start...");
        mActivity = activity;
        mInitPlatformCallBackListener = initPlatformCallBackListener;
        // Reads quick.ini now so productCode and productKey are ready for the Sdk.init call in the
        // delayed task.
        QuickData.initData(mActivity);
        mPlatformLifecycleImpl = new QuickLifecycleImpl(mActivity);
        // Forwards a resume event at once through the new lifecycle adapter, before any host
        // lifecycle callback has reached it.
        mPlatformLifecycleImpl.onResume(mActivity);
        // 0 表示横屏
        if (daldaraSdkSetting.getOrientation() == 0) {
            // Orientation 0 selects landscape; every other value, such as 1, selects portrait.
            QuickSDK.getInstance().setIsLandScape(true);
        } else {
            QuickSDK.getInstance().setIsLandScape(false);
        }
        // Writes skipSplash=true into the caller's setting object, so the caller sees the change
        // after this method returns.
        daldaraSdkSetting.setSkipSplash(true);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread. The task then runs 500 ms later on that same
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // All notifiers are registered before Sdk.init at the end of this task, so the
                // init result and every later event find a handler.
                QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
                    public void onSuccess(UserInfo userInfo) {
                        // Passes on only the UID; onLoginSuccess still treats an empty or "null"
                        // UID as a failure.
                        onLoginSuccess(userInfo.getUID());
                    }

                    @Override
                    public void onCancel() {
                        onLoginFailure();
                    }

                    public void onFailed(String s, String s1) {
                        onLoginFailure();
                    }
                });
                //sdk初始化
                QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
                    public void onSuccess() {
                        onInitSuccess();
                        Log.e(TAG, "InitNotifier...onSuccess...");
                    }

                    public void onFailed(String s, String s1) {
                        onInitFailure();
                        Log.e(TAG, "InitNotifier...onFailed...");
                    }
                });
                //sdk注销
                QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        // Both a successful logout and an account switch end in the same logout
                        // callback, code 215.
                        onLogout();
                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });

                //切换账号
                QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier(){
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        onLogout();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFailed(String str, String str1) {
                    }
                });

                //充值接口
                QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
                    @Override
                    public void onSuccess(String s, String s1, String extrasParams) {
                        // Success always reports code 6 because true is passed; the SDK's order
                        // strings and extras are not forwarded.
                        onPayComplete(true);
                    }

                    public void onCancel(String s) {
                        onPayCancel();
                    }

                    public void onFailed(String s, String s1, String s2) {
                        onPayFailure();
                    }
                });
                //退出
                QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

                    @Override
                    public void onSuccess() {
                        // Passing false gives exit code 241 in onExitSuccess.
                        onExitSuccess(false);
                    }

                    @Override
                    public void onFailed(String str, String str2) {

                    }
                });

                // Uses the productCode and productKey that QuickData.initData read earlier in this
                // method.
                Sdk.getInstance().init(activity, QuickData.productCode, QuickData.productKey);
            }
        }, 500);

        Log.e(TAG, "initPlatformSdk...end...");
    }

    @Override
    public void loginPlatformSdk(Activity activity,
                                 DaldaRaSdkSetting daldaraSdkSetting,
                                 PlatformCallBackListener loginPlatformCallBackListener) {

        Log.e(TAG, "loginPlatformSdk...start...");
        mActivity = activity;
        mLoginPlatformCallBackListener = loginPlatformCallBackListener;
        // Only starts the SDK login. The outcome reaches mLoginPlatformCallBackListener later
        // through the login notifier registered during init, as code 3 with the UID or code 5.
        User.getInstance().login(mActivity);
        Log.e(TAG, "loginPlatformSdk...end...");
    }

    @Override
    public void logoutPlatformSDK(Activity activity, PlatformCallBackListener platformLogoutCallBackListener) {
        //注销接口
        Log.e(TAG, "logoutPlatformSDK...start...");
        mActivity = activity;
        // The result comes back through the logout notifier to the listener from
        // setOnLogoutListener, not the one passed here.
        User.getInstance().logout(mActivity);//退出登录接口
        Log.e(TAG, "logoutPlatformSDK...end...");
    }

    @Override
    public void payPlatformSdk(Activity activity,
                               PayData payData,
                               DaldaRaSdkSetting daldaraSdkSetting,
                               PlatformCallBackListener payPlatformCallBackListener) {

        Log.e(TAG, "payPlatformSdk...start...");
        mActivity = activity;
        mPayPlatformCallBackListener = payPlatformCallBackListener;
        //角色信息
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(payData.getServerId());
        gameRoleInfo.setServerName(payData.getServerName());
        gameRoleInfo.setGameRoleName(payData.getRoleName());
        gameRoleInfo.setGameRoleID(payData.getRoleId());
        gameRoleInfo.setGameUserLevel(payData.getRoleLevel());
        gameRoleInfo.setVipLevel("0");
        gameRoleInfo.setGameBalance("0");
        gameRoleInfo.setPartyName("无");
        String productName = "";
        // The goods name falls back to the description when the product name is empty; for
        // example, name "" with description "60 gems" sends "60 gems".
        if (TextUtils.isEmpty(payData.getProductName())) {
            productName = payData.getProductDec();
        } else {
            productName = payData.getProductName();
        }
        OrderInfo orderInfo = new OrderInfo();
        // The game's order number fills both the CP order ID and the pass-through extras. Because
        // one unit is bought, amount and unit price are both payData.getMoney().
        orderInfo.setCpOrderID(payData.getBoRanOrderNum());//订单号
        orderInfo.setGoodsName(productName);//道具名称
        orderInfo.setCount(1);//购买数量
        orderInfo.setAmount(payData.getMoney());//金额
        orderInfo.setGoodsID(payData.getProductId());//商品ID
        orderInfo.setGoodsDesc(payData.getProductDec());//商品描述
        orderInfo.setPrice(payData.getMoney());//商品单价
        orderInfo.setExtrasParams(payData.getBoRanOrderNum());//透传参数
        // The result arrives later through the pay notifier as code 6, 7 or 8 to
        // mPayPlatformCallBackListener.
        Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
        Log.e(TAG, "payPlatformSdk...end...");
    }

    /**
     * 上报数据
     * @param activity   Activity
     * @param gameRoleInfo  GameRoleInfo
     */
    @Override
    public void commitGameRole(Activity activity, com.daldara.game.sdk.data.bean.GameRoleInfo gameRoleInfo) {

        Log.e(TAG, "commitGameRole...start...");
        mActivity = activity;
        GameRoleInfo sdkRoleInfo = new GameRoleInfo();
        //服务器ID
        sdkRoleInfo.setServerID(gameRoleInfo.getServerId());
        // 服务器名
        sdkRoleInfo.setServerName(gameRoleInfo.getServerName());
        // 角色名
        sdkRoleInfo.setGameRoleName(gameRoleInfo.getRoleName());
        // 角色Id
        sdkRoleInfo.setGameRoleID(gameRoleInfo.getRoleId());
        // 角色等级
        sdkRoleInfo.setGameUserLevel(gameRoleInfo.getRoleLevel());
        // vip等级
        sdkRoleInfo.setVipLevel("0");
        // 金钱
        sdkRoleInfo.setGameBalance("0");
        // 所属工会名称
        sdkRoleInfo.setPartyName("无");
        // Fields with no source in the game's role data are sent as fixed values. The party role
        // ID and name reuse the role's own ID and name.
        sdkRoleInfo.setRoleCreateTime("0");
        sdkRoleInfo.setPartyId("0");
        sdkRoleInfo.setGameRoleGender("");
        sdkRoleInfo.setGameRolePower("0");
        sdkRoleInfo.setPartyRoleId(gameRoleInfo.getRoleId());
        sdkRoleInfo.setPartyRoleName(gameRoleInfo.getRoleName());
        sdkRoleInfo.setProfessionId("0");
        sdkRoleInfo.setProfession("0");
        sdkRoleInfo.setFriendlist("无");
        // Upload type 3 is the only value that passes true as the third argument; every other type
        // passes false.
        if (gameRoleInfo.getUploadType() == 3) {
            User.getInstance().setGameRoleInfo(activity, sdkRoleInfo, true);
        } else {
            User.getInstance().setGameRoleInfo(activity, sdkRoleInfo, false);
        }
        Log.e(TAG, "commitGameRole...end...");
    }

    @Override
    public void checkAge(Activity activity,
                         DaldaRaSdkSetting daldaraSdkSetting,
                         PlatformCallBackListener currentRealNamePlatformCallBackListener) {

        Log.e(TAG, "checkAge...start...");
        mRealNamePlatformCallBackListener = currentRealNamePlatformCallBackListener;
        // Answers the real-name check immediately and synchronously with code 10 and message "4",
        // without calling the SDK.
        mRealNamePlatformCallBackListener.callBack(10, "4", false);
        Log.e(TAG, "checkAge...end...");
    }

    @Override
    public boolean exitGame(final Activity activity,
                            int keyCode,
                            KeyEvent event,
                            SDKCallBackListener exitGameListener) {

        Log.e(TAG, "exitGame...start..." + keyCode + ", " + event);
        mOnExitGameListener = exitGameListener;
        // SDK 自带退出框时交给 SDK 处理，否则弹出游戏自己的确认框
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(activity);
        } else {
            new AlertDialog.Builder(activity).setMessage("是否退出游戏？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Confirming finishes the activity and then kills the whole process.
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }).create().show();
        }
        // Both branches return true, so the caller always sees the key event as handled.
        return true;
    }

    @Override
    public void setOnLogoutListener(SDKCallBackListener onLogoutListener) {
        mLogOutPlatformCallBackListener = onLogoutListener;
    }

    @Override
    public void setOnAuthenticationListener(SDKCallBackListener onAuthenticationListener) {

    }

    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting daldaraSdkSetting) {

    }

    @Override
    public void showFloatView(Activity activity) {
        Log.d(TAG, "显示悬浮球");
    }

    @Override
    public void closeFloatView(Activity activity) {
        Log.d(TAG, "关闭悬浮球");
    }

    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        return mPlatformLifecycleImpl;
    }

    @Override
    public String getPlatformName(Activity activity) {
        // Re-reads quick.ini on every call, so it works even before initPlatformSdk has run.
        QuickData.initData(activity);
        return QuickData.platformName;
    }

    @Override
    public String getPayWayCode(Activity activity) {
        // Does not read the file itself; it returns null unless initPlatformSdk or getPlatformName
        // has already loaded QuickData.
        return QuickData.payWayCode;
    }

    @Override
    public boolean hasSplashPage() {
        return true;
    }

    /** 初始化成功 */
    private void onInitSuccess() {
        // Codes 1 and 2 go to the listener saved by initPlatformSdk; the boolean argument is false
        // in every callback this class makes.
        mInitPlatformCallBackListener.callBack(1, "SDK初始化成功", false);
    }

    /** 初始化失败 */
    private void onInitFailure() {
        mInitPlatformCallBackListener.callBack(2, "SDK初始化失败", false);
    }

    /**
     * 登录成功
     * @param uid 渠道用户ID
     */
    private void onLoginSuccess(String uid) {
        if (isValidUid(uid)) {
            // Code 3 carries the UID itself as the message.
            mLoginPlatformCallBackListener.callBack(3, uid, false);
        }
    }

    /** 登录失败 */
    private void onLoginFailure() {
        mLoginPlatformCallBackListener.callBack(5, "登录失败", false);
    }

    /** 支付完成 */
    private void onPayComplete(boolean isSuccess) {
        if (isSuccess) {
            mPayPlatformCallBackListener.callBack(6, "支付成功", false);
        } else {
            mPayPlatformCallBackListener.callBack(9, "支付成功", false);
        }
    }

    /** 用户取消支付 */
    private void onPayCancel() {
        mPayPlatformCallBackListener.callBack(7, "支付取消", false);
    }

    /** 用户支付失败 */
    private void onPayFailure() {
        mPayPlatformCallBackListener.callBack(8, "支付失败", false);
    }

    //注销
    private void onLogout() {
        // mLogOutPlatformCallBackListener must be set through setOnLogoutListener before the SDK
        // reports a logout or an account switch.
        mLogOutPlatformCallBackListener.callBack(215, "注销成功");
    }

    private void onExitSuccess(boolean isSuccess) {
        // Trace: onExitSuccess(false) keeps 241, while true would switch the code to 243.
        int code = 241;
        if (isSuccess){
            code = 243;
        }
        mOnExitGameListener.callBack(code, "退出游戏");
    }

    private void showObject(Object object) {
        try {
            Map<String, String> errorMsg = new HashMap<>();
            for (Field f : object.getClass().getDeclaredFields()) {
                boolean originAccessible = f.isAccessible();
                try {
                    f.setAccessible(true);
                    Object value = f.get(object);
                    String str = String.valueOf(value);
                    errorMsg.put(f.getName(), fmtNull(str));
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    f.setAccessible(originAccessible);
                }
            }
            Log.e(TAG, errorMsg.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private String fmtNull(String src) {
        if (TextUtils.isEmpty(src)|| TextUtils.equals(src, "null")){
            return "0";
        }
        return src.trim();
    }

    private int fmtInt(String src) {
        src = fmtNull(src);
        if (src.matches("\\d+")) {
            return Integer.parseInt(src);
        }
        return 0;
    }

    /** 验证uid是否有效 */
    private boolean isValidUid(String uid) {
        // An empty UID or the literal text "null" counts as invalid and triggers the login-failure
        // callback (code 5) here, so callers only need to act on true.
        if (TextUtils.isEmpty(uid)|| TextUtils.equals(uid, "null")){
            onLoginFailure();
            return false;
        } else {
            return true;
        }
    }
}
