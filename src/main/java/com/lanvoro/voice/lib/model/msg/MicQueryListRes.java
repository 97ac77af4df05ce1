/*
 * Reply with id 16 holding a list of MicInfo entries; it extends BaseMessage and not
 * ResultMessage, so it has no result code.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.MicInfo;
import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

import java.util.List;

/**
 * 麦上用户列表（收到过其实时语音的用户）
 */
public class MicQueryListRes extends BaseMessage {

    /**
     * The list reference is stored and returned as passed and may be null when never set.
     */
    private List<MicInfo> micInfoList;

    public List<MicInfo> getMicInfoList() {
        return micInfoList;
    }

    public void setMicInfoList(List<MicInfo> micInfoList) {
        this.micInfoList = micInfoList;
    }

    @Override
    public int getMessageId() {
        return 16;
    }
}
