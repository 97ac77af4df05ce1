/*
 * v1 reply, module 10496 and code 2. It extends ResultSignal, so result and msg take tags 1 and 2,
 * and the five account fields follow at tags 3 to 7. Each field stays null if the reply leaves it
 * unset.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 第三方账号对应的 yunva 账号、密码和昵称
 */
@TlvMsg(moduleId = 10496, msgCode = 2)
public class GetGmgcUserInfoResp extends ResultSignal {

    /**
     * This Long is boxed, so check it for null before unboxing. It is at tag 3, just as in
     * RegisterResp.
     */
    @TlvField(3)
    private Long yunvaId;

    @TlvField(4)
    private String password;

    @TlvField(5)
    private String nickname;

    /**
     * The third-party id and name at tags 6 and 7 sit alongside the yunva account fields. Nothing
     * here links the two sets of fields.
     */
    @TlvField(6)
    private String thirdUserId;

    @TlvField(7)
    private String thirdUserName;

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public String getThirdUserName() {
        return thirdUserName;
    }

    public void setThirdUserName(String thirdUserName) {
        this.thirdUserName = thirdUserName;
    }
}
