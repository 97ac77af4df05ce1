package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvMsg;

/**
 * 退出房间请求
 */
@TlvMsg(moduleId = 1, msgCode = 3)
public class LogoutRoomReq extends RoomSignal {
}
