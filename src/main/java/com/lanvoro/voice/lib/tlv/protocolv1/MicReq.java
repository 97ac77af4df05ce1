/*
 * v1 mic request, module 45824 and code 20. It adds the string actionType at tag 3, after
 * TroopsSignal's troopsId and yunvaId at tags 1 and 2.
 */
package com.lanvoro.voice.lib.tlv.protocolv1;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 上下麦，actionType "1" 上麦 "0" 下麦
 */
@TlvMsg(moduleId = 45824, msgCode = 20)
public class MicReq extends TroopsSignal {

    @TlvField(3)
    private String actionType;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}
