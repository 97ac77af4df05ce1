/*
 * Stand-in for the QuickSDK channel SDK (com.quicksdk, proprietary, not on Maven Central): billing.
 * pay records the order (orders()) and answers through the PayNotifier: unpaid (onFailed) unless a
 * test's own call to setResult chose another result. It never charges anything.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Payment {
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_SUCCESS = 2;

    private static final Payment instance = new Payment();

    private final List<OrderInfo> orders = new ArrayList<>();
    private int result = RESULT_FAILED;

    public static Payment getInstance() {
        return instance;
    }

    public synchronized List<OrderInfo> orders() {
        return new ArrayList<>(orders);
    }

    /** For tests: the answer to the next payments (RESULT_FAILED unless set). */
    public synchronized void setResult(int result) {
        this.result = result;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        int answer;
        synchronized (this) {
            orders.add(orderInfo);
            answer = result;
        }
        String cpOrderId = orderInfo.getCpOrderID();
        if (answer == RESULT_SUCCESS) {
            QuickSDK.getInstance().payNotifier.onSuccess(UUID.randomUUID().toString(), cpOrderId, "");
        } else if (answer == RESULT_CANCEL) {
            QuickSDK.getInstance().payNotifier.onCancel(cpOrderId);
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(cpOrderId, "unpaid", "");
        }
    }
}
