/*
 * Singleton holding the account passed to setAccountInfo. getToken maps both a missing account and
 * a null token to an empty string, so callers such as the pay signer never receive null.
 */
package com.weldatra.paysdk.payment;

/**
 * 当前登录账号；未登录时 token 为 ""。
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private AccountInfo accountInfo;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getToken() {
        String token = accountInfo == null ? null : accountInfo.getToken();
        return token == null ? "" : token;
    }
}
