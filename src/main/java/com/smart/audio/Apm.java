/*
 * Wraps one native audio-processing instance plus a set of handle-based native helpers for jitter
 * buffering, resampling, and AMR, AMR-WB and Opus coding. The constructor creates and initialises
 * the native instance. Capture and render buffers then go through ProcessCaptureData and
 * ProcessRenderData, and close or finalize frees the instance at most once. The jitter, resampler
 * and codec methods instead return a long handle that the caller passes back to the matching run
 * and close calls. Playback samples are pulled from a static AudioDataObtain and recorded samples
 * are pushed to a static AudioDataCallback, so both are shared by every Apm in the process.
 */
package com.smart.audio;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;

public class Apm {
    /**
     * Static although it is set through an instance method, so the latest setAudioDataCallback on
     * any Apm replaces it for all instances and for the static record-data entry point.
     */
    protected static AudioDataCallback audioDataCallback;
    private long objData;
    /**
     * Set at the end of the constructor and cleared by close, so FreeApmInstance runs at most once
     * even when an explicit close is later followed by finalize.
     */
    private boolean _init = false;

    /**
     * The constructor treats any result other than 1 as failure and throws before any
     * initialisation or OpenSL ES setup.
     */
    private native int CreateApmInstance(int type);

    private native void FreeApmInstance();

    private native void InitApmInstance(int sampleRate, int samples, int channels, int echoLen, int agcLevel, int vadLevel, int nsLevel);

    /**
     * This is the init variant the constructor uses. Its int result is only logged and never
     * checked.
     */
    private native int InitApmInstancex(int sampleRate, int samples, int channels, int echoLen, int agcLevel, int vadLevel, int nsLevel);

    private native int ProcessData(short[] buf, int samples, int channels, int echoLen);

    private native int ProcessReverseData(short[] buf);

    private native int ProcessReverseData(short[] buf, int samples);


    private native int agc_analog_level();

    private native int agc_set_analog_level(int level);

    private native int vad_active_voice();

    private native int vad_active_voice_run(short[] buf, int samples);

    /**
     * Writes the static field, so it changes the target of process_opensles_callback_recorddata
     * for every Apm, not only this one.
     */
    public void setAudioDataCallback(AudioDataCallback audioDataCallback) {
        this.audioDataCallback = audioDataCallback;
    }

    public native void process_opensles_enable();

    /**
     * Static, so setAudioDataObtain on any instance replaces the source that both static play-data
     * getters read.
     */
    private static AudioDataObtain<short[]> audioDataObtain;

    /**
     * Hands recorded samples to the shared callback, passing 2 as the first argument and len
     * unchanged. When no callback is registered, the samples are simply not delivered.
     */
    public static void process_opensles_callback_recorddata(int len, short[] data) {
        if (Apm.audioDataCallback != null) {
            Apm.audioDataCallback.onData(2, data, len);
        }
    }

    public native void process_opensles_putplaydata(short[] data, int length);

    /**
     * Copies one chunk from the shared obtainer into the caller's buffer and returns the number of
     * samples copied. It returns 0 and leaves data unchanged when no obtainer is set, when getData
     * returns null, when data is null, or when data is shorter than the chunk. For example, a
     * 160-sample chunk into a 320-element buffer copies 160 and returns 160, while the same chunk
     * into a 100-element buffer returns 0.
     */
    public static int process_opensles_getPlayData(short[] data) {
        int length = 0;
        if (audioDataObtain != null) {
            short[] tmp = audioDataObtain.getData();
            if (tmp != null && data != null && data.length >= tmp.length) {
                System.arraycopy(tmp, 0, data, 0, tmp.length);
                length = tmp.length;
            }
        }
        return length;
    }

    /**
     * Unlike process_opensles_getPlayData, this allocates a new array of exactly the chunk's
     * length, so no buffer size can reject the chunk. It returns null when there is no obtainer or
     * getData yields null.
     */
    public static short[] process_opensles_getPlayShortData() {

        short[] data = null;
        short[] tmp;
        if (audioDataObtain != null) {
            tmp = audioDataObtain.getData();
            if (tmp != null) {
                data = new short[tmp.length];
                System.arraycopy(tmp, 0, data, 0, tmp.length);

            }
        }
        return data;
    }


    public void setAudioDataObtain(AudioDataObtain<short[]> audioDataObtain) {
        this.audioDataObtain = audioDataObtain;
    }


    /**
     * OpenSL ES record data, volume, mute and echo control
     */
    public native int process_opensles_getrecorddata(short[] data);
    public native void process_opensles_setvolume(int volume);
    public native void process_opensles_setmute(boolean mute);
    public native void process_opensles_echo_disable(int disable);

    /**
     * Opensl
     */
    public native int process_opensles_recordstart();

    public native int process_opensles_recordstop();

    public native int process_opensles_playstart();

    public native int process_opensles_playstop();

    public native int process_opensles_isplayrunning();

    public native int process_opensles_isrecordrunning();



    /**
     * Throws only when native creation fails. When opslesEnable is true, OpenSL ES mode is
     * switched on before initialisation, so the enable call always precedes InitApmInstancex.
     */
    public Apm(int type, int sampleRate, int samples, int channels, int echoLen, int agcLevel, int vadLevel, int nsLevel, boolean opslesEnable) throws Exception {
        int retVal = CreateApmInstance(type);
        if (retVal != 1) {
            throw new Exception("create apm failed!");
        }
        if (opslesEnable) {
            MLog.i("process_opensles_enable");
            process_opensles_enable();
            // with OpenSL ES enabled the last init parameter is fixed at 100
            retVal = InitApmInstancex(sampleRate, samples, channels, echoLen, agcLevel, vadLevel, 100);
        } else {
            retVal = InitApmInstancex(sampleRate, samples, channels, echoLen, agcLevel, vadLevel, nsLevel);
        }
        MLog.i("InitApmInstancex  retVal : " + retVal);


        // Reached whatever InitApmInstancex returned, so close will still call FreeApmInstance
        // after a failed init.
        _init = true;

    }

    public native void bw_run(short[] inBuff, short[] outBuff, int samples);

    public int ProcessCaptureData(short[] buf, int samples, int channels, int echoLen) {
        return ProcessData(buf, samples, channels, echoLen);
    }

    public int ProcessRenderData(short[] buf) {
        return ProcessReverseData(buf);

    }

    public int ProcessRenderData(short[] buf, int samples) {
        return ProcessReverseData(buf, samples);
    }

    public int AGCAnalogLevel() {
        return agc_analog_level();
    }


    public int AGCSetAnalogLevel(int level) {
        return agc_set_analog_level(level);
    }

    public int VADActiveVoice() {
        return vad_active_voice();
    }

    public int VADActiveVoiceRun(short[] buf, int samples) {
        return vad_active_voice_run(buf, samples);
    }

    /**
     * Plain field holder handed to the native audio_buffer_put, audio_buffer_get and
     * audio_buffer_update_delay calls. It has no Java-side logic or validation.
     */
    public static class JitterBufferPacket {
        public byte[] data;
        public int span;
        public int len;
        public int timestamp;
        public short sequence;
        public int user_data;
    }

    /**
     * The returned handle is what every other Jitter method takes. close never calls
     * audio_buffer_destroy, so each handle needs its own JitterClose.
     */
    public native long audio_buffer_init(int step_size);

    public long JitterInit(int step_size) {
        return audio_buffer_init(step_size);
    }

    public native void audio_buffer_destroy(long st);

    public void JitterClose(long st) {
        audio_buffer_destroy(st);
    }

    public native void audio_buffer_put(long st, JitterBufferPacket packet);

    public void JitterPut(long st, JitterBufferPacket packet) {
        audio_buffer_put(st, packet);
    }

    public native int audio_buffer_get(long st, JitterBufferPacket packet, int desired_span, int[] start_offset);

    public int JitterGet(long st, JitterBufferPacket packet, int desired_span, int[] start_offset) {
        return audio_buffer_get(st, packet, desired_span, start_offset);
    }


    public native void audio_buffer_tick(long st);

    public void JitterTick(long st) {
        audio_buffer_tick(st);
    }

    public native int audio_buffer_update_delay(long st, JitterBufferPacket packet, int[] start_offset);

    public int JitterUpdateDelay(long st, JitterBufferPacket packet, int[] start_offset) {
        return audio_buffer_update_delay(st, packet, start_offset);
    }

    public native int audio_buffer_get_pointer_timestamp(long st);

    public int JitterGetPointerTimestamp(long st) {
        return audio_buffer_get_pointer_timestamp(st);
    }

    public native int audio_buffer_ctl(long st, int decision, int[] ptr);

    public int JitterCtl(long st, int decision, int[] ptr) {
        return audio_buffer_ctl(st, decision, ptr);
    }


    /**
     * Follows the same handle pattern as the jitter buffer: create, run as often as needed, then
     * ResampleClose. close on this object does not release it.
     */
    public native long audio_resampler_init(int in_rate, int out_rate);

    public long ResampleCreate(int in_rate, int out_rate) {
        return audio_resampler_init(in_rate, out_rate);
    }

    public native void audio_resampler_close(long st);

    public void ResampleClose(long st) {
        audio_resampler_close(st);
    }

    public native int audio_resampler_run(long st, short[] in, int in_len, short[] out);

    public int ResampleRun(long st, short[] in, int in_len, short[] out) {
        return audio_resampler_run(st, in, in_len, out);
    }

    /**
     * Safe to repeat because of the _init guard. Only the main native instance is freed here;
     * jitter, resampler and codec handles are left to their own close methods.
     */
    public void close() {
        if (_init) {
            FreeApmInstance();
            _init = false;
        }
    }


    private native void AmrDecoder_close(long objData);

    private native long AmrDecoder_open();

    private native void AmrDecoder_amr2pcm(long objData, byte[] in, short[] out, int[] type);

    private native void AmrEncoder_close(long objData);

    private native long AmrEncoder_open(int mode);

    private native int AmrEncoder_pcm2amr(long objData, short[] in, byte[] out, int data_len, int mode);

    private native void opus_encode_close(long objData);

    private native long opus_encode_create(int sampleRate, int channels);

    private native int opus_encode_run(long objData, short[] in, byte[] out, int data_len);

    private native void opus_encode_init(long objData, int complexity, int bitRate);

    private native void opus_decode_close(long objData);

    private native long opus_decode_create(int sampleRate);

    private native int opus_decode_run(long objData, byte[] in, short[] out);


    /**
     * Each codec is handle-based: a Creat, Create or open call returns a long handle that the run
     * and close calls take. These wrappers add no checks, so whatever handle is passed goes
     * straight to native code.
     */
    public void OpusEncodeClose(long objData) {
        opus_encode_close(objData);
    }

    public long OpusEncodeCreat(int sampleRate, int channels) {
        return opus_encode_create(sampleRate, channels);
    }

    /**
     * Passes in.length as the sample count, so the whole array is encoded even if the caller
     * filled only part of it.
     */
    public int OpusEncodeRun(long objData, short[] in, byte[] out) {
        return opus_encode_run(objData, in, out, in.length);
    }

    public void OpusEncodeInit(long objData, int complexity, int bitRate) {
        opus_encode_init(objData, complexity, bitRate);
    }

    public void OpusDecodeClose(long objData) {
        opus_decode_close(objData);
    }

    public long OpusDecodeCreat(int sampleRate) {
        return opus_decode_create(sampleRate);
    }

    public int OpusDecodeRun(long objData, byte[] in, short[] out) {
        return opus_decode_run(objData, in, out);
    }




    public void AMRDecodeClose(long objData) {
        AmrDecoder_close(objData);
    }

    public long AMRDecodeCreate() {
        return AmrDecoder_open();
    }

    public void AMRDecodeRun(long objData, byte[] in, short[] out, int[] type) {
        AmrDecoder_amr2pcm(objData, in, out, type);
    }

    public void AMREncodeClose(long objData) {
        AmrEncoder_close(objData);
    }

    public long AMREncodeCreate(int mode) {
        return AmrEncoder_open(mode);
    }

    public int AMREncodeRun(long objData, short[] in, byte[] out, int data_len, int mode) {
        return AmrEncoder_pcm2amr(objData, in, out, data_len, mode);
    }


    /**
     * AMR-WB is exposed as public natives with no Java wrappers, unlike AMR and Opus.
     */
    public native int AmrwbEncoder_pcm2amr(long objData, short[] in, byte[] out, int data_len, int mode);

    public native void AmrwbEncoder_close(long objData);

    public native long AmrwbEncoder_open();

    public native void AmrwbDecoder_close(long objData);

    public native long AmrwbDecoder_open();

    public native int AmrwbDecoder_amr2pcm(long objData, byte[] in, short[] out, int[] type);

    /**
     * Frees the native instance when the owner never called close. Because close is guarded by
     * _init, an earlier explicit close does not lead to a second free here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }
}
