/*
 * User id, name and token given to the game. Unlike the pay and role info, the setters return void
 * and cannot be chained, and each field stays null until set.
 */
package com.norsadex.gamesdk.core.open.entity;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

/**
 * SDK 登录成功后交给游戏的用户信息
 */
@NotProguard
public class NorsaDexUserInfo {
    private String userId;
    private String userName;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
