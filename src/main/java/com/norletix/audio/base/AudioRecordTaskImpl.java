/*
 * Runs audio recording as a BaseTask. onStart, on the task's thread, builds the recorder kind that
 * audioParam selects, hands it the parameters and the callback fields, and starts it. onStop, on
 * the caller's thread, stops it and drops the reference. Setters only affect the next recorder
 * built, because values are handed to the recorder once in onStart.
 */
package com.norletix.audio.base;

import com.lib.commonlib.task.BaseTask;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioRecord;
import com.norletix.audio.interfaces.IAudioStrorage;
import com.norletix.audio.model.AudioParam;

/**
 * 录音任务：onStart 按参数建录音器（Java AudioRecord，或 jni 标志下的 OpenSL ES）并开始，onStop 停止
 */
public class AudioRecordTaskImpl extends BaseTask
{
// ============================================================
// Fields
    protected IAudioStrorage audioStrorage;
    protected AudioErrorCallback audioErrorCallback;
    protected AudioDataTransform<short[], byte[]> audioDataTransform;
    private AudioDataCallback audioDataCallback;
    private AudioStatusCallback audioStatusCallback;
    /**
     * Defaults to a fresh AudioParam; getAudioParam returns this live object, so edits made to it
     * before start are used.
     */
    private AudioParam audioParam = new AudioParam();
    private IAudioRecord<short[]> audioRecord;

// ============================================================
// Getter & Setter
    public void setAudioDataCallback ( AudioDataCallback callback )
    {
        audioDataCallback = callback;
    }

    public void setAudioStatusCallback ( AudioStatusCallback callback )
    {
        audioStatusCallback = callback;
    }

    public void setAudioErrorCallback ( AudioErrorCallback callback )
    {
        audioErrorCallback = callback;
    }

    public void setAudioDataTransform ( AudioDataTransform<short[], byte[]> transform )
    {
        audioDataTransform = transform;
    }

    public AudioParam getAudioParam ( )
    {
        return audioParam;
    }

    public void setAudioParam ( AudioParam audioParam )
    {
        this.audioParam = audioParam;
    }

// ============================================================
// Methods for/from SuperClass/Interfaces
    /**
     * 交给录音器的是字段里的回调：子类重写了 setter 来保留调用方的回调，这里不能经过 setter
     */
    @Override protected void onStart ( )
    {
        // Guards repeated starts: while a recorder exists, another onStart does nothing until
        // onStop clears it.
        if (audioRecord != null) {
            return;
        }
        audioRecord = audioParam.getJniPlayRecordFlag() ? new AudioRecordJniCallbackImpl() : new AudioRecordImpl();
        audioRecord.setParam(audioParam);
        audioRecord.setAudioDataCallback(audioDataCallback);
        audioRecord.setAudioStatusCallback(audioStatusCallback);
        audioRecord.setAudioErrorCallback(audioErrorCallback);
        // Parameters and callbacks are set before start, so the recorder's first status or data
        // callback already has its targets.
        audioRecord.start();
    }

    @Override protected void onStop ( )
    {
        if (audioRecord != null) {
            audioRecord.stop();
            // Cleared so the next onStart builds a new recorder with the current settings.
            audioRecord = null;
        }
    }
}
