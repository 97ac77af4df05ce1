/*
 * Implements CodecJni by delegating each call to a single Apm built in init, adding no processing
 * of its own. init must run first: until it succeeds, apm is null and every other delegating
 * method throws NullPointerException. The AAC entry points have no backing and only return 0 or do
 * nothing. The callback and data-source setters reach static fields in Apm, so they affect every
 * Apm in the process, not just this wrapper's.
 */
package com.smart.audio;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;

public class SmartCodecJni implements CodecJni {
    /**
     * Null until init succeeds. A second init replaces it without closing the previous Apm,
     * leaving that instance to Apm.finalize.
     */
    private Apm apm;

    @Override
    public void init(int type, int sampleRate, int samples, int channels, int echoLen, int agcLevel, int vadLevel, int nsLevel, boolean opslesEnable) {
        // A failed Apm construction is logged and thrown on to the caller of init, so it is not
        // left to a later forwarding call on a missing apm.
        try {
            // When opslesEnable is true, Apm substitutes a fixed value for nsLevel, so the nsLevel
            // given here has no effect in that mode.
            apm = new Apm(type,sampleRate,samples,channels,echoLen,agcLevel,vadLevel,nsLevel,opslesEnable);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("new Apm error : "+e);
            throw new RuntimeException("new Apm error", e);
        }
    }

    @Override
    public void bw_run(short[] inBuff, short[] outBuff, int samples) {
        apm.bw_run(inBuff,outBuff,samples);
    }

    @Override
    public int ProcessCaptureData(short[] buf, int samples, int channels, int echoLen) {

        return apm.ProcessCaptureData(buf,samples,channels,echoLen);
    }

    @Override
    public int ProcessRenderData(short[] buf) {

        // The two render overloads map one-to-one onto Apm's, which call the one- and two-argument
        // native ProcessReverseData.
        return apm.ProcessRenderData(buf);
    }

    @Override
    public int ProcessRenderData(short[] buf, int samples) {

        return apm.ProcessRenderData(buf,samples);
    }

    @Override
    public int AGCAnalogLevel() {

        return apm.AGCAnalogLevel();
    }

    @Override
    public int AGCSetAnalogLevel(int level) {

        return apm.AGCSetAnalogLevel(level);
    }

    @Override
    public int VADActiveVoice() {

        return apm.VADActiveVoice();
    }

    @Override
    public int VADActiveVoiceRun(short[] buf, int samples) {

        return apm.VADActiveVoiceRun(buf,samples);
    }

    @Override
    public long ResampleCreate(int in_rate, int out_rate) {
        // The returned handle is released only by ResampleClose. close on this wrapper leaves it
        // open.
        return apm.ResampleCreate(in_rate, out_rate);
    }

    @Override
    public void ResampleClose(long st) {
        apm.ResampleClose(st);

    }

    @Override
    public int ResampleRun(long st, short[] in, int in_len, short[] out) {

        return apm.ResampleRun(st,in,in_len,out);
    }

    @Override
    public void process_opensles_enable() {
        // Apm's constructor already makes this call when init receives opslesEnable true, so
        // calling it here repeats the native call.
        apm.process_opensles_enable();

    }

    @Override
    public void process_opensles_putplaydata(short[] data, int length) {
        apm.process_opensles_putplaydata(data,length);

    }

    @Override
    public int process_opensles_getrecorddata(short[] data) {

        return apm.process_opensles_getrecorddata(data);
    }

    @Override
    public void process_opensles_setvolume(int volume) {
        apm.process_opensles_setvolume(volume);

    }

    @Override
    public void process_opensles_setmute(boolean mute) {
        apm.process_opensles_setmute(mute);

    }

    @Override
    public void process_opensles_echo_disable(int disable) {
        apm.process_opensles_echo_disable(disable);

    }

    @Override
    public int process_opensles_recordstart() {

        return apm.process_opensles_recordstart();
    }

    @Override
    public int process_opensles_recordstop() {

        return apm.process_opensles_recordstop();
    }

    @Override
    public int process_opensles_playstart() {

        return apm.process_opensles_playstart();
    }

    @Override
    public int process_opensles_playstop() {

        return apm.process_opensles_playstop();
    }

    @Override
    public int process_opensles_isplayrunning() {

        return apm.process_opensles_isplayrunning();
    }

    @Override
    public int process_opensles_isrecordrunning() {

        return apm.process_opensles_isrecordrunning();
    }

    @Override
    public void close() {
        // Frees only the Apm's main native instance, and a second close does nothing because of
        // Apm's _init flag. apm stays non-null afterwards, so later calls still reach the native
        // methods.
        apm.close();

    }

    @Override
    public long AMRDecodeCreate() {

        // Codec handles from the create and open methods are independent of close and are released
        // only by their matching close method.
        return apm.AMRDecodeCreate();
    }

    @Override
    public void AMRDecodeClose(long objData) {
        apm.AMRDecodeClose(objData);

    }

    @Override
    public void AMRDecodeRun(long objData, byte[] in, short[] out, int[] type) {
        apm.AMRDecodeRun(objData,in,out,type);
    }

    @Override
    public long AMREncodeCreate(int mode) {

        return apm.AMREncodeCreate(mode);
    }

    @Override
    public void AMREncodeClose(long objData) {
        apm.AMREncodeClose(objData);

    }

    @Override
    public int AMREncodeRun(long objData, short[] in, byte[] out, int data_len, int mode) {

        return apm.AMREncodeRun(objData,in,out,data_len,mode);
    }

    @Override
    public long OpusEncodeCreat(int sampleRate, int channels) {
        return apm.OpusEncodeCreat(sampleRate, channels);
    }

    @Override
    public void OpusEncodeClose(long objData) {
        apm.OpusEncodeClose(objData);

    }

    @Override
    public int OpusEncodeRun(long objData, short[] in, byte[] out) {

        // Apm passes in.length as the sample count, so the entire input array is encoded.
        return apm.OpusEncodeRun(objData,in,out);
    }

    @Override
    public void OpusEncodeInit(long objData, int complexity, int bitRate) {
        apm.OpusEncodeInit(objData,complexity,bitRate);

    }

    @Override
    public long OpusDecodeCreat(int sampleRate) {

        return apm.OpusDecodeCreat(sampleRate);
    }

    @Override
    public void OpusDecodeClose(long objData) {
        apm.OpusDecodeClose(objData);

    }

    @Override
    public int OpusDecodeRun(long objData, byte[] in, short[] out) {

        return apm.OpusDecodeRun(objData,in,out);
    }

    @Override
    public int AmrwbEncoder_pcm2amr(long objData, short[] in, byte[] out, int data_len, int mode) {

        // The AMR-WB methods call Apm's public natives directly, since Apm has no wrappers for
        // them.
        return apm.AmrwbEncoder_pcm2amr(objData, in, out, data_len, mode);
    }

    @Override
    public void AmrwbEncoder_close(long objData) {
        apm.AmrwbEncoder_close(objData);

    }

    @Override
    public long AmrwbEncoder_open() {

        return apm.AmrwbEncoder_open();
    }

    @Override
    public void AmrwbDecoder_close(long objData) {
        apm.AmrwbDecoder_close(objData);

    }

    @Override
    public long AmrwbDecoder_open() {

        return apm.AmrwbDecoder_open();
    }

    @Override
    public int AmrwbDecoder_amr2pcm(long objData, byte[] in, short[] out, int[] type) {

        return apm.AmrwbDecoder_amr2pcm(objData,in,out,type);
    }

    // AAC is not supported by this codec; the AAC methods are no-op stubs
    @Override
    public long AACEncoder_open(int sample, int channelConfig, int bitRate, int[] config) {
        // Returns a zero handle and writes nothing into config.
        return 0;
    }

    @Override
    public int AACEncoder_run(long objData, short[] in, int len, byte[] out, int maxLen) {
        return 0;
    }

    @Override
    public void AACEncoder_close(long objData) {

    }

    @Override
    public long AACDecoder_open() {
        return 0;
    }

    @Override
    public void AACDecoder_close(long objData) {

    }

    @Override
    public int AACDecoder_run(long objData, byte[] in, int len, int config, short[] out, int[] info) {
        // Writes nothing into out or info and reports 0.
        return 0;
    }

    @Override
    public void setAudioDataCallback(AudioDataCallback audioDataCallback) {
        // Stores into Apm's static field, so the callback set last through any wrapper receives
        // recorded data for every instance.
        apm.setAudioDataCallback(audioDataCallback);

    }

    @Override
    public void setAudioDataObtain(AudioDataObtain<short[]> audioDataObtain) {
        // Also static in Apm: the obtainer set here is what process_opensles_getPlayData and
        // process_opensles_getPlayShortData read for all instances.
        apm.setAudioDataObtain(audioDataObtain);
    }


}
