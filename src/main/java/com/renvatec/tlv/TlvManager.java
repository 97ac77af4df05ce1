package com.renvatec.tlv;

import com.renvatec.tlv.signal.TlvSignal;
import com.renvatec.tlv.vl.TlvAccessHeader;
import com.renvatec.tlv.vl.TlvManagerVL;

import java.util.List;

/**
 * v2 tlv 管理：转给 TlvManagerVL（10 字节头），所以 v2 只有一套编解码。
 */
public class TlvManager {

    private static final TlvManager instance = new TlvManager();

    private TlvManager() {
    }

    public static TlvManager getInstance() {
        return instance;
    }

    /**
     * Only the first call registers (see TlvManagerVL).
     */
    public void addTypeMetaCache(List<Class> clazzs) {
        TlvManagerVL.getInstance().addTypeMetaCache(clazzs);
    }

    /**
     * Builds the header from the signal's @TlvMsg with the next msgId, sets it and returns it.
     */
    public TlvAccessHeader buildHeader(TlvSignal signal) {
        TlvAccessHeader header = TlvManagerVL.getInstance().buildHeader(signal);
        signal.setHeader(header);
        return header;
    }

    /**
     * One frame (trailing bytes ignored). A bad length, unknown codes or a truncated item give null.
     */
    public TlvSignal decode(byte[] datas) {
        com.renvatec.tlv.vl.TlvSignal signal = TlvManagerVL.getInstance().decode(datas);
        return signal instanceof TlvSignal ? (TlvSignal) signal : null;
    }

    /**
     * Header + body; a signal without header gets one first. Null on failure.
     */
    public byte[] encodeData(TlvSignal signal) {
        if (signal.getHeader() == null) buildHeader(signal);
        return TlvManagerVL.getInstance().encodeData(signal);
    }

    /**
     * TCP 分帧: the length of the first frame in buf[0..len), 0 while it is incomplete,
     * -1 if its header gives a length shorter than the header (the stream is corrupt).
     */
    public int frameLength(byte[] buf, int len) {
        if (len < TlvAccessHeader.HEADER_LENGTH) return 0;
        int length = (buf[0] & 0xFF) << 8 | (buf[1] & 0xFF);
        if (length < TlvAccessHeader.HEADER_LENGTH) return -1;
        return length <= len ? length : 0;
    }
}
