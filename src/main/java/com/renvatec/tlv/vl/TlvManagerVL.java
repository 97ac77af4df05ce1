/*
 * Singleton codec facade over TlvCodecUtil and one shared DefaultTlvStore, which addTypeMetaCache
 * fills with per-class metadata once. It uses int message ids and adds two more ways in:
 * buildHeader can take its codes from a signal's TlvMsg annotation, and decodeHeader and
 * decodeTlvSignal expose the two halves of frame decoding separately. decode(byte[]) chains those
 * halves: it reads the fixed-length header, sizes the body from its length field and attaches the
 * header to the result. Every failure is printed and returned as null.
 */
package com.renvatec.tlv.vl;

import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.bytes.ByteTools;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * tlv 管理 工具类
 */
public class TlvManagerVL {

    /**
     * Int counter, so after Integer.MAX_VALUE is issued it wraps to Integer.MIN_VALUE; the check
     * in buildHeader resets it.
     */
    private AtomicInteger messageId = new AtomicInteger(0);

    private static volatile TlvManagerVL instance;

    private DefaultTlvStore defaultTlvStore = null;

    private boolean addTypeFlag = false;

    private TlvManagerVL() {
        try {
            defaultTlvStore = new DefaultTlvStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TlvManagerVL getInstance() {
        if (instance == null) {
            synchronized (TlvManagerVL.class) {
                if (instance == null) {
                    instance = new TlvManagerVL();
                }
            }
        }
        return instance;
    }


    public void addTypeMetaCache(List<Class> clazzs) {
        // Only the first call registers classes; later calls are ignored even with a different
        // list. A class that fails to register is printed and skipped.
        if (addTypeFlag) return;
        addTypeFlag = true;
        for (Class clazz : clazzs) {
            try {
                defaultTlvStore.addTypeMetaCache(clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TlvAccessHeader buildHeader(int msgCode, int moduleId) {
        int msgId;
        // The lock keeps the increment and the reset together for callers of this instance. Once
        // MAX_VALUE has been handed out the counter holds MIN_VALUE, so the next call returns
        // MIN_VALUE and sets the counter to 0, and the call after that returns 0.
        synchronized (this) {
            msgId = messageId.getAndIncrement();
            if(msgId == Integer.MIN_VALUE){
                messageId.set(0);
            }
        }
        return TlvCodecUtil.buildHeader(msgId, moduleId, msgCode);
    }

    /**
     * Uses a caller-supplied id and leaves the counter untouched.
     */
    public TlvAccessHeader buildHeader(int msgCode, int moduleId, int msgId) {
        return TlvCodecUtil.buildHeader(msgId, moduleId, msgCode);
    }

    public TlvAccessHeader buildHeader(TlvSignal sig) {
        // Takes msgCode and moduleId from the signal class's TlvMsg annotation and draws the next
        // automatic id.
        return buildHeader(TlvSignal.getMsgCode(sig),TlvSignal.getModuleId(sig));
    }

    public TlvSignal decode(int moduleId, int msgCode, byte[] bytes) {
        try {
            return TlvCodecUtil.decodeTlvSignal(moduleId, msgCode, bytes, defaultTlvStore);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public TlvSignal decode(byte[] datas) {
        TlvSignal tlvSignal = null;
        // Frames that are null or shorter than the fixed header yield null without any decoding.
        if (datas != null && datas.length >= TlvAccessHeader.HEADER_LENGTH) {
            TlvAccessHeader tlvAccessHeader = null;
            byte[] headerBytes = new byte[TlvAccessHeader.HEADER_LENGTH];
            System.arraycopy(datas, 0, headerBytes, 0, TlvAccessHeader.HEADER_LENGTH);

            try {
                tlvAccessHeader = TlvCodecUtil.decodeHeader(TlvAccessHeader.class, headerBytes, defaultTlvStore);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            }
            // The length field covers header plus body; a declared length of HEADER_LENGTH + 12
            // yields a 12-byte body, and extra trailing bytes are ignored.
            int expectBodyLen = tlvAccessHeader.getLength().intValue() - TlvAccessHeader.HEADER_LENGTH;
            //数据长度不足，无法解析
            if (datas.length - TlvAccessHeader.HEADER_LENGTH < expectBodyLen) {
                MLog.e("error data head : " + DataJsonTranslation.objectToJson(tlvAccessHeader));
                MLog.e("error data : " + ByteTools.bytesToHexString(datas));
                return null;
            }
            // A declared length below HEADER_LENGTH gives a negative body length that passes the
            // shortage check above, so it is rejected here.
            if (expectBodyLen < 0) return null;
            byte[] bodyBytes = new byte[expectBodyLen];
            System.arraycopy(datas, TlvAccessHeader.HEADER_LENGTH, bodyBytes, 0, expectBodyLen);
            try {
                tlvSignal = TlvCodecUtil.decodeTlvSignal(tlvAccessHeader, bodyBytes, defaultTlvStore);
                // The header is attached only when the codec returned a signal, so a null result
                // passes through as null.
                if(tlvSignal!=null)
                    tlvSignal.setHeader(tlvAccessHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tlvSignal;
    }

    /**
     * Decodes only header bytes into the requested header subclass; either reflection exception
     * gives null.
     */
    public <T extends TlvAccessHeader> T decodeHeader(Class<T> clazz, byte[] bytes) {
        try {
            return TlvCodecUtil.decodeHeader(clazz, bytes, defaultTlvStore);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Decodes a body against an already decoded header; unlike decode(byte[]) it does not attach
     * the header to the result.
     */
    public TlvSignal decodeTlvSignal(TlvAccessHeader tlvAccessHeader, byte[] bodyBytes) {
        TlvSignal tlvSignal = null;
        try {
            tlvSignal = TlvCodecUtil.decodeTlvSignal(tlvAccessHeader, bodyBytes, defaultTlvStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tlvSignal;
    }


    public byte[] encodeData(TlvSignal tlvSignal) {
        byte[] bytes = null;
        try {
            bytes = TlvCodecUtil.encodeSignal(tlvSignal, defaultTlvStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Passes the store's field metadata for the signal's runtime class straight to
     * TlvCodecUtil.encodeTlvSignal, while encodeData hands over the whole signal.
     */
    public byte[] encodeTlvSignalBody(TlvSignal tlvSignal) {
        try {
            return TlvCodecUtil.encodeTlvSignal(tlvSignal, defaultTlvStore.getTlvFieldMeta(tlvSignal.getClass()), defaultTlvStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
