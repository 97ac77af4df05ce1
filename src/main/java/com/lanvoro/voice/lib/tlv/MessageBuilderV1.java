/*
 * Creates v1 TLV requests, each stamped with a header built from its own msgCode and moduleId. All
 * v1 signal classes are registered with TlvManagerV1 when the class is initialized, before any
 * builder can run. Most builders return a header-only signal for the caller to fill. The auth,
 * user-info and group-info builders also set their fields, and the group-info one reads the
 * logged-in id from AppConfig.
 */
package com.lanvoro.voice.lib.tlv;

import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.tlv.protocolv1.LogoutReq;
import com.lanvoro.voice.lib.tlv.protocolv1.MicReq;
import com.lanvoro.voice.lib.tlv.protocolv1.ModeSettingReq;
import com.lanvoro.voice.lib.tlv.protocolv1.ShutupReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.AuthReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.AuthResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsInfoReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsInfoResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsListReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.RegisterReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.RegisterResp;
import com.lanvoro.voice.lib.tlv.protocolv1.message.TextMessageReq;
import com.renvatec.tlv.v1.TlvManagerV1;
import com.renvatec.tlv.v1.TlvSignal;

import java.util.Arrays;
import java.util.List;

/**
 * 构建 v1 tlv 信令，每个信令都带上消息头（msgId 作为消息流水号）
 */
public class MessageBuilderV1 {

    static {
        // 第一次用到 v1 信令前注册，TlvHttpSender 解码应答时按 (moduleId, msgCode) 查找
        TlvManagerV1.getInstance().addTypeMetaCache(builderMessageClassList());
    }

    /**
     * 所有 v1 信令类
     */
    public static List<Class> builderMessageClassList() {
        // Fourteen classes, responses included, so replies can be decoded as well as requests
        // built.
        return Arrays.<Class>asList(RegisterReq.class, RegisterResp.class, AuthReq.class, AuthResp.class,
                GetGmgcUserInfoReq.class, GetGmgcUserInfoResp.class, GetTroopsInfoReq.class, GetTroopsInfoResp.class,
                GetTroopsListReq.class, LogoutReq.class, MicReq.class, ModeSettingReq.class, ShutupReq.class,
                TextMessageReq.class);
    }

    private static <T extends TlvSignal> T header(T signal) {
        // The header depends only on msgCode and moduleId, so it can be set before the other
        // fields.
        signal.setHeader(TlvManagerV1.getInstance().buildHeader(signal.getMsgCode(), signal.getModuleId()));
        return signal;
    }

    public static RegisterReq buildRegisterReq() {
        return header(new RegisterReq());
    }

    public static AuthReq buildAuthReq(Long yunvaId, String password) {
        AuthReq req = header(new AuthReq());
        req.setYunvaId(yunvaId);
        req.setPassword(password);
        return req;
    }

    /**
     * Passes the JSON text unchanged into the thirdUserInfo field.
     */
    public static GetGmgcUserInfoReq buildGetGmgcUserInfoReq(String thirdUserJson) {
        GetGmgcUserInfoReq req = header(new GetGmgcUserInfoReq());
        req.setThirdUserInfo(thirdUserJson);
        return req;
    }

    /**
     * 取群组信息时 AppConfig 里已有登录的 yunvaId
     */
    public static GetTroopsInfoReq buildGetTroopsInfoReq(String roomId) {
        GetTroopsInfoReq req = header(new GetTroopsInfoReq());
        req.setRoomId(roomId);
        // Reads the id from AppConfig at build time instead of taking it as a parameter.
        req.setYunvaId(Long.valueOf(AppConfig.getInstance().getYunvaId()));
        return req;
    }

    /**
     * The remaining builders only stamp the header; callers set any request fields afterwards.
     */
    public static GetTroopsListReq buildGetTroopsListReq() {
        return header(new GetTroopsListReq());
    }

    public static LogoutReq buildLogoutReq() {
        return header(new LogoutReq());
    }

    public static TextMessageReq buildTextMessageReq() {
        return header(new TextMessageReq());
    }

    public static MicReq buildMicReq() {
        return header(new MicReq());
    }

    public static ModeSettingReq buildModeSettingReq() {
        return header(new ModeSettingReq());
    }

    public static ShutupReq buildShutupReq() {
        return header(new ShutupReq());
    }
}
