/*
 * Adapts the native codec interface to ICodec, turning PCM into coded bytes and back with Opus,
 * AMR-NB or AMR-WB, plus echo cancellation, gain and voice detection. A type of 0 picks Opus, and
 * any other value picks AMR. For AMR, the sample rate at the moment a handle is created picks the
 * band. amrNbHandles remembers that band, and encoder, decode and both destroy methods consult it
 * to pick the matching native call. Call setParams before init and before creating handles,
 * because both read param.
 */
package com.norletix.audio.codec.handler;

import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.codec.interfaces.ICodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于 CodecJni 的编解码：type 0 为 Opus；type 1 为 AMR，打开时采样率 8000 用 AMR-NB，否则 AMR-WB
 */
public class AudioCodecImpl implements ICodec<short[], byte[]> {

    private static final int TYPE_OPUS = 0;

    private final CodecJni codecJni;

    private CodecParam param = new CodecParam();

    /**
     * AMR-NB 句柄及其编码模式（解码句柄为 -1）；不在表中的 AMR 句柄是 AMR-WB
     */
    private final Map<Long, Integer> amrNbHandles = new ConcurrentHashMap<>();

    /**
     * Shared out-array for AMR-NB decode sample counts, guarded by its own lock in decode.
     */
    private final int[] decodeInfo = new int[1];

    public AudioCodecImpl(CodecJni codecJni) {
        this.codecJni = codecJni;
    }

    @Override
    public void setParams(CodecParam param) {
        this.param = param;
    }

    @Override
    public void init() {
        codecJni.init(param.apmType, param.sampleSizeInHz, param.framesPerBuffer, param.channels, param.echoLen,
                param.agcLevel, param.vadLevel, param.nsLevel, param.jniPlayRecordFlag);
    }

    @Override
    public void release() {
        codecJni.close();
    }

    @Override
    public long createEncodeHandle(int type, int channels) {
        // Defaults the AMR-NB mode to param.level, which is 7 (12.2k) unless changed. Opus and
        // AMR-WB do not use it.
        return createEncodeHandle(type, channels, param.level);
    }

    @Override
    public long createEncodeHandle(int type, int channels, int amrRate) {
        if (type == TYPE_OPUS) {
            long handle = codecJni.OpusEncodeCreat(param.sampleSizeInHz, channels);
            codecJni.OpusEncodeInit(handle, param.opusComplexity, param.opusBitRate);
            return handle;
        }
        // The band is chosen from the sample rate at this moment: 8000 gives AMR-NB, and any other
        // value, such as 16000, gives AMR-WB.
        if (param.sampleSizeInHz == 8000) {
            long handle = codecJni.AMREncodeCreate(amrRate);
            // Saving the mode here lets encoder and destroyEncodeHandle recognise the handle
            // later, even if param changes in between.
            amrNbHandles.put(handle, amrRate);
            return handle;
        }
        return codecJni.AmrwbEncoder_open();
    }

    @Override
    public long createDecodeHandle(int type) {
        if (type == TYPE_OPUS) {
            return codecJni.OpusDecodeCreat(param.sampleSizeInHz);
        }
        if (param.sampleSizeInHz == 8000) {
            long handle = codecJni.AMRDecodeCreate();
            // -1 only marks the handle as AMR-NB; decode and destroyDecodeHandle check whether the
            // key is present, not its value.
            amrNbHandles.put(handle, -1);
            return handle;
        }
        return codecJni.AmrwbDecoder_open();
    }

    @Override
    public void destroyEncodeHandle(long handle, int type) {
        if (type == TYPE_OPUS) {
            codecJni.OpusEncodeClose(handle);
        } else if (amrNbHandles.remove(handle) != null) {
            codecJni.AMREncodeClose(handle);
        } else {
            codecJni.AmrwbEncoder_close(handle);
        }
    }

    @Override
    public void destroyDecodeHandle(long handle, int type) {
        if (type == TYPE_OPUS) {
            codecJni.OpusDecodeClose(handle);
        } else if (amrNbHandles.remove(handle) != null) {
            codecJni.AMRDecodeClose(handle);
        } else {
            codecJni.AmrwbDecoder_close(handle);
        }
    }

    @Override
    public int encoder(long handle, int type, short[] in, byte[] out) {
        if (type == TYPE_OPUS) {
            return codecJni.OpusEncodeRun(handle, in, out);
        }
        Integer mode = amrNbHandles.get(handle);
        if (mode != null) {
            return codecJni.AMREncodeRun(handle, in, out, in.length, mode);
        }
        // AMR-WB reads param.amrwbMode on every call, so a new param changes the mode of existing
        // WB handles.
        return codecJni.AmrwbEncoder_pcm2amr(handle, in, out, in.length, param.amrwbMode);
    }

    /**
     * 只支持单声道，channel 不起作用
     */
    @Override
    public int encoder(long handle, int type, short[] in, byte[] out, int channel) {
        return encoder(handle, type, in, out);
    }

    @Override
    public int decode(long handle, int type, byte[] in, short[] out) {
        if (type == TYPE_OPUS) {
            return codecJni.OpusDecodeRun(handle, in, out);
        }
        if (amrNbHandles.containsKey(handle)) {
            // The lock stops two concurrent AMR-NB decodes from reading each other's count.
            // Resetting to 0 first means 0 is returned unless the native call stores a count.
            synchronized (decodeInfo) {
                decodeInfo[0] = 0;
                codecJni.AMRDecodeRun(handle, in, out, decodeInfo);
                return decodeInfo[0];
            }
        }
        return codecJni.AmrwbDecoder_amr2pcm(handle, in, out, null);
    }

    @Override
    public void setRenderData(short[] render) {
        codecJni.ProcessRenderData(render);
    }

    /**
     * 原地处理，返回同一数组
     */
    @Override
    public short[] echoCancellation(short[] capture) {
        // The whole array length is passed as the sample count, together with param.channels and
        // param.echoLen.
        codecJni.ProcessCaptureData(capture, capture.length, param.channels, param.echoLen);
        return capture;
    }

    @Override
    public void setAgc(int level, int leveldBOv) {
        codecJni.AGCSetAnalogLevel(level);
    }

    @Override
    public int vadActiveVoiceRun(short[] audio, int length) {
        return codecJni.VADActiveVoiceRun(audio, length);
    }
}
