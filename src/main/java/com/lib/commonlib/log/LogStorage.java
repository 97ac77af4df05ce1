/*
 * While started, one instance is the process-wide sink for MLog. start opens an append-mode file
 * named for the current day and publishes the instance in a static field. append forwards each
 * line to the published instance, and stop unpublishes it and closes the file. Only the most
 * recently started instance receives lines.
 */
package com.lib.commonlib.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志保存：start 之后，MLog 打印的该 tag 的日志追加写入
 * &lt;外部文件目录&gt;/&lt;logFilePath&gt;/yyyyMMdd.log，stop 时关闭文件
 */
public class LogStorage {

    private static volatile LogStorage active;

    private Context context;

    private String logFilePath = "Log";

    /**
     * When null, every tag is written. Otherwise only lines whose tag equals it exactly are
     * written.
     */
    private String logTag;

    private Writer writer;

    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized write.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public synchronized void start() {
        // A second start while the file is open is ignored, even if the path or tag has changed
        // since.
        if (writer != null) {
            return;
        }
        try {
            File base = context.getExternalFilesDir(null);
            // External storage can be unavailable. The log then goes under the app's internal
            // files directory.
            if (base == null) {
                base = context.getFilesDir();
            }
            File dir = new File(base, logFilePath);
            dir.mkdirs();
            // The day is fixed at start, so a session that runs past midnight keeps writing to the
            // first day's file.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            writer = new FileWriter(new File(dir, day + ".log"), true);
            // The instance is published only after the writer exists, so append never reaches a
            // storage that is only half open.
            active = this;
        } catch (IOException e) {
            Log.e("LogStorage", "open log file failed", e);
        }
    }

    public synchronized void stop() {
        // Unpublishes only if this instance is still the active one, so stopping an older instance
        // does not silence a newer one.
        if (active == this) {
            active = null;
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e("LogStorage", "close log file failed", e);
            }
            writer = null;
        }
    }

    /**
     * MLog 每打印一行都会调用
     */
    public static void append(String level, String tag, String msg, Throwable t) {
        // A single read of the volatile field, so a concurrent stop cannot null it between the
        // check and the call. write then checks the writer again under the lock.
        LogStorage storage = active;
        if (storage != null) {
            storage.write(level, tag, msg, t);
        }
    }

    private synchronized void write(String level, String tag, String msg, Throwable t) {
        if (writer == null || (logTag != null && !logTag.equals(tag))) {
            return;
        }
        try {
            writer.write(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
            if (t != null) {
                writer.write(Log.getStackTraceString(t) + "\n");
            }
            writer.flush();
        } catch (IOException e) {
            Log.e("LogStorage", "write log file failed", e);
        }
    }
}
