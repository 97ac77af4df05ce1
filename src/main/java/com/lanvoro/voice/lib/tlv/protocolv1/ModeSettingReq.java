/*
 * v1 request, module 45824 and code 21, with four boxed fields at tags 1 to 4. It extends the v1
 * TlvSignal directly, so it declares its own yunvaId instead of inheriting the one from
 * TroopsSignal.
 */
package com.lanvoro.voice.lib.tlv.protocolv1;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * v1 设置麦模式和指挥模式
 */
@TlvMsg(moduleId = 45824, msgCode = 21)
public class ModeSettingReq extends TlvSignal {

    @TlvField(1)
    private Byte mode;

    @TlvField(2)
    private Long yunvaId;

    @TlvField(3)
    private String nickname;

    @TlvField(4)
    private Integer leaderMode;

    /**
     * Returns null until setMode is called. setMode takes a primitive, so once the field is set it
     * cannot be cleared back to null; the same holds for leaderMode.
     */
    public Byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getLeaderMode() {
        return leaderMode;
    }

    public void setLeaderMode(int leaderMode) {
        this.leaderMode = leaderMode;
    }
}
