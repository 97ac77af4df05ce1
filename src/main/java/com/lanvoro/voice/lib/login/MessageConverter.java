/*
 * Turns outgoing BaseMessage objects into TLV request signals chosen by message id, filling troops
 * id, yunva id and nickname from AppConfig. Logout, text, mic and mode-setting messages are
 * remembered in a concurrent map. The key is the request header's message id, which is also copied
 * onto the message as its serial number. completeMessage later looks up that serial number and
 * dispatches the original message with a success flag through MessageDispatch. ensurePendingMap
 * must run first, and until then buildSignal returns null; troops-list and shutup requests are
 * built without being remembered.
 */
package com.lanvoro.voice.lib.login;

import android.text.TextUtils;

import com.lib.commonlib.dispatch.MessageDispatch;
import com.renvatec.tlv.v1.TlvSignal;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.model.msg.base.BaseMessage;
import com.lanvoro.voice.lib.model.msgv1.Logout;
import com.lanvoro.voice.lib.model.msgv1.MicReq;
import com.lanvoro.voice.lib.model.msgv1.ModeSettingReq;
import com.lanvoro.voice.lib.model.msgv1.MultiMessage;
import com.lanvoro.voice.lib.tlv.MessageBuilderV1;
import com.lanvoro.voice.lib.tlv.protocolv1.LogoutReq;
import com.lanvoro.voice.lib.tlv.protocolv1.ShutupReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsListReq;
import com.lanvoro.voice.lib.tlv.protocolv1.message.TextMessageReq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageConverter {

    /**
     * Null until ensurePendingMap runs; a ConcurrentHashMap lets completion run on a different
     * thread from building. Entries leave only through completeMessage, the msgType default branch
     * or clearPending.
     */
    private Map<Long, BaseMessage> pendingMessages;

    public TlvSignal buildSignal(BaseMessage message) {
        // A null map means ensurePendingMap has not run yet, so no signal is built for any message
        // id.
        if (pendingMessages == null) {
            return null;
        }
        int messageId = message.getMessageId();
        switch (messageId) {
            case 3:
                Logout logoutMsg = (Logout) message;
                LogoutReq logoutReq = MessageBuilderV1.buildLogoutReq();
                logoutReq.setTroopsId(AppConfig.getInstance().getTroopsId());
                // Long.valueOf throws NumberFormatException on an empty or non-numeric yunva id;
                // only the mode-setting case checks for an empty id first.
                logoutReq.setYunvaId(Long.valueOf(AppConfig.getInstance().getYunvaId()));
                // The serial number is taken from the request header, so completeMessage can match
                // the reply's id back to this message.
                logoutMsg.setMessageSerialNum(logoutReq.getHeader().getMessageId());
                pendingMessages.put(logoutMsg.getMessageSerialNum(), logoutMsg);
                return logoutReq;
            case 18:
                MultiMessage multiMsg = (MultiMessage)message;
                TextMessageReq textReq = MessageBuilderV1.buildTextMessageReq();
                multiMsg.setMessageSerialNum(textReq.getHeader().getMessageId());
                // The message is registered before the type check; an unknown msgType removes it
                // again in the default branch, so no stale entry remains.
                pendingMessages.put(multiMsg.getMessageSerialNum(), multiMsg);
                // 1: text only, 2: voice url only, 3: text and voice url
                switch (multiMsg.getMsgType()) {
                    case 1:
                        textReq.setText(multiMsg.getTextMsg());
                        textReq.setExpand(multiMsg.getExt3());
                        textReq.setTroopsId(AppConfig.getInstance().getTroopsId());
                        textReq.setYunvaId(Long.valueOf(AppConfig.getInstance().getYunvaId()));
                        textReq.setRichText(null);
                        return textReq;
                    // For example, msgType 2 sends the text as null and the voice url in the
                    // rich-text field, while type 3 sets both.
                    case 2:
                        textReq.setText(null);
                        textReq.setExpand(multiMsg.getExt3());
                        textReq.setTroopsId(AppConfig.getInstance().getTroopsId());
                        textReq.setYunvaId(Long.valueOf(AppConfig.getInstance().getYunvaId()));
                        textReq.setRichText(multiMsg.getVoiceUrl());
                        return textReq;
                    case 3:
                        textReq.setText(multiMsg.getTextMsg());
                        textReq.setExpand(multiMsg.getExt3());
                        textReq.setTroopsId(AppConfig.getInstance().getTroopsId());
                        textReq.setYunvaId(Long.valueOf(AppConfig.getInstance().getYunvaId()));
                        textReq.setRichText(multiMsg.getVoiceUrl());
                        return textReq;
                    default:
                        // Returning null means an unsupported type is neither sent nor ever
                        // dispatched.
                        pendingMessages.remove(multiMsg.getMessageSerialNum());
                        return null;
                }
            case 7:
                // Not added to pendingMessages, so completeMessage finds nothing to dispatch for
                // this request.
                GetTroopsListReq troopsListReq = MessageBuilderV1.buildGetTroopsListReq();
                troopsListReq.setTroopsId(AppConfig.getInstance().getTroopsId());
                troopsListReq.setYunvaId(Long.valueOf(AppConfig.getInstance().getYunvaId()));
                return troopsListReq;
            case 5:
                MicReq micMsg = (MicReq) message;
                com.lanvoro.voice.lib.tlv.protocolv1.MicReq micReq = MessageBuilderV1.buildMicReq();
                // The mic type travels as its decimal string, so mic type 1 becomes "1".
                micReq.setActionType(String.valueOf(micMsg.getMicType()));
                micReq.setTroopsId(AppConfig.getInstance().getTroopsId());
                micReq.setYunvaId(Long.valueOf(AppConfig.getInstance().getYunvaId()));
                micMsg.setMessageSerialNum(micReq.getHeader().getMessageId());
                pendingMessages.put(micMsg.getMessageSerialNum(), micMsg);
                return micReq;
            case 22:
                // Returns null without registering anything when no yunva id is set, before
                // Long.valueOf could fail on an empty string.
                if (TextUtils.isEmpty(AppConfig.getInstance().getYunvaId())) {
                    return null;
                }
                ModeSettingReq modeMsg = (ModeSettingReq) message;
                com.lanvoro.voice.lib.tlv.protocolv1.ModeSettingReq modeReq = MessageBuilderV1.buildModeSettingReq();
                // The cast keeps only the low 8 bits: a mode of 2 stays 2, while 300 would become
                // 44.
                modeReq.setMode((byte) modeMsg.getMicMode());
                modeReq.setYunvaId(Long.valueOf(AppConfig.getInstance().getYunvaId()));
                modeReq.setNickname(AppConfig.getInstance().getNickname());
                modeReq.setLeaderMode(modeMsg.getLeaderMode());
                modeReq.setNickname(AppConfig.getInstance().getNickname());
                modeMsg.setMessageSerialNum(modeReq.getHeader().getMessageId());
                pendingMessages.put(modeMsg.getMessageSerialNum(), modeMsg);
                return modeReq;
            case 36:
                ShutupReq shutupReq = MessageBuilderV1.buildShutupReq();
                com.lanvoro.voice.lib.model.msgv1.ShutupReq shutupReqMsg =
                        (com.lanvoro.voice.lib.model.msgv1.ShutupReq) message;
                shutupReq.setType(shutupReqMsg.getType());
                // The target user id must parse as a long; like the troops-list case, this request
                // is not remembered for completion.
                shutupReq.setTargetYunvaId(Long.valueOf(shutupReqMsg.getTargetUserId()));
                shutupReq.setTimeout(shutupReqMsg.getTimeout());
                shutupReq.setMsgType(shutupReqMsg.getMsgType());
                return shutupReq;
            default:
                return null;
        }
    }

    /**
     * Idempotent: the first call creates the map, and later calls keep the existing map and its
     * entries.
     */
    public void ensurePendingMap() {
        if (pendingMessages == null) {
            pendingMessages = new ConcurrentHashMap<>();
        }
    }

    /**
     * Needs ensurePendingMap to have run. remove returns a message at most once, so a repeated or
     * unknown serial number dispatches nothing; completing 42 twice dispatches only the first
     * time.
     */
    public void completeMessage(long messageSerialNum, boolean success) {
        BaseMessage message = pendingMessages.remove(messageSerialNum);
        if (message != null) {
            MessageDispatch.getInstance().dispatchMessage(success, message.getMessageId(), message);
        }
    }

    /**
     * Messages dropped here are never dispatched; does nothing when the map was never created.
     */
    public void clearPending() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
    }
}
