/*
 * Stand-in for the QuickSDK channel SDK (com.quicksdk, proprietary, not on Maven Central): sign-in.
 * login succeeds with a guest user built from the product code and a sequence number, with a fresh
 * token; logout succeeds; role reports are recorded in roleCalls() as "create <roleId>" / "update <roleId>".
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class User {
    private static final User instance = new User();

    private final List<String> roleCalls = new ArrayList<>();
    private int guests;

    public static User getInstance() {
        return instance;
    }

    public synchronized List<String> roleCalls() {
        return new ArrayList<>(roleCalls);
    }

    public void login(Activity activity) {
        int n;
        synchronized (this) {
            n = ++guests;
        }
        UserInfo guest = new UserInfo(Sdk.getInstance().productCode() + "_guest" + n, "Guest " + n, UUID.randomUUID().toString());
        QuickSDK.getInstance().loginNotifier.onSuccess(guest);
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public synchronized void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        roleCalls.add((isCreateRole ? "create " : "update ") + roleInfo.getGameRoleID());
    }
}
