/*
 * Plays 16-bit PCM through AudioTrack on its own thread. start spawns that thread, and play builds
 * and starts the track, then loops while isPlaying: it pulls a frame from the data obtainer,
 * writes it, hands it to the data callback and waits out the frame's duration. stop clears the
 * flag and joins the thread, after which the track is stopped and released. The status codes sent
 * are 0 started, 1 ended and 2 init failure.
 */
package com.norletix.audio.base;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioPlayer;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.utils.AudioDataUtils;

import java.util.concurrent.locks.LockSupport;

/**
 * AudioTrack 播放：播放线程按帧时长节拍从 AudioDataObtain 拉取 PCM，以小端字节写入，
 * 并把播放的数据（type 2）交给数据回调（供回音消除参考）
 */
public class AudioPlayerImpl implements IAudioPlayer
{
// ============================================================
// Fields
    private AudioParam audioParam = new AudioParam();
    private AudioDataObtain<short[]> dataObtain;
    private AudioStatusCallback statusCallback;
    private AudioDataCallback dataCallback;
    /**
     * Volatile because start and stop set it on caller threads while the play loop reads it.
     */
    private volatile boolean isPlaying;
    private Thread playThread;

// ============================================================
// Methods for/from SuperClass/Interfaces
    @Override public void setParam ( AudioParam param )
    {
        audioParam = param;
    }

    @Override public void setAudioDataObtain ( AudioDataObtain<short[]> obtain )
    {
        dataObtain = obtain;
    }

    @Override public void setAudioStatusCallback ( AudioStatusCallback callback )
    {
        statusCallback = callback;
    }

    @Override public void setAudioDataCallback ( AudioDataCallback callback )
    {
        dataCallback = callback;
    }

    @Override public synchronized void start ( )
    {
        if (isPlaying) {
            MLog.i("AudioPlayerImpl had start");
            return;
        }
        // Set before the thread starts so a second start is ignored; play resets it when the track
        // cannot be created, which lets start be called again.
        isPlaying = true;
        playThread = new Thread(new Runnable()
        {
            @Override public void run ( )
            {
                play();
            }
        }, "Rtv Play");
        playThread.start();
    }

    @Override public synchronized void stop ( )
    {
        isPlaying = false;
        if (playThread != null) {
            try {
                // Waits for play to leave its loop and release the track, so a start after stop
                // returns gets a fresh track.
                playThread.join();
            } catch (InterruptedException e) {
                MLog.e("AudioPlayerImpl stop", e);
            }
            playThread = null;
        }
    }

// ============================================================
// Methods
    private void play ( )
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        int rate = audioParam.sampleSizeInHz;
        AudioTrack audioTrack;
        try {
            int minSize = AudioTrack.getMinBufferSize(rate, audioParam.channelConfigPlay, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(audioParam.streamType, rate, audioParam.channelConfigPlay,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 0) * audioParam.bufferSizeFactor, AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch (Exception e) {
            MLog.e("init audio track error", e);
            isPlaying = false;
            if (statusCallback != null) {
                statusCallback.onStatus(2, "播放器初始化失败", null);
            }
            return;
        }
        if (statusCallback != null) {
            statusCallback.onStatus(0, "播放开始", null);
        }
        byte[] bytes = new byte[0];
        long nextTime = System.nanoTime();
        while (isPlaying) {
            short[] data = dataObtain == null ? null : dataObtain.getData();
            // With no data, the loop still waits one framesPerBuffer interval before asking again.
            int samples = audioParam.framesPerBuffer;
            if (data != null && data.length > 0) {
                samples = data.length;
                if (bytes.length != samples * 2) {
                    bytes = new byte[samples * 2];
                }
                for (int i = 0; i < samples; i++) {
                    // Little-endian, low byte first: 0x1234 becomes 0x34 then 0x12.
                    bytes[2 * i] = (byte) data[i];
                    bytes[2 * i + 1] = (byte) (data[i] >> 8);
                }
                audioTrack.write(bytes, 0, bytes.length);
                if (dataCallback != null) {
                    // The callback gets the same array that getData returned, not a copy.
                    dataCallback.onData(2, data, AudioDataUtils.computeLevel(data));
                }
            }
            // 一帧的时长后再取下一帧（设备上 write 会阻塞，这里不依赖它）
            nextTime = Math.max(nextTime + samples * 1000000000L / rate, System.nanoTime() - 100000000L);
            // A non-positive wait makes parkNanos return at once.
            LockSupport.parkNanos(nextTime - System.nanoTime());
        }
        try {
            audioTrack.stop();
        } catch (IllegalStateException e) {
            MLog.e("audio track stop error", e);
        }
        audioTrack.release();
        if (statusCallback != null) {
            statusCallback.onStatus(1, "播放结束", null);
        }
    }
}
