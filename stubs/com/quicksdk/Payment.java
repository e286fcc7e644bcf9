// Stand-in for the platform SDK's billing (com.quicksdk), which can't be had here: every payment
// answers unpaid, unless a test's own call sets another answer. See README.md.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    public enum Answer { UNPAID, PAID, CANCELLED }

    private static final Payment INSTANCE = new Payment();
    private Answer answer = Answer.UNPAID;
    private OrderInfo orderInfo;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** For tests only. */
    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        this.orderInfo = orderInfo;
        String cpOrderId = orderInfo.getCpOrderID();
        if (answer == Answer.PAID) {
            QuickSDK.getInstance().getPayNotifier().onSuccess("sdk-" + cpOrderId, cpOrderId, orderInfo.getExtrasParams());
        } else if (answer == Answer.CANCELLED) {
            QuickSDK.getInstance().getPayNotifier().onCancel(cpOrderId);
        } else {
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderId, "unpaid", "no billing here");
        }
    }
}
