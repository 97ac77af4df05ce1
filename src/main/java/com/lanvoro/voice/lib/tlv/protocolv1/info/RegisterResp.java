/*
 * v1 reply, module 8192 and code 2, extending ResultSignal. yunvaId and password follow at tags 3
 * and 4, and both stay null if the reply leaves them unset.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 注册应答：分配的 yunvaId 和密码
 */
@TlvMsg(moduleId = 8192, msgCode = 2)
public class RegisterResp extends ResultSignal {

    @TlvField(3)
    private Long yunvaId;

    @TlvField(4)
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
