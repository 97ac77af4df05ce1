/*
 * Getters only: the two-argument constructor sets uid and nickname, and the no-argument one leaves
 * both null.
 */
package com.lanvoro.voice.lib.model.msgv1;

/**
 * 第三方账号（以 json 发给服务器获取 yunva 账号）
 */
public class ThirdUser {

    private String uid;

    private String nickname;

    public ThirdUser() {
    }

    public ThirdUser(String uid, String nickname) {
        this.uid = uid;
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }
}
