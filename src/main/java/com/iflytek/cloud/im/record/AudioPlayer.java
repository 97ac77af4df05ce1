/*
 * Plays an in-memory PCM buffer through a streaming AudioTrack. Callers set the config and data,
 * then prepare builds the track and reports onPrepared or onError. play starts the track and, on
 * its first call, a writer thread that feeds the buffer in chunks of up to 4096 bytes. pause and
 * stop work through volatile flags that the writer polls, and stop waits for the writer before
 * releasing the track. After stop, play returns at once, so playing again needs a new instance.
 */
package com.iflytek.cloud.im.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.iflytek.cloud.im.core.util.LogDebug;

/**
 * PCM播放（AudioTrack）：prepare 建立播放器，play 开始或继续，pause 暂停，stop 结束并释放
 */
public class AudioPlayer {

    public interface PlayerListener {
        void onPrepared();

        void onCompleted();

        void onError(int code);
    }

    /** 没有数据或格式 */
    public static final int ERROR_NO_DATA = 1;
    /** AudioTrack 建立或写入失败 */
    public static final int ERROR_TRACK = 2;

    private final PlayerListener listener;
    private AudioConfig config;
    private byte[] data;
    private AudioTrack track;
    private Thread writer;
    private volatile boolean paused;
    private volatile boolean stopped;

    public AudioPlayer(PlayerListener listener) {
        this.listener = listener;
    }

    public void setConfig(AudioConfig config) {
        this.config = config;
    }

    public void setData(byte[] pcm) {
        this.data = pcm;
    }

    public void prepare() {
        if (data == null || config == null) {
            error(ERROR_NO_DATA);
            return;
        }
        // Any sample width other than 1 is treated as 16-bit.
        int encoding = config.sampleWidth == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // A frame wider than one sample means two channels; the default 2/2 config gives mono.
        int channels = config.frameWidth > config.sampleWidth ? AudioFormat.CHANNEL_OUT_STEREO
                : AudioFormat.CHANNEL_OUT_MONO;
        int min = AudioTrack.getMinBufferSize(config.sampleRate, channels, encoding);
        try {
            // Math.max keeps the buffer at least as large as the 4096-byte chunks that write feeds
            // it, even when the platform minimum is smaller.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, config.sampleRate, channels, encoding,
                    Math.max(min, 4096), AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            LogDebug.e("AudioPlayer", "bad config", e);
        }
        // A constructor exception leaves track null, and a track that could not get its resources
        // reports a non-initialized state; both cases end in ERROR_TRACK.
        if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED) {
            error(ERROR_TRACK);
            return;
        }
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public synchronized void play() {
        if (track == null || stopped) {
            return;
        }
        paused = false;
        track.play();
        // Only one writer thread is ever started. After a pause, play just restarts the track, and
        // the existing writer continues from its current offset.
        if (writer == null) {
            writer = new Thread(new Runnable() {
                @Override
                public void run() {
                    write();
                }
            }, "im-player");
            writer.start();
        }
    }

    /**
     * Runs on the writer thread until stop is set or every byte has been handed to the track.
     * While paused it checks again every 20 ms instead of writing.
     */
    private void write() {
        int offset = 0;
        while (!stopped && offset < data.length) {
            if (paused) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            // A short write advances offset by only n, so the rest is retried on the next pass; a
            // negative n is an AudioTrack error code.
            int n = track.write(data, offset, Math.min(4096, data.length - offset));
            if (n < 0) {
                error(ERROR_TRACK);
                return;
            }
            offset += n;
        }
        // onCompleted is called on the writer thread, and only when the whole buffer was written
        // without a stop.
        if (!stopped && listener != null) {
            listener.onCompleted();
        }
    }

    public void pause() {
        paused = true;
        if (track != null) {
            track.pause();
        }
    }

    public void stop() {
        // The flag is set first so the writer leaves its loop before the track is stopped and
        // released.
        stopped = true;
        Thread w;
        synchronized (this) {
            w = writer;
        }
        if (w != null) {
            try {
                // Waits at most one second for the writer to exit.
                w.join(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    private void error(int code) {
        if (listener != null) {
            listener.onError(code);
        }
    }
}
