package com.norletix.audio.interfaces;

/**
 * 数据转换（编码/解码），返回写入 output 的元素个数
 */
public interface AudioDataTransform<I, O> {
    int transform(I input, O output);
}
