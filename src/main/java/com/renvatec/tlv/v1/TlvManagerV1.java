/*
 * Process-wide singleton that turns raw byte frames into TlvSignal objects and back. It hands the
 * codec work to TlvCodecUtil and shares one DefaultTlvStore that holds per-class type metadata.
 * Callers register message classes once through addTypeMetaCache, then build headers with an
 * auto-incrementing id, encode signals, or decode frames. Decoding splits off the fixed-length
 * header, reads its declared total length and decodes the body after it. Errors are printed and
 * reported as a null return instead of being thrown.
 */
package com.renvatec.tlv.v1;

import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.bytes.ByteTools;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * tlv 管理 工具类
 */
public class TlvManagerV1 {

    /**
     * Source of header message ids; each automatic buildHeader call takes the current value and
     * advances it by one.
     */
    private AtomicLong messageId = new AtomicLong(0);

    private static volatile TlvManagerV1 instance;

    /**
     * Metadata cache shared by every encode and decode call; if its construction throws, the
     * exception is printed and the field stays null.
     */
    private DefaultTlvStore defaultTlvStore = null;

    private boolean addTypeFlag = false;

    private TlvManagerV1() {
        try {
            defaultTlvStore = new DefaultTlvStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TlvManagerV1 getInstance() {
        if (instance == null) {
            synchronized (TlvManagerV1.class) {
                if (instance == null) {
                    instance = new TlvManagerV1();
                }
            }
        }
        return instance;
    }


    public void addTypeMetaCache(List<Class> clazzs) {
        // Only the first call registers classes; any later call returns at once, even with a
        // different list, because the flag is set before the loop.
        if (addTypeFlag) return;
        addTypeFlag = true;
        for (Class clazz : clazzs) {
            try {
                // A class that fails to register is printed and skipped, so the rest of the list
                // still loads.
                defaultTlvStore.addTypeMetaCache(clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TlvAccessHeader buildHeader(int msgCode, int moduleId) {
        long msgId;
        synchronized (this) {
            msgId = messageId.getAndIncrement();
            if(msgId == Integer.MIN_VALUE){
                messageId.set(0);
            }
        }
        return TlvCodecUtil.buildHeader(msgId, moduleId, msgCode);
    }

    public TlvAccessHeader buildHeader(int msgCode, int moduleId, long msgId) {
        return TlvCodecUtil.buildHeader(msgId, moduleId, msgCode);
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
            // The header's length field counts the whole frame, header included, so the body
            // length is that value minus HEADER_LENGTH; a declared length of HEADER_LENGTH + 12
            // gives a 12-byte body, and bytes past it are ignored.
            int expectBodyLen = tlvAccessHeader.getLength().intValue() - TlvAccessHeader.HEADER_LENGTH;
            //数据长度不足，无法解析
            if (datas.length - TlvAccessHeader.HEADER_LENGTH < expectBodyLen) {
                MLog.e("error data head : " + DataJsonTranslation.objectToJson(tlvAccessHeader));
                MLog.e("error data : " + ByteTools.bytesToHexString(datas));
                return null;
            }
            // A declared length smaller than the header always passes the shortage check above, so
            // it is rejected here before the body array is allocated.
            if (expectBodyLen < 0) return null;
            byte[] bodyBytes = new byte[expectBodyLen];
            System.arraycopy(datas, TlvAccessHeader.HEADER_LENGTH, bodyBytes, 0, expectBodyLen);
            try {
                tlvSignal = TlvCodecUtil.decodeTlvSignal(tlvAccessHeader, bodyBytes, defaultTlvStore);
                tlvSignal.setHeader(tlvAccessHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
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
     * Unlike encodeData, passes the field metadata the store holds for the signal's runtime class
     * straight to TlvCodecUtil.encodeTlvSignal.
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
