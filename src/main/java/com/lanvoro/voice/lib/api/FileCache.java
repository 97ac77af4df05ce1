/*
 * Contract for a voice-file cache directory with a settable path, asynchronous cleanup and
 * per-file deletion.
 */
package com.lanvoro.voice.lib.api;

/**
 * 语音文件缓存目录
 */
public interface FileCache {

    void cleanCacheAsync();

    void deleteFileAsync(String filePath);

    String getFilePath();

    void setFilePath(String filePath);
}
