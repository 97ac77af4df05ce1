package com.renvatec.tlv.vl;

import com.renvatec.tlv.TlvStore;

/**
 * vl 信令类型和字段缓存（编解码与 v1 共用）
 */
public class DefaultTlvStore extends TlvStore {
}
