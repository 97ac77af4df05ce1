/*
 * Frames vl signals the same way as v1, but with a 10-byte header whose message id is a 32-bit
 * int. encodeSignal prepends the header to the store's body bytes and records the total in the
 * signal's header object. decodeHeader reads the fixed fields, and decodeTlvSignal gives the
 * module id, code and body to the store for class lookup and item decoding.
 */
package com.renvatec.tlv.vl;

import com.renvatec.tlv.TlvStore;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * vl 帧编解码: 10-byte {@link TlvAccessHeader} + tlv body.
 */
public class TlvCodecUtil {

    public static TlvAccessHeader buildHeader(int msgId, int moduleId, int msgCode) {
        TlvAccessHeader header = new TlvAccessHeader();
        header.setMsgId(msgId);
        header.setModuleId(moduleId);
        header.setMsgCode(msgCode);
        return header;
    }

    /**
     * The first int is the module id. Unknown codes or a truncated item throw.
     */
    public static TlvSignal decodeTlvSignal(int moduleId, int msgCode, byte[] body, DefaultTlvStore store) throws Exception {
        return (TlvSignal) store.decodeSignal(moduleId, msgCode, body);
    }

    public static TlvSignal decodeTlvSignal(TlvAccessHeader header, byte[] body, DefaultTlvStore store) throws Exception {
        return decodeTlvSignal(header.getModuleId(), header.getMsgCode(), body, store);
    }

    @SuppressWarnings("deprecation")
    public static <T extends TlvAccessHeader> T decodeHeader(Class<T> clazz, byte[] bytes, DefaultTlvStore store)
            throws IllegalAccessException, InstantiationException {
        T header = clazz.newInstance();
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        header.setLength(buf.getShort() & 0xFFFF);
        header.setModuleId(buf.getShort() & 0xFFFF);
        header.setMsgCode(buf.getShort() & 0xFFFF);
        // msgId is read as a signed int; only the three u16 fields are masked.
        header.setMsgId(buf.getInt());
        return header;
    }

    /**
     * Header + body; sets the header's length. The signal must have a header.
     */
    public static byte[] encodeSignal(TlvSignal signal, DefaultTlvStore store) throws Exception {
        byte[] body = encodeTlvSignal(signal, store.getTlvFieldMeta(signal.getClass()), store);
        TlvAccessHeader header = signal.getHeader();
        int length = TlvAccessHeader.HEADER_LENGTH + body.length;
        // The u16 length caps a frame at 65535 bytes, so the body can be at most 65525; for
        // example, a 100-byte body gives 110.
        if (length > 0xFFFF) throw new IllegalArgumentException("tlv frame too long: " + length);
        header.setLength(length);
        // putInt unboxes msgId, so a header without one fails here; buildHeader sets it from an
        // int.
        return ByteBuffer.allocate(length).putShort((short) length).putShort((short) header.getModuleId())
                .putShort((short) header.getMsgCode()).putInt(header.getMsgId()).put(body).array();
    }

    public static byte[] encodeTlvSignal(TlvSignal signal, List<TlvStore.FieldMeta> fieldMeta, DefaultTlvStore store) throws Exception {
        return store.encodeBody(signal, fieldMeta);
    }
}
