/*
 * Maps incoming v2 TLV signals onto the SDK message types the app receives: login and mic
 * responses, room join and leave notices, and non-audio room messages. convert tests the signal's
 * class in a fixed order and copies fields one by one. Any other signal, including logout
 * responses and live voice frames, yields null, so the caller delivers nothing.
 */
package com.lanvoro.voice.lib.session;

import com.lib.commonlib.utils.MLog;
import com.lanvoro.voice.lib.model.msg.LoginNotify;
import com.lanvoro.voice.lib.model.msg.LoginRes;
import com.lanvoro.voice.lib.model.msg.LogoutNotify;
import com.lanvoro.voice.lib.model.msg.MicReqRes;
import com.lanvoro.voice.lib.model.msg.MultiMessage;
import com.lanvoro.voice.lib.model.msg.base.BaseMessage;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomResp;
import com.lanvoro.voice.lib.tlv.protocol.OnMicResp;
import com.lanvoro.voice.lib.tlv.protocol.SendMessageReq;
import com.lanvoro.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.lanvoro.voice.lib.tlv.protocol.notify.LogoutRoomNotify;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 把收到的 v2 信令转成发给应用的消息，不需要通知应用的信令返回 null
 */
class SignalConverter {

    void init() {
        MLog.i("signal converter init");
    }

    BaseMessage convert(TlvSignal signal) {
        // Only result and msg reach the app; the response's UDP address and session id are not
        // copied.
        if (signal instanceof LoginRoomResp) {
            LoginRoomResp resp = (LoginRoomResp) signal;
            LoginRes res = new LoginRes();
            res.setResult(resp.getResult());
            res.setMsg(resp.getMsg());
            return res;
        }
        if (signal instanceof OnMicResp) {
            OnMicResp resp = (OnMicResp) signal;
            MicReqRes res = new MicReqRes();
            res.setMicType(resp.getMicType());
            res.setResult(resp.getResult());
            res.setMsg(resp.getMsg());
            return res;
        }
        if (signal instanceof LoginRoomNotify) {
            LoginNotify notify = new LoginNotify();
            notify.setRoomId(((LoginRoomNotify) signal).getRoomId());
            notify.setUserId(((LoginRoomNotify) signal).getUserId());
            return notify;
        }
        if (signal instanceof LogoutRoomNotify) {
            LogoutNotify notify = new LogoutNotify();
            notify.setRoomId(((LogoutRoomNotify) signal).getRoomId());
            notify.setUserId(((LogoutRoomNotify) signal).getUserId());
            return notify;
        }
        // msgType 0 marks live voice frames, which MessageBuilder builds with audio in msgBody;
        // they fall through to null, while text or voice-file messages are copied field by field.
        if (signal instanceof SendMessageReq && ((SendMessageReq) signal).getMsgType() != 0) {
            SendMessageReq req = (SendMessageReq) signal;
            MultiMessage message = new MultiMessage();
            message.setAppId(req.getAppId());
            message.setRoomId(req.getRoomId());
            message.setUserId(req.getUserId());
            message.setMsgType(req.getMsgType());
            message.setTextMsg(req.getTextMsg());
            message.setVoiceUrl(req.getVoiceUrl());
            message.setVoiceDuration(req.getVoiceDuration());
            message.setExt1(req.getExt1());
            message.setExt2(req.getExt2());
            return message;
        }
        // Null also covers a null signal, since instanceof is false for null.
        return null;
    }

    /**
     * 信令的发送结果只记录日志（应用的 onSend 不处理）
     */
    void onSendResult(Integer msgId, boolean success) {
        // Successful sends are dropped silently; a null msgId prints as null.
        if (!success) {
            MLog.i("send signal fail, msgId : " + msgId);
        }
    }
}
