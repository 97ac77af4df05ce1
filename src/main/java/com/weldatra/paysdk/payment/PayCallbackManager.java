/*
 * Singleton that holds one replaceable payment callback: setPayCallback swaps it in, and
 * getPayCallback hands the current one to whatever code reports a payment result.
 */
package com.weldatra.paysdk.payment;

import com.weldatra.paysdk.utils.Logger;

/**
 * 支付结果回调。未设置时使用只记日志的默认回调，所以 getPayCallback 从不返回 null。
 */
public class PayCallbackManager {

    public interface PayCallback {
        /**
         * @param payStatus "0" 页面正常结束，"-1" 返回或失败
         */
        void callback(String payStatus);
    }

    private static final PayCallbackManager INSTANCE = new PayCallbackManager();

    private static final PayCallback DEFAULT_CALLBACK = new PayCallback() {
        @Override
        public void callback(String payStatus) {
            Logger.debug("PayCallbackManager", "pay result = " + payStatus);
        }
    };

    private PayCallback payCallback = DEFAULT_CALLBACK;

    public static PayCallbackManager getInstance() {
        return INSTANCE;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(PayCallback callback) {
        // Passing null restores the logging callback instead of storing null. A new callback
        // replaces the previous one rather than being added beside it.
        payCallback = callback == null ? DEFAULT_CALLBACK : callback;
    }
}
