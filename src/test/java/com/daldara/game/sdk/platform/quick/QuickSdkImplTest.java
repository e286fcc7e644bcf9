/*
 * Robolectric tests of QuickSdkImpl against com.quicksdk singletons whose state the tests set and
 * read back: payment answer, exit-dialog switch, registered notifiers, last order and last role.
 * Every call reports through recorder as "code message", so results reads as a list of outcomes: 1
 * or 2 for init, 3 or 5 for login, 6, 7 or 8 for pay, 10 for the age check, and 215 or 241 through
 * SDKCallBackListener. initSdk runs init and idles 500 ms so the delayed result has arrived, then
 * clears results. tearDown sets the payment answer back to UNPAID and the exit dialog off, because
 * those singletons outlive a test.
 */
package com.daldara.game.sdk.platform.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickSdkImplTest {
    private final QuickSdkImpl sdk = new QuickSdkImpl();
    private final DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
    private final List<String> results = new ArrayList<>();
    private final PlatformCallBackListener recorder = (code, msg, flag) -> results.add(code + " " + msg);
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Payment.getInstance().setAnswer(Payment.Answer.UNPAID);
        QuickSDK.getInstance().setShowExitDialog(false);
    }

    private void initSdk() {
        sdk.initPlatformSdk(activity, setting, recorder);
        // 500 ms is exactly when init reports, as the boundary test below shows at 499 and 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Cleared so the init result does not appear in the test's own list.
        results.clear();
    }

    @Test
    public void initReportsOneAfterHalfASecondInLandscape() {
        sdk.initPlatformSdk(activity, setting, recorder);
        // 499 ms leaves the result pending; one more millisecond reaches the 500 ms delay and
        // delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(List.of(), results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("1 SDK初始化成功"), results);
        // The setting's orientation was never set, so its 0 is what yields landscape; init also
        // sets skipSplash on the shared setting.
        assertTrue(QuickSDK.getInstance().isLandScape());
        assertTrue(setting.isSkipSplash());
    }

    @Test
    public void initReportsTwoWithoutProductCodeOrKey() {
        initSdk();
        // Re-initialising the underlying Sdk directly, first with both values null and then with
        // an empty key, reports 2 each time to the listener that initSdk registered.
        Sdk.getInstance().init(activity, null, null);
        Sdk.getInstance().init(activity, "code", "");
        assertEquals(List.of("2 SDK初始化失败", "2 SDK初始化失败"), results);
    }

    @Test
    public void loginReportsThreeWithTheUidKeptOnTheDevice() {
        initSdk();
        sdk.loginPlatformSdk(activity, setting, recorder);
        sdk.loginPlatformSdk(activity, setting, recorder);
        assertEquals(2, results.size());
        // 36 hex digits and dashes, the shape of a textual UUID; the second login returns the same
        // text, so the uid is kept rather than made anew.
        assertTrue(results.get(0).matches("3 [0-9a-f-]{36}"));
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void loginReportsFiveOnEmptyOrNullUidCancelAndFailure() {
        initSdk();
        sdk.loginPlatformSdk(activity, setting, recorder);
        results.clear();
        // The notifier registered during init is fetched back from QuickSDK, so the test can fire
        // each outcome directly.
        LoginNotifier notifier = QuickSDK.getInstance().getLoginNotifier();
        // An empty uid and the literal string "null" both count as a failure, just like a cancel
        // or an explicit failure.
        notifier.onSuccess(new UserInfo(""));
        notifier.onSuccess(new UserInfo("null"));
        notifier.onCancel();
        notifier.onFailed("failed", "");
        assertEquals(List.of("5 登录失败", "5 登录失败", "5 登录失败", "5 登录失败"), results);
    }

    @Test
    public void logoutAndAccountSwitchReport215() {
        initSdk();
        List<Integer> codes = new ArrayList<>();
        sdk.setOnLogoutListener((code, msg) -> codes.add(code));
        sdk.logoutPlatformSDK(activity, recorder);
        // An account switch reaches the same logout listener with 215; in MainActivity that code
        // starts a new login.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("other"));
        assertEquals(List.of(215, 215), codes);
    }

    private static PayData payData(String productName) {
        PayData payData = new PayData();
        payData.setBoRanOrderNum("order-1");
        payData.setProductId("gems60");
        payData.setProductName(productName);
        payData.setProductDec("60 gems");
        payData.setMoney(6.0);
        payData.setRoleId("r1");
        return payData;
    }

    @Test
    public void paidOrderReportsSix() {
        initSdk();
        Payment.getInstance().setAnswer(Payment.Answer.PAID);
        sdk.payPlatformSdk(activity, payData("Gem pack"), setting, recorder);
        assertEquals(List.of("6 支付成功"), results);
        OrderInfo order = Payment.getInstance().getOrderInfo();
        assertEquals("Gem pack", order.getGoodsName());
        assertEquals("order-1", order.getCpOrderID());
        assertEquals("order-1", order.getExtrasParams());
        assertEquals(6.0, order.getAmount(), 0);
    }

    @Test
    public void cancelledAndUnpaidOrdersAndTheNameFallback() {
        initSdk();
        // Results from both calls collect in order, so the list shows the cancel and then the
        // failure.
        Payment.getInstance().setAnswer(Payment.Answer.CANCELLED);
        sdk.payPlatformSdk(activity, payData(""), setting, recorder);
        assertEquals("60 gems", Payment.getInstance().getOrderInfo().getGoodsName());
        Payment.getInstance().setAnswer(Payment.Answer.UNPAID);
        sdk.payPlatformSdk(activity, payData("Gem pack"), setting, recorder);
        assertEquals(List.of("7 支付取消", "8 支付失败"), results);
    }

    @Test
    public void roleReportPassesTrueOnlyForUploadTypeThree() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleName("Guan Yu");
        role.setRoleLevel("12");
        // 3 sets isCreateRole to true; changing the same object to 2 and reporting again turns it
        // false, so the flag is worked out anew on each call.
        role.setUploadType(3);
        sdk.commitGameRole(activity, role);
        // Fully qualified because the platform has its own GameRoleInfo class, separate from the
        // game's bean imported above.
        com.quicksdk.entity.GameRoleInfo sent = User.getInstance().getGameRoleInfo();
        assertEquals(Arrays.asList("s1", "r1", "Guan Yu", "12"), Arrays.asList(sent.getServerID(),
                sent.getGameRoleID(), sent.getGameRoleName(), sent.getGameUserLevel()));
        assertTrue(User.getInstance().isCreateRole());
        role.setUploadType(2);
        sdk.commitGameRole(activity, role);
        assertFalse(User.getInstance().isCreateRole());
    }

    @Test
    public void ageCheckReportsTenWithFour() {
        // No initSdk first: the age check answers at once, with 4 as its message.
        sdk.checkAge(activity, setting, recorder);
        assertEquals(List.of("10 4"), results);
    }

    @Test
    public void exitThroughTheSdkDialogReports241() {
        initSdk();
        // With the SDK's own exit dialog, the listener gets 241 at once, and no game dialog is
        // shown.
        QuickSDK.getInstance().setShowExitDialog(true);
        List<Integer> codes = new ArrayList<>();
        assertTrue(sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, null, (code, msg) -> codes.add(code)));
        assertEquals(List.of(241), codes);
    }

    @Test
    public void exitThroughTheGameDialogFinishesTheActivity() {
        initSdk();
        List<Integer> codes = new ArrayList<>();
        assertTrue(sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, null, (code, msg) -> codes.add(code)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        // Confirming the game's dialog finishes the Activity once the main looper runs, and the
        // listener never hears 241, so MainActivity's own finish on 241 is not the path taken
        // here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), codes);
    }

    @Test
    public void eachLifecycleCallReachesTheSdk() {
        initSdk();
        // Cleared so that only the log lines from the lifecycle calls below are compared.
        ShadowLog.clear();
        IPlatformSdkLifecycle lifecycle = sdk.getLifecycle();
        Intent intent = new Intent();
        lifecycle.onCreate(activity, intent);
        lifecycle.onNewIntent(activity, intent);
        lifecycle.onActivityResult(activity, 1, Activity.RESULT_OK, intent);
        lifecycle.onStart(activity);
        lifecycle.onResume(activity);
        lifecycle.onPause(activity);
        lifecycle.onStop(activity);
        lifecycle.onRestart(activity);
        lifecycle.onDestroy(activity);
        List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("QuickSDK").forEach(log -> events.add(log.msg));
        // One "Sdk.<name>" line per call, in call order, shows that each lifecycle method reaches
        // the SDK exactly once.
        assertEquals(List.of("Sdk.onCreate", "Sdk.onNewIntent", "Sdk.onActivityResult", "Sdk.onStart",
                "Sdk.onResume", "Sdk.onPause", "Sdk.onStop", "Sdk.onRestart", "Sdk.onDestroy"), events);
    }

    @Test
    public void platformNameAndPayWayCodeComeFromQuickIni() {
        assertEquals("quick", sdk.getPlatformName(activity));
        assertEquals("0", sdk.getPayWayCode(activity));
    }
}
