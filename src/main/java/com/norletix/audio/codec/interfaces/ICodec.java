/*
 * Contract for a codec and echo-cancellation stage built around handles. Pass the same type used
 * at creation to encoder, decode and the matching destroy call, since the implementation routes by
 * type. Call setParams before init and before creating handles.
 */
package com.norletix.audio.codec.interfaces;

import com.norletix.audio.codec.config.CodecParam;

/**
 * 编解码及回音消除。I 为 PCM，O 为码流；type 0 = Opus，1 = AMR
 */
public interface ICodec<I, O> {
    void setParams(CodecParam param);

    void init();

    void release();

    long createEncodeHandle(int type, int channels);

    long createEncodeHandle(int type, int channels, int amrRate);

    long createDecodeHandle(int type);

    void destroyEncodeHandle(long handle, int type);

    void destroyDecodeHandle(long handle, int type);

    /**
     * 返回码流字节数
     */
    int encoder(long handle, int type, I in, O out);

    int encoder(long handle, int type, I in, O out, int channel);

    /**
     * 返回解码出的采样数
     */
    int decode(long handle, int type, O in, I out);

    /**
     * 回音消除的参考（播放）数据
     */
    void setRenderData(I render);

    I echoCancellation(I capture);

    void setAgc(int level, int leveldBOv);

    int vadActiveVoiceRun(I audio, int length);
}
