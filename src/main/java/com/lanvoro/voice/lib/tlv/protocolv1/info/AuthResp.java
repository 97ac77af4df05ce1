/*
 * Module 8192, code 4. It adds nickname at tag 3, after ResultSignal's result and msg at tags 1
 * and 2.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 鉴权应答：成功时带昵称
 */
@TlvMsg(moduleId = 8192, msgCode = 4)
public class AuthResp extends ResultSignal {

    @TlvField(3)
    private String nickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
