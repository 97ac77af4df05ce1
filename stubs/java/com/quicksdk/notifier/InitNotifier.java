/*
 * Stand-in for the QuickSDK channel SDK (com.quicksdk, proprietary, not on Maven Central): the InitNotifier listener.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
