/*
 * Callback with one method that receives a payment status string.
 */
package com.weldatra.paysdk.callback;

public interface WftPayCallback {

    void onResult(String payStatus);
}
