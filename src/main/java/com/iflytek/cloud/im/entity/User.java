/*
 * Immutable pair of a user id and a user-info string, both set once in the constructor.
 */
package com.iflytek.cloud.im.entity;

/**
 * IM用户：用户id与用户信息（导入用户时提交）
 */
public class User {
    private final String uid;
    private final String userInfo;

    public User(String uid, String userInfo) {
        this.uid = uid;
        this.userInfo = userInfo;
    }

    public String getUid() {
        return uid;
    }

    public String getUserInfo() {
        return userInfo;
    }
}
