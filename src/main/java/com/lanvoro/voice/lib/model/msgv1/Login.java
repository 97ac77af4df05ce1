/*
 * v1 login request, id 1, read by the login chain. RegisterCallback overwrites userId and password
 * with the registered account, and AuthCallback reads roomId when storing the session.
 */
package com.lanvoro.voice.lib.model.msgv1;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * v1 登录：yunva 账号密码（为空则注册）或第三方账号，以及要进入的房间
 */
public class Login extends BaseMessage {

    private String userId;

    private String password;

    private String roomId;

    /**
     * thirdUser is a separate field; nothing in this class ties it to userId or password.
     */
    private ThirdUser thirdUser;

    @Override
    public int getMessageId() {
        return 1;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public ThirdUser getThirdUser() {
        return thirdUser;
    }

    public void setThirdUser(ThirdUser thirdUser) {
        this.thirdUser = thirdUser;
    }
}
