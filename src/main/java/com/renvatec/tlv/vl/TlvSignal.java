/*
 * Base class for every TLV message: it carries the decoded header plus a result code and message,
 * and its static helpers read the module id and msgCode from the TlvMsg annotation on the concrete
 * class.
 */
package com.renvatec.tlv.vl;

import com.renvatec.tlv.Tlvable;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * tlv 消息类
 */
public abstract class TlvSignal implements Tlvable {

    protected TlvAccessHeader header;
    private int resultCode = 0;
    private String resultMsg = "";

    /**
     * 获取消息模块id
     */
    public static Integer getModuleId(TlvSignal signal){
        // Throws NullPointerException if the signal's class has no TlvMsg annotation.
        return signal.getClass().getAnnotation(TlvMsg.class).moduleId();
    }

    /**
     * 获取msgCode
     */
    public static Integer getMsgCode(TlvSignal signal){
        return signal.getClass().getAnnotation(TlvMsg.class).msgCode();
    }

    public TlvAccessHeader getHeader() {
        return header;
    }

    /**
     * 获取请求type
     */
    public int getMsgCode() {
        // Reads from the attached header rather than the annotation, so setHeader must have run
        // first, as the managers' decode does.
        return this.header.getMsgCode();
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setHeader(TlvAccessHeader header) {
        this.header = header;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
