/*
 * Records through a native codec by polling it from a dedicated thread. start sets the recording
 * flag and launches a thread that asks the codec to begin and reports status 0. The thread then
 * loops, fetching frames, passing full ones to the data callback and sleeping 5 ms between polls.
 * When the flag clears, the thread stops native recording and reports status 1. stop clears the
 * flag and joins the thread, so both have happened before it returns.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.utils.AudioDataUtils;

/**
 * 直接录音
 */
public class AudioRecordJniImpl extends BaseAudioRecord<short[]>
{
// ============================================================
// Fields
    private short[] frameBuffer;
    /**
     * Cleared after join so a later start creates a fresh thread.
     */
    private Thread recordThread;
// ============================================================
// Methods for/from SuperClass/Interfaces
    @Override public void addData ( short[] data ) { }

// ============================================================
// Methods for/from SuperClass/Interfaces


    @Override public void start ( )
    {
        // A second start while already recording only logs.
        if (isRecording) {
            MLog.i(AudioRecordJniImpl.class.getCanonicalName() + " had start");
        } else {
            MLog.i("audio record jni start");
            // Set before the thread starts; if stop clears it before the loop is reached, the
            // thread still calls recordstop and sends status 1 without reading.
            isRecording = true;
            super.start();
            recordThread = new Thread(
                new Runnable()
                {
                    @Override public void run ( )
                    {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                        MLog.d("AudioRecorderHandler start run() tid=" + Thread.currentThread().getId());

                        // The codec is fetched on each run; if it is null, error 2 is reported,
                        // no status is sent and the flag is cleared so a later start can retry.
                        CodecJni jni = CodecManager.getInstance().getCodecJni();
                        if (jni != null) {
                            // 0 means started. Any other value clears the flag, calls recordstop
                            // to undo the partial start, then reports error 2.
                            int retVal = jni.process_opensles_recordstart();
                            MLog.i("record process_opensles_recordstart");
                            if (retVal == 0) {
                                if (null != statusCallback) {
                                    statusCallback.onStatus(0,"录音开始",curFileName);
                                }
                                // Allocated after each successful start at framesPerBuffer
                                // samples, e.g. 320, and refilled by every poll, so callbacks
                                // receive the same array each time.
                                frameBuffer = new short[audioParam.framesPerBuffer];
                                while (isRecording) {
                                    // Only a count equal to the frame length is delivered; partial
                                    // or empty polls are skipped.
                                    int readCount = jni.process_opensles_getrecorddata(frameBuffer);
                                    if (readCount == frameBuffer.length) {
                                        if (null != dataCallback) {
                                            dataCallback.onData(2,frameBuffer,AudioDataUtils.computeLevel(frameBuffer));
                                        }
                                    }
                                    try {
                                        // The 5 ms pause bounds the polling rate; an interrupt is
                                        // only logged and the loop continues while the flag is
                                        // set.
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                MLog.i("record process_opensles_recordstop");
                                // Runs on the record thread after the loop and before status 1.
                                jni.process_opensles_recordstop();
                                if (null != statusCallback) {
                                    statusCallback.onStatus(1,"录音结束",curFileName);
                                }
                                MLog.d("录音器释放");
                            } else {
                                MLog.e("process_opensles_recordstart return value : " + retVal);
                                isRecording = false;
                                jni.process_opensles_recordstop();
                                if (null != errorCallback) {
                                    errorCallback.onError(2,"init audio record error, please check audioRecord permmission");
                                }
                            }
                        } else {
                            MLog.e("record  codecJni is null");
                            isRecording = false;
                            if (null != errorCallback) {
                                errorCallback.onError(2,"record  codecJni is null");
                            }
                        }
                    }
                });
            recordThread.setName("Rtv Record");
            recordThread.start();
        }
    }

    @Override public void stop ( )
    {
        // Cleared before join so the loop exits; this must not be called from the record thread,
        // since join would wait on itself.
        isRecording = false;
        MLog.i("audio record jni stop");
        super.stop();
        resume();
        if (null != recordThread) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recordThread = null;
        }
        MLog.i("audio record jni stop finish ");
    }
}
