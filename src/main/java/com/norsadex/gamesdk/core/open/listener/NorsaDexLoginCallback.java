/*
 * Login listener, generic in the user info type T, with separate failure and logout outcomes.
 */
package com.norsadex.gamesdk.core.open.listener;

/**
 * 登录回调。渠道注销（包括渠道侧发起的注销）也经由最近一次登录传入的回调通知。
 */
public interface NorsaDexLoginCallback<T> {
    void onLoginSuccess(T userInfo);

    void onLoginFail(int code, String msg);

    void onLogoutSuccess();

    void onLogoutFail(int code, String msg);
}
