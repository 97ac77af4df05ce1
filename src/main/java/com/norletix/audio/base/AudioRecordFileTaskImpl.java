/*
 * Records through the parent task and saves an encoded copy of the audio to a file. onStart
 * installs two relays as the parent's callbacks, while this class's overridden setters keep the
 * caller's own callbacks, so each event passes through a relay before it reaches the caller. The
 * data relay gathers 320-sample frames, then resamples and transforms each full frame. It writes
 * the resulting bytes to storage and hands them on as type 4. The status relay opens storage,
 * adding an AMR header for ".amr" paths, and starts an AudioTrack on status 0; on status 1 it
 * closes storage and releases the track.
 */
package com.norletix.audio.base;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 录音，并转录成文件
 *   <pre>
 *   文件路径以 ".amr" 结尾时写入AMR文件头：
 *   采样率为8000时写入AMR头，采样率为16000时写入AMR-WB头
 *   </pre>
 */
public class AudioRecordFileTaskImpl extends AudioRecordTaskImpl
{
// ============================================================
// Fields
    private AudioDataCallback audioDataCallback;
    /**
     * Caller's status callback; statusRelay forwards every status to it after its own handling.
     */
    private AudioStatusCallback audioStatusCallback;
    /**
     * Read by statusRelay when status 0 arrives, so it must be set before recording starts to name
     * the file that is opened.
     */
    protected volatile String filePath;
    /**
     * Output space for audioDataTransform.transform; only the first count bytes it reports are
     * used.
     */
    private byte[] encodedBuffer = new byte[1024];
    /**
     * Collects input samples until 320 are held, then the frame is resampled and encoded.
     */
    private short[] inputFrame = new short[320];
    /**
     * Resampled frame passed to the transform; it is reallocated only when the resample count
     * changes, so a steady count of 160 reuses one 160-short array.
     */
    private short[] resampledData;
    private int  audioTrackBufferSize;
    private AudioTrack audioTrack;
    /**
     * Number of samples already held in inputFrame, from 0 to 320.
     */
    private int pendingSampleCount = 0;
    private ByteBuffer byteBuffer;
    /**
     * Selects the AMR header (8000 narrow, 16000 wide, none for other rates) and the AudioTrack
     * rate; -1 stops initAudioTrack from creating a track.
     */
    protected int audioSaveFileSampleSizeInHz  = 8000;//保存文件的音频采样率，默认8000
    /**
     * Receives resample output, so a resample count must not exceed its 1024 entries.
     */
    private short[] resampleOutput = new short[1024];
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

// ============================================================
// Constructors

    public AudioRecordFileTaskImpl()
    {
        super();
        // Storage that the relays open, write and close; it is set here so it exists before the
        // first status event.
        audioStrorage = new AudioStrorageImpl();
    }

// ============================================================
// Getter & Setter
    public String getFilePath ( )
    {
        return filePath;
    }

    public void setFilePath ( String filePath )
    {
        this.filePath = filePath;
    }
// ============================================================
// Methods for/from SuperClass/Interfaces

    @Override protected void onStart ( )
    {
        // Calls the super setters directly, because this class's own setters only store the
        // caller's callbacks; the parent therefore reports to the relays.
        super.setAudioDataCallback(dataRelay);
        super.setAudioStatusCallback(statusRelay);
        if (null != audioStrorage) {
            // Passes the parent's error callback to storage so file errors reach the same
            // listener.
            audioStrorage.setAudioErrorCallback(audioErrorCallback);
        }

        // A fresh, empty frame for each start.
        inputFrame = new short[320]; // 每次输入320的数据
        // Reset so leftover samples from a previous run don't shift the first frame.
        pendingSampleCount = 0;
        super.onStart();
    }

    @Override protected void onStop ( )
    {
        super.onStop();
    }

// ============================================================
// Methods

    protected int resample ( short[] input,short[] output )
    {
        return 0;
    }
    private AudioDataCallback dataRelay = new AudioDataCallback()
    {
        @Override
        public void onData ( int type, Object data, int level )
        {
            if (null == byteBuffer) {
                byteBuffer = ByteBuffer.allocate(1024);
            }
            ((Buffer) byteBuffer).clear();
            // Only type 2 carries short[] samples; other types skip framing and are just
            // forwarded.
            if (type == 2) {
                short[] shorts = (short[])data;
                // Reads of any length are copied at the current offset, as much as the frame
                // still holds; the rest of a read goes into the next frame once this one is
                // encoded. With 160-sample reads, the first lands at 0 and the second at 160.
                for (int copied = 0, part; copied < shorts.length && pendingSampleCount < inputFrame.length; copied += part) {
                    part = Math.min(shorts.length - copied,inputFrame.length - pendingSampleCount);
                    System.arraycopy(shorts,copied,inputFrame,pendingSampleCount,part);
                    pendingSampleCount += part;
                    if (audioDataTransform != null) {
                        // Encodes only when the frame is exactly full. The counter is reset first so
                        // the rest of the read, or the next read, starts at offset 0.
                        if (pendingSampleCount == inputFrame.length) {
                            pendingSampleCount = 0;
                            int resampledCount = resample(inputFrame,resampleOutput);
                            // Frames whose resample count is below 80 are dropped without being
                            // encoded.
                            if (resampledCount > 0 && resampledCount >= 80) {
                                if (resampledData == null || resampledData.length != resampledCount) {
                                    resampledData = new short[resampledCount];
                                }

                                System.arraycopy(resampleOutput,0,resampledData,0,resampledData.length);
                                // The transform gets exactly the resampled count, because
                                // resampledData matches that count in length.
                                int count = audioDataTransform.transform(resampledData,encodedBuffer);
                                if (count > 0) {
                                    // A fresh array per frame, so storage and the caller get bytes
                                    // that the next frame's encoding into encodedBuffer does not
                                    // overwrite.
                                    byte[] outputData = new byte[count];

                                    System.arraycopy(encodedBuffer,0,outputData,0,count);
                                    // Both branches write the same way, whatever the file rate.
                                    if (audioSaveFileSampleSizeInHz == 8000) {
                                        //文件写入
                                        writeAndNotify(outputData,count,level);
                                    } else {
                                        writeAndNotify(outputData,count,level);
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // Raw input is forwarded after any encoded frames made from it, so the caller sees the
            // type 4 output before the type 2 data that completed it.
            if (null != audioDataCallback) {
                audioDataCallback.onData(type,data,level);
            }
        }

        // Writes one encoded frame to storage, then reports it to the caller as type 4 with the
        // input level.
        void writeAndNotify ( byte[] outputData,int size_byte,int level )
        {
            if (null != audioStrorage) {
                audioStrorage.write(outputData);
            }
            if (null != audioDataCallback) {
                audioDataCallback.onData(4,outputData,level);
            }
        }
    };
    private AudioStatusCallback statusRelay = new AudioStatusCallback()
    {
        @Override
        public void onStatus ( int state, String statusInfo, String curFileName )
        {
            MLog.i("AudioRecordFileTaskImpl onStatus :" + state + " statusInfo : " + statusInfo);
            switch (state) {
                // Status 0 means recording began; storage is enabled before open because open does
                // nothing while disabled, and the header is written right after open so it comes
                // first in the file.
                case 0:
                    if (null != audioStrorage) {
                        audioStrorage.enable(true);
                        audioStrorage.setFilePath(getFilePath());
                        audioStrorage.open();
                        String path = getFilePath();
                        //AMR编码格式下生成文件，需要写入头文件数据，供播放器使用
                        if (path != null && path.endsWith(".amr")) {
                            switch (audioSaveFileSampleSizeInHz) {
                                case 8000:
                                    audioStrorage.write(AudioConstants.AMR_HEAD);
                                    break;
                                case 16000:
                                    audioStrorage.write(AudioConstants.AMR_HEAD_WB);
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                    // Starts the playback track even when storage is null.
                    initAudioTrack();
                    break;
                // Status 1 means recording ended; storage is closed before the track is released.
                case 1:
                    if (audioStrorage != null) {
                        audioStrorage.close();
                    }
                    releaseAudioTrack();
                    break;
                case 2:
                    if (audioErrorCallback != null) {
                    }
                    break;
                default:
                    break;
            }
            // Every status, handled or not, is forwarded with its original arguments.
            if (null != audioStatusCallback) {
                audioStatusCallback.onStatus(state,statusInfo,curFileName);
            }
        }
    };
    /**
     * Creates and starts a streaming mono 16-bit track on the voice-call stream at the file rate,
     * once per start; the buffer is twice the platform minimum, so a 640-byte minimum gives 1280.
     */
    public void initAudioTrack ( )
    {
        if (audioTrack == null && audioSaveFileSampleSizeInHz != -1) {
            audioTrackBufferSize = AudioTrack.getMinBufferSize(audioSaveFileSampleSizeInHz,channelConfig,AudioFormat.ENCODING_PCM_16BIT) * 2;
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,audioSaveFileSampleSizeInHz,channelConfig,AudioFormat.ENCODING_PCM_16BIT,audioTrackBufferSize,AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
    }
    /**
     * Flushes and stops the track, logging any stop error so release still runs, then releases and
     * nulls it so the next status 0 builds a new one.
     */
    private void releaseAudioTrack ( )
    {
        if (audioTrack != null) {
            audioTrack.flush();
            try {
                audioTrack.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                MLog.e("error",e);
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("error",e);
            }

            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Stores the caller's callback only; the parent keeps the relay set in onStart.
     */
    @Override public void setAudioDataCallback ( AudioDataCallback callback )
    {
        audioDataCallback = callback;
    }

    @Override public void setAudioStatusCallback ( AudioStatusCallback callback )
    {
        audioStatusCallback = callback;
    }
}
