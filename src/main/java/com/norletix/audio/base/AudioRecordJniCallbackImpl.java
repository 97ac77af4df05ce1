/*
 * Starts and stops recording through a native codec and receives its frames by callback rather
 * than from a thread. start registers this object with the codec and then asks it to begin; only a
 * 0 result sets the recording flag and sends status 0. The codec calls onData, which passes full
 * frames on as type 2 with a computed level. stop ends native recording, unregisters the callback
 * and sends status 1.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.utils.AudioDataUtils;

/**
 * 直接录音
 */
public class AudioRecordJniCallbackImpl extends BaseAudioRecord<short[]> implements AudioDataCallback
{
// ============================================================
// Fields
    private short[] frameBuffer;
    /**
     * Held only between a successful start and stop; stop uses it to reach the native side.
     */
    private CodecJni codecJni;

// ============================================================
// Methods for/from SuperClass/Interfaces
    @Override public void addData ( short[] data ) { }

// ============================================================
// Methods for/from SuperClass/Interfaces


    @Override public void start ( )
    {
        if (isRecording) {
            MLog.i(AudioRecordJniCallbackImpl.class.getCanonicalName() + " had start");
        } else {
            // The codec is fetched on each start; a null codec reports error 2 without changing
            // the flag.
            codecJni = CodecManager.getInstance().getCodecJni();
            if (codecJni != null) {
                // Registered before recordstart so frames that arrive at once still reach onData.
                codecJni.setAudioDataCallback(this);
                int retVal = codecJni.process_opensles_recordstart();
                MLog.i("record process_opensles_recordstart retVal : " + retVal);
                if (retVal == 0) {
                    isRecording = true;
                    if (null != statusCallback) {
                        statusCallback.onStatus(0,"录音开始",curFileName);
                    }
                } else {
                    MLog.e("process_opensles_recordstart return value : " + retVal);
                    // Stops the native side to undo a partial start; the flag stays false so start
                    // can be retried.
                    codecJni.process_opensles_recordstop();
                    if (null != errorCallback) {
                        errorCallback.onError(2,"init audio record error, please check audioRecord permmission");
                    }
                }
            } else {
                MLog.e("record  codecJni is null");
                if (null != errorCallback) {
                    errorCallback.onError(2,"record  codecJni is null");
                }
            }
        }
    }

    @Override public void stop ( )
    {
        MLog.d("Audio record jni stop");
        // Does nothing unless a start succeeded, so repeated stops send status 1 only once.
        if (isRecording && null != codecJni) {
            codecJni.process_opensles_recordstop();
            MLog.d("Audio record jni stop finish 1");
            // Unregistered after recordstop, so frames still delivered while stopping reach
            // onData.
            codecJni.setAudioDataCallback(null);
            codecJni = null;
            isRecording = false;
            if (null != statusCallback) {
                statusCallback.onStatus(1,"录音结束",curFileName);
            }
            MLog.d("Audio record jni  stop finish 2");
        }
    }

    @Override
    public void onData(int type, Object data, int level) {
        short[] shortsData = (short[]) data;
        if (frameBuffer == null) {
            // Sized once, on the first callback, to framesPerBuffer and reused for every later
            // frame.
            frameBuffer = new short[audioParam.framesPerBuffer];
        }
        if (2 == type) {
            // Frames whose length differs from framesPerBuffer, or any frame while the data
            // callback is null, are dropped; with 320 set, a 160-sample frame is ignored.
            if (dataCallback != null &&data != null && shortsData.length == frameBuffer.length) {
                System.arraycopy(shortsData, 0, frameBuffer, 0, frameBuffer.length);
                dataCallback.onData(2, frameBuffer, AudioDataUtils.computeLevel(frameBuffer));
            }
        }
    }
}
