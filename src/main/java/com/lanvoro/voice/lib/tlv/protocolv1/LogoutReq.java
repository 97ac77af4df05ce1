package com.lanvoro.voice.lib.tlv.protocolv1;

import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 退出群组
 */
@TlvMsg(moduleId = 45824, msgCode = 19)
public class LogoutReq extends TroopsSignal {
}
