/*
 * v1 request, module 10496 and code 1, with one string field at tag 1. The class only holds that
 * string and does no JSON parsing itself.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * v1 用第三方账号（json）换取 yunva 账号
 */
@TlvMsg(moduleId = 10496, msgCode = 1)
public class GetGmgcUserInfoReq extends TlvSignal {

    @TlvField(1)
    private String thirdUserInfo;

    public String getThirdUserInfo() {
        return thirdUserInfo;
    }

    public void setThirdUserInfo(String thirdUserInfo) {
        this.thirdUserInfo = thirdUserInfo;
    }
}
