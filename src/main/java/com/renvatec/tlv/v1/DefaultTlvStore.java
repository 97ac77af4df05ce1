package com.renvatec.tlv.v1;

import com.renvatec.tlv.TlvStore;

/**
 * v1 信令类型和字段缓存（编解码与 vl 共用）
 */
public class DefaultTlvStore extends TlvStore {
}
