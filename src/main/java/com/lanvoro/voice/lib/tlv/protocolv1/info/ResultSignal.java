/*
 * Abstract base for v1 replies. result is a boxed Long at tag 1, so it is null until set, and any
 * caller comparing it to zero must check for null first.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * v1 应答：结果码（0 成功）和说明
 */
public abstract class ResultSignal extends TlvSignal {

    @TlvField(1)
    private Long result;

    @TlvField(2)
    private String msg;

    public Long getResult() {
        return result;
    }

    public void setResult(Long result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
