package com.norletix.audio.interfaces;

/**
 * 多用户音频缓冲：I 输入数据，L getData 的结果，R 可复用的数据对象，P 参数
 */
public interface IAudioBuffer<I, L, R, P> {
    void addBuffer(String context);

    void removeBuffer(String context);

    void addData(I data);

    /**
     * 用完的数据对象交回，供 obtain 复用
     */
    void cache(R data);

    L getData();

    R obtain();

    void init();

    void release();

    void setParam(P param);
}
