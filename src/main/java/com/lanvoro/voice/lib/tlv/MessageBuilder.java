/*
 * Turns outgoing SDK messages into v2 TLV signals and lists the v2 signal classes for decoding.
 * For room requests, room copies appId, roomId and userId, the type-specific fields are set next,
 * and header comes last. Converting a Login also stores its user and room in AppConfig.
 * builderSendMessageReqMessage later reads that room for each live voice frame, so frames built
 * before any login carry whatever room AppConfig held.
 */
package com.lanvoro.voice.lib.tlv;

import com.lanvoro.voice.lib.contants.VoiceLoginConstant;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.model.msg.Login;
import com.lanvoro.voice.lib.model.msg.Logout;
import com.lanvoro.voice.lib.model.msg.MicReq;
import com.lanvoro.voice.lib.model.msg.MultiMessage;
import com.lanvoro.voice.lib.model.msg.base.BaseMessage;
import com.lanvoro.voice.lib.model.msg.base.RoomMessage;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomReq;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomResp;
import com.lanvoro.voice.lib.tlv.protocol.LogoutRoomReq;
import com.lanvoro.voice.lib.tlv.protocol.LogoutRoomResp;
import com.lanvoro.voice.lib.tlv.protocol.OnMicReq;
import com.lanvoro.voice.lib.tlv.protocol.OnMicResp;
import com.lanvoro.voice.lib.tlv.protocol.RoomSignal;
import com.lanvoro.voice.lib.tlv.protocol.SendMessageReq;
import com.lanvoro.voice.lib.tlv.protocol.UdpBindReq;
import com.lanvoro.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.lanvoro.voice.lib.tlv.protocol.notify.LogoutRoomNotify;
import com.norletix.audio.model.ByteAudioData;
import com.renvatec.tlv.TlvManager;
import com.renvatec.tlv.signal.TlvSignal;

import java.util.Arrays;
import java.util.List;

/**
 * 把 SDK 消息转成 v2 tlv 信令，每个信令都带上消息头（msgId 在发送结果里用到）
 */
public class MessageBuilder {

    /**
     * 所有 v2 信令类，注册给 TlvManager 解码用
     */
    public static List<Class> builderMessageClassList() {
        // Requests, responses and notifies are listed together, so signals in both directions can
        // be decoded.
        return Arrays.<Class>asList(LoginRoomReq.class, LoginRoomResp.class, LogoutRoomReq.class, LogoutRoomResp.class,
                SendMessageReq.class, LoginRoomNotify.class, LogoutRoomNotify.class, OnMicReq.class, OnMicResp.class,
                UdpBindReq.class);
    }

    /**
     * Login、Logout、MicReq、MultiMessage 以外的消息返回 null。
     * 登录时记下当前用户和房间：上行语音帧和断线后的恢复上麦都从 AppConfig 取
     */
    public static TlvSignal convertBaseMessageToTlvSignal(BaseMessage message) {
        if (message instanceof Login) {
            Login login = (Login) message;
            // Written before the request is even built, so AppConfig changes whether or not the
            // login later succeeds.
            AppConfig.getInstance().setUserId(login.getUserId());
            AppConfig.getInstance().setSessionId(login.getRoomId());
            LoginRoomReq req = room(new LoginRoomReq(), login);
            req.setAudioFormat(VoiceLoginConstant.audioFormat);
            req.setSampleRate(VoiceLoginConstant.sampleRate);
            return header(req);
        }
        if (message instanceof Logout) {
            return header(room(new LogoutRoomReq(), (Logout) message));
        }
        if (message instanceof MicReq) {
            OnMicReq req = room(new OnMicReq(), (MicReq) message);
            req.setMicType(((MicReq) message).getMicType());
            return header(req);
        }
        if (message instanceof MultiMessage) {
            MultiMessage m = (MultiMessage) message;
            SendMessageReq req = room(new SendMessageReq(), m);
            req.setMsgType(m.getMsgType());
            req.setTextMsg(m.getTextMsg());
            req.setVoiceUrl(m.getVoiceUrl());
            // A message without a duration is sent with 0.
            req.setVoiceDuration(m.getVoiceDuration() == null ? 0 : m.getVoiceDuration());
            req.setExt1(m.getExt1());
            req.setExt2(m.getExt2());
            return header(req);
        }
        return null;
    }

    /**
     * Builds a logout for the room and user of an earlier Login message, without touching
     * AppConfig.
     */
    public static TlvSignal builderLogout(Login login) {
        return header(room(new LogoutRoomReq(), login));
    }

    /**
     * 实时语音帧（msgType 0），房间取自 AppConfig
     */
    public static SendMessageReq builderSendMessageReqMessage(String userId, int sampleRate, byte codeFormat, ByteAudioData audioData) {
        SendMessageReq req = new SendMessageReq();
        req.setUserId(userId);
        // The room comes from the last converted Login, not from a parameter.
        req.setRoomId(AppConfig.getInstance().getSessionId());
        // Type 0 is what SignalConverter drops on receipt, which keeps audio frames out of app
        // messages.
        req.setMsgType((byte) 0);
        req.setMsgBody(audioData.getData());
        req.setSampleRate(sampleRate);
        req.setVoiceEncodeType(codeFormat);
        req.setTimestemp(audioData.getTimeStamp());
        // Average power travels as its decimal string.
        req.setAgvPower(String.valueOf(audioData.getAgvPower()));
        return header(req);
    }

    /**
     * Returns the same instance typed as its subclass so callers can keep setting fields.
     */
    private static <T extends RoomSignal> T room(T signal, RoomMessage message) {
        signal.setAppId(message.getAppId());
        signal.setRoomId(message.getRoomId());
        signal.setUserId(message.getUserId());
        return signal;
    }

    /**
     * Every builder path ends here, after all fields are set.
     */
    private static <T extends TlvSignal> T header(T signal) {
        TlvManager.getInstance().buildHeader(signal);
        return signal;
    }
}
