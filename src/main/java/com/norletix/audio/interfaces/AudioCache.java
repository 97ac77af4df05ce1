package com.norletix.audio.interfaces;

/**
 * 单个用户的缓存：I 输入，O 输出，P 参数
 */
public interface AudioCache<I, O, P> {
    void add(I data);

    O get();

    void setParam(P param);
}
