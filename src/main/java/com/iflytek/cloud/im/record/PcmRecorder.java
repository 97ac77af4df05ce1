/*
 * Records 16-bit mono PCM from the microphone into a file. start opens the AudioRecord and the
 * file stream, then a reader thread copies intervalMs worth of audio per read into the file while
 * the volatile running flag holds. The listener is told whether start succeeded. stop clears the
 * flag, waits up to a second for the reader and stops the recorder. stop(true) also releases the
 * recorder, closes the file and calls onRecordReleased.
 */
package com.iflytek.cloud.im.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.cloud.im.core.util.LogDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音（AudioRecord）：16位单声道PCM原始数据写入文件
 */
public class PcmRecorder {

    public interface PcmRecordListener {
        void onRecordStarted(boolean success);

        void onRecordReleased();
    }

    private final String fileName;
    private final int sampleRate;
    /** 每次读取的时长，单位ms */
    private final int intervalMs;
    private AudioRecord record;
    private FileOutputStream out;
    private Thread reader;
    private volatile boolean running;
    private PcmRecordListener listener;

    public PcmRecorder(String fileName, int sampleRate, int intervalMs) {
        this.fileName = fileName;
        this.sampleRate = sampleRate;
        this.intervalMs = intervalMs;
    }

    public void start(PcmRecordListener listener) {
        // A second start while running only swaps the listener and sends no onRecordStarted.
        this.listener = listener;
        if (running) {
            return;
        }
        // Bytes per read are sampleRate × 2 bytes × intervalMs / 1000. For example, 16000 Hz and
        // 40 ms give 16000·2·40/1000 = 1280. Multiplying before dividing avoids integer
        // truncation.
        final int frame = sampleRate * 2 * intervalMs / 1000;
        int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            // The record buffer holds at least four reads' worth, or the platform minimum if that
            // is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, frame * 4));
            // An uninitialized recorder is turned into an exception so the catch below releases it
            // and reports failure.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            out = new FileOutputStream(fileName);
            record.startRecording();
        } catch (IOException | RuntimeException e) {
            LogDebug.e("PcmRecorder", "start failed", e);
            release();
            if (listener != null) {
                listener.onRecordStarted(false);
            }
            return;
        }
        // running is set only after recording has started, which is why a failed start leaves it
        // false.
        running = true;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(frame);
            }
        }, "im-recorder");
        reader.start();
        if (listener != null) {
            listener.onRecordStarted(true);
        }
    }

    private void read(int frame) {
        byte[] buf = new byte[frame];
        try {
            while (running) {
                // Each read fills up to one frame. A positive count is written to the file, a
                // negative count is an AudioRecord error that ends the thread, and zero waits one
                // interval before reading again.
                int n = record.read(buf, 0, frame);
                if (n > 0) {
                    out.write(buf, 0, n);
                } else if (n < 0) {
                    LogDebug.e("PcmRecorder", "read error " + n);
                    break;
                } else {
                    Thread.sleep(intervalMs);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The reader ends here without clearing running; only stop clears it.
            LogDebug.e("PcmRecorder", "record stopped", e);
        }
    }

    /**
     * 停止录音
     *
     * @param release 同时释放录音器并关闭文件
     */
    public void stop(boolean release) {
        // Clearing running lets the reader leave its loop; join then waits up to a second.
        running = false;
        if (reader != null) {
            try {
                reader.join(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            reader = null;
        }
        // With release false, the recorder and file stay open until a later stop(true).
        if (record != null) {
            record.stop();
        }
        if (release) {
            release();
            if (listener != null) {
                listener.onRecordReleased();
            }
        }
    }

    /**
     * Each field is nulled after it is freed, so a repeated call does nothing more; close errors
     * are ignored.
     */
    private void release() {
        if (record != null) {
            record.release();
            record = null;
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }

    /**
     * Returns the result of File.delete, which is false if the file is absent or cannot be
     * removed.
     */
    public static boolean deleteFile(String fileName) {
        return new File(fileName).delete();
    }
}
