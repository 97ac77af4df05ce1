/*
 * Stand-in for the QuickSDK channel SDK (com.quicksdk, proprietary, not on Maven Central): the LoginNotifier listener.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String trace);

    void onCancel();
}
