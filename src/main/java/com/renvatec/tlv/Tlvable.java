package com.renvatec.tlv;

/**
 * 可按 tlv 编解码的类型：信令和嵌套结构。
 * Tagged fields ({@link com.renvatec.tlv.annotation.TlvField}) are written as items; a nested
 * Tlvable needs a no-arg constructor.
 */
public interface Tlvable {
}
