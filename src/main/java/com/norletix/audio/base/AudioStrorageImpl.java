/*
 * Writes recorded audio bytes to one file per open/close cycle. open, when enabled, replaces any
 * existing file at the path with an empty one and opens a stream and its channel. write appends a
 * byte array or drains a ByteBuffer, and close ends the stream. Errors go to the error callback as
 * codes 0 (create), 1 (stream) and 2 (write or close), and only when the current thread is not
 * interrupted.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.IAudioStrorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 音频文件的文件储存方式
 * 参考: {@link AudioRecordFileTaskImpl#AudioRecordFileTaskImpl()}
 */
public class AudioStrorageImpl implements IAudioStrorage
{
// ============================================================
// Fields
    private String filePath;
    protected AudioErrorCallback errorCallback;
    private File  outputFile;
    /**
     * Null until open succeeds and again after a successful close; write(byte[]) skips while it is
     * null.
     */
    private FileOutputStream outputStream;
    /**
     * Taken from the stream and cleared with it; write(ByteBuffer) skips while it is null.
     */
    private FileChannel outputChannel;
    /**
     * Starts false, so open does nothing until enable(true) is called.
     */
    private boolean enabled = false;

// ============================================================
// Getter & Setter
    @Override
    public String getFilePath ( )
    {
        return filePath;
    }

    @Override
    public void setFilePath ( String filePath )
    {
        this.filePath = filePath;
    }

    @Override
    public void setAudioErrorCallback ( AudioErrorCallback errorCallback )
    {
        this.errorCallback = errorCallback;
    }
// ============================================================
// Methods for/from SuperClass/Interfaces
    @Override public void open ( )
    {
        if (!enabled) {
            return;
        }
        // filePath must be set, because a null path makes the File constructor throw.
        outputFile = new File(filePath);
        // An existing file is deleted so each recording starts from an empty file.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            if (null != errorCallback && !Thread.currentThread().isInterrupted()) {
                MLog.e("createNewFile问题异常 ",e);
                errorCallback.onError(0,"create audio file error");
            }
            // Without a new file no stream is opened, so later writes are skipped.
            return;
        }
        try {
            outputStream = new FileOutputStream(outputFile);
            outputChannel = outputStream.getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (null != errorCallback && !Thread.currentThread().isInterrupted()) {
                MLog.e("FileOutputStream问题异常 ",e);
                errorCallback.onError(1,"create audio file outstream error");
            }
        }
    }

    @Override public boolean isWorking ( )
    {
        // Returns false whatever the state.
        return false;
    }

    @Override public void enable ( boolean enable )
    {
        enabled = enable;
    }

    @Override public void write ( byte[] data )
    {
        // Writes are skipped before open, after close and while the current thread is interrupted.
        if (null != outputStream&&data!=null&& !Thread.currentThread().isInterrupted()) {
            try {
                outputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write closes the file, so later writes are skipped instead of failing
                // again.
                close();
                if (null != errorCallback && !Thread.currentThread().isInterrupted()) {
                    MLog.e("write error ",e);
                    errorCallback.onError(2,"write data error");
                }
            }
        }
    }

    @Override public void write ( ByteBuffer buffer )
    {
        if (null != outputChannel) {
            try {
                // Repeats channel writes until one writes 0 bytes, as when the buffer has nothing
                // remaining, or until the thread is interrupted.
                while (outputChannel.write(buffer) != 0 && !Thread.currentThread().isInterrupted()) {
                }
            } catch (IOException e) {
                e.printStackTrace();
                close();
                if (null != errorCallback && !Thread.currentThread().isInterrupted()) {
                    MLog.e("write error ",e);
                    errorCallback.onError(2,"write data error");
                }
            }
        }
    }

    @Override public void close ( )
    {
        // A second close does nothing once the fields have been cleared.
        if (null != outputStream) {
            try {
                outputStream.close();
                // Cleared only when close succeeds; the channel closed with the stream.
                outputStream = null;
                outputChannel = null;
                MLog.i("保存录音文件："+outputFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                if (null != errorCallback && !Thread.currentThread().isInterrupted()) {
                    MLog.e("close异常 ",e);
                    errorCallback.onError(2,"close outstream error");
                }
            }
        }
    }
}
