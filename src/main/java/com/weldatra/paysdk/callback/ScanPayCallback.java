/*
 * Callback with one method; ScanPayDialog reports "0" or "-1" through it.
 */
package com.weldatra.paysdk.callback;

public interface ScanPayCallback {

    void onResult(String payStatus);
}
