/*
 * Shared base for recorders: it stores the parameters and the three callbacks set through the
 * interface, and it leaves start and stop as no-ops for subclasses to override.
 */
package com.norletix.audio.base;

import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioRecord;
import com.norletix.audio.model.AudioParam;

/**
 * 录音器基类：保存参数和回调，子类负责采集
 */
public abstract class BaseAudioRecord<T> implements IAudioRecord<T>
{
// ============================================================
// Fields
    protected volatile boolean isRecording;
    /**
     * No default: stays null until setParam, and subclasses read framesPerBuffer from it, so
     * setParam must come first.
     */
    protected AudioParam audioParam;
    protected AudioDataCallback dataCallback;
    protected AudioStatusCallback statusCallback;
    protected AudioErrorCallback errorCallback;
    /**
     * 状态回调的第三个参数
     */
    protected String curFileName;

// ============================================================
// Methods for/from SuperClass/Interfaces
    @Override public void setParam ( AudioParam param )
    {
        audioParam = param;
    }

    @Override public void setAudioDataCallback ( AudioDataCallback callback )
    {
        dataCallback = callback;
    }

    @Override public void setAudioStatusCallback ( AudioStatusCallback callback )
    {
        statusCallback = callback;
    }

    @Override public void setAudioErrorCallback ( AudioErrorCallback callback )
    {
        errorCallback = callback;
    }

    @Override public void start ( ) { }

    @Override public void stop ( ) { }

    /**
     * 这些录音器没有暂停状态，resume 调用时无事可做
     */
    @Override public void resume ( ) { }

    /**
     * Each subclass decides what incoming data means; the direct JNI recorder ignores it.
     */
    @Override public abstract void addData ( T data );
}
