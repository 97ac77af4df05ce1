/*
 * Stand-in for the QuickSDK channel SDK (com.quicksdk, proprietary, not on Maven Central): the PayNotifier listener.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onFailed(String cpOrderID, String message, String trace);

    void onCancel(String cpOrderID);
}
