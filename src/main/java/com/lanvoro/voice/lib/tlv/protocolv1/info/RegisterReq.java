package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * v1 注册：服务器分配 yunvaId 和密码（appId 在 HTTP 头中）
 */
@TlvMsg(moduleId = 8192, msgCode = 1)
public class RegisterReq extends TlvSignal {
}
