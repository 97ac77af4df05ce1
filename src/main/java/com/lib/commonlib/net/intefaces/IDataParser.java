package com.lib.commonlib.net.intefaces;

/**
 * 由使用者提供的编解码与分帧规则
 */
public interface IDataParser<T> {

    /**
     * 编码为一帧；返回 null 表示不能发送（onSend(false)）
     */
    byte[] encode(T data);

    /**
     * 解码一整帧；返回 null 则丢弃该帧
     */
    T decode(byte[] frame);

    /**
     * 仅 TCP 使用：buf 的前 len 个字节中第一帧的总长度；字节还不够时返回 0（可以等整帧到齐再返回长度），
     * 数据非法时返回负数（按断线处理）
     */
    int frameLength(byte[] buf, int len);
}
