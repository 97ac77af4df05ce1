/*
 * Base class for v1 signals: the header object travels with the signal, while the module id and
 * message code are read from the subclass's @TlvMsg on each call.
 */
package com.renvatec.tlv.v1;

import com.renvatec.tlv.Tlvable;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * v1 tlv 消息类
 */
public abstract class TlvSignal implements Tlvable {

    protected TlvAccessHeader header;

    public TlvAccessHeader getHeader() {
        return header;
    }

    public void setHeader(TlvAccessHeader header) {
        this.header = header;
    }

    /**
     * 模块id，取自类上的 @TlvMsg
     */
    public int getModuleId() {
        // If the concrete class has no @TlvMsg, getAnnotation returns null and this throws
        // NullPointerException.
        return getClass().getAnnotation(TlvMsg.class).moduleId();
    }

    /**
     * msgCode，取自类上的 @TlvMsg
     */
    public int getMsgCode() {
        return getClass().getAnnotation(TlvMsg.class).msgCode();
    }
}
