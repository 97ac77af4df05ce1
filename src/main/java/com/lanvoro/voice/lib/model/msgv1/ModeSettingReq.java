/*
 * v1 mode request with id 22 carrying two int settings.
 */
package com.lanvoro.voice.lib.model.msgv1;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * v1 设置麦模式和指挥模式
 */
public class ModeSettingReq extends BaseMessage {

    /**
     * Both modes are plain ints with no range check; an unset field stays 0.
     */
    private int micMode;

    private int leaderMode;

    @Override
    public int getMessageId() {
        return 22;
    }

    public int getMicMode() {
        return micMode;
    }

    public void setMicMode(int micMode) {
        this.micMode = micMode;
    }

    public int getLeaderMode() {
        return leaderMode;
    }

    public void setLeaderMode(int leaderMode) {
        this.leaderMode = leaderMode;
    }
}
