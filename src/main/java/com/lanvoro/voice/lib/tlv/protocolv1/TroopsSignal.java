/*
 * Abstract base for v1 group requests that fixes troopsId at tag 1 and yunvaId at tag 2. The
 * subclasses shown that add fields start them at tag 3.
 */
package com.lanvoro.voice.lib.tlv.protocolv1;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * v1 群组内的请求：群组id（troopsId）和发起人的 yunvaId
 */
public abstract class TroopsSignal extends TlvSignal {

    @TlvField(1)
    private String troopsId;

    @TlvField(2)
    private Long yunvaId;

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }
}
