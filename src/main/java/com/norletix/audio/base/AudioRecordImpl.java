/*
 * Captures microphone audio with the platform AudioRecord on its own thread and delivers
 * fixed-size short frames to the data callback. start sets the recording flag and launches a
 * thread that opens the recorder and reports status 0. That thread then reads frames until the
 * flag clears, releases the recorder and reports status 1. stop clears the flag and joins that
 * thread, so by the time it returns the recorder has been released and status 1 has been sent.
 */
package com.norletix.audio.base;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.utils.AudioDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接录音
 */
public class AudioRecordImpl extends BaseAudioRecord<short[]>
{
// ============================================================
// Fields
    private AudioRecord audioRecord = null;
    private List<byte[]> dataQueue = new ArrayList<>();
    private Thread recordThread;
    /**
     * Reused for every read, so callbacks receive the same array and must copy it before returning
     * if they keep the data.
     */
    private short[] readBuffer;
    int bytesPerFrame;
    int bufferFrameCount;
    int callbacksPerSecond;
    private long startedMarker;

// ============================================================
// Methods for/from SuperClass/Interfaces
    @Override public void addData ( short[] data ) { }

// ============================================================
// Methods

    private void initRecord ( )
    {
        // A 20 ms callback buffer gives 50 per second; callbackBufferSizeMs must not be 0.
        callbacksPerSecond = 1000 / audioParam.callbackBufferSizeMs;
        // One channel of 16-bit samples gives 2 bytes per frame.
        bytesPerFrame = audioParam.channels * (audioParam.bitsPerSample / 8);
        bufferFrameCount = audioParam.framesPerBuffer;

        // getMinBufferSize can return negative platform error codes; the next line clamps the
        // scaled result to at least 0.
        final int minInputBufferSize = AudioRecord.getMinBufferSize(audioParam.sampleSizeInHz,audioParam.channelConfigRecord,audioParam.audioFormat);
        final int audioInputBufferSize = Math.max(audioParam.bufferSizeFactor * minInputBufferSize,0);
        // Sized in shorts to framesPerBuffer, which sets how many samples each callback carries.
        readBuffer = new short[audioParam.framesPerBuffer];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,audioParam.sampleSizeInHz,audioParam.channelConfigRecord,audioParam.audioFormat,audioInputBufferSize);
        // Any exception from here or from the constructor is caught in the record thread.
        audioRecord.startRecording();
    }

    private void releaseRecord ( )
    {
        if (null != audioRecord) {
            try {
                // stop may throw if the recorder never started; release still runs afterwards.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                MLog.e("releaseRecord error",e);
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
// ============================================================
// Methods for/from SuperClass/Interfaces


    @Override public void start ( )
    {
        // A second start while already recording only logs.
        if (isRecording) {
            MLog.i(getClass().getCanonicalName() + " had start");
        } else {
            // Set before the thread starts so the read loop sees it as soon as it begins.
            isRecording = true;
            super.start();
            recordThread = new Thread(
                new Runnable()
                {
                    @Override public void run ( )
                    {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                        MLog.d("AudioRecorderHandler start run() tid=" + Thread.currentThread().getId());
                        try {
                            // On failure the flag is cleared, the partial recorder is released and
                            // error 2 is reported, with no status 0 or 1.
                            initRecord();
                        } catch (Exception e) {
                            MLog.e("initRecord error ",e);
                            isRecording = false;
                            e.printStackTrace();
                            if (null != audioRecord) {
                                audioRecord.release();
                                audioRecord = null;
                            }
                            if (null != errorCallback) {
                                errorCallback.onError(2,"init audio record error, please check audioRecord permmission");
                            }
                            return;
                        }
                        if (null != statusCallback) {
                            statusCallback.onStatus(0,"录音开始",curFileName);
                        }
                        startedMarker = 1;
                        while (isRecording) {
                            // Only reads that fill the whole buffer are delivered; shorter reads
                            // and negative error codes are dropped.
                            if (audioRecord.read(readBuffer,0,readBuffer.length) == readBuffer.length) {
                                if (null != dataCallback) {
                                    dataCallback.onData(2,readBuffer,AudioDataUtils.computeLevel(readBuffer));
                                }
                            }
                        }
                        // Release happens on this thread after the loop and before status 1.
                        releaseRecord();
                        if (null != statusCallback) {
                            statusCallback.onStatus(1,"录音结束",curFileName);
                        }
                        MLog.d("录音器释放");
                    }
                });
            recordThread.setName("Rtv Record");
            recordThread.start();
        }
    }

    @Override public void stop ( )
    {
        // Cleared first so the read loop exits at its next check; join then waits for release and
        // status 1, so this must not be called from the record thread itself.
        isRecording = false;
        super.stop();
        MLog.d("Audio record  stop");
        resume();
        if (null != recordThread) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        MLog.d("Audio record  stop finish ");
    }
}
