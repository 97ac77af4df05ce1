/*
 * v1 message, module 8192 and code 3, carrying a boxed id at tag 1 and a password string at tag 2.
 * Its reply class shares the module and uses code 4.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * v1 鉴权：yunvaId 和密码
 */
@TlvMsg(moduleId = 8192, msgCode = 3)
public class AuthReq extends TlvSignal {

    @TlvField(1)
    private Long yunvaId;

    @TlvField(2)
    private String password;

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
}
