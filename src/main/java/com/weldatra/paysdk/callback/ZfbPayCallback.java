/*
 * Callback with one method that receives a payment status string.
 */
package com.weldatra.paysdk.callback;

public interface ZfbPayCallback {

    void onResult(String payStatus);
}
