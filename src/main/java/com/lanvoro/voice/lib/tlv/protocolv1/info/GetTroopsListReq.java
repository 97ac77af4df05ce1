package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.lanvoro.voice.lib.tlv.protocolv1.TroopsSignal;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 查询群组成员列表
 */
@TlvMsg(moduleId = 45824, msgCode = 18)
public class GetTroopsListReq extends TroopsSignal {
}
