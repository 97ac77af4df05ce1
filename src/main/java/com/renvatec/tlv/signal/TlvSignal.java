package com.renvatec.tlv.signal;

/**
 * v2 信令基类。It is the vl signal: TlvManager hands v2 signals to TlvManagerVL (10-byte header).
 */
public abstract class TlvSignal extends com.renvatec.tlv.vl.TlvSignal {
}
