/*
 * Keeps a directory of voice files from growing: setFilePath names and creates the directory, and
 * cleanCacheAsync and deleteFileAsync run trimming and deletion on one background thread, so those
 * file operations run one at a time in submit order. trimCache rebuilds fileList from the
 * directory listing each time and deletes at most one file per call.
 */
package com.lanvoro.voice.lib.core;

import com.lib.commonlib.utils.MLog;
import com.lanvoro.voice.lib.api.FileCache;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 辅助类，支持语音文件缓存添加删除
 */
public class VoiceFileCache implements FileCache {
    /**
     * Absolute paths of non-hidden files, rebuilt from the directory on every trimCache.
     */
    List<String> fileList; // 语音文件路径列表
    /**
     * Files allowed before trimming deletes one; with 12 files present, a trim removes one and
     * leaves 11.
     */
    int maxFileCount = 10;
    private String filePath;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 文件数超过上限时删除列表中的第一个文件
     */
    final void trimCache() {
        // With no path set there is no directory to scan, so trimming logs and returns.
        if (filePath == null) {
            MLog.i("please run setPath");
            return;
        }
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        fileList.clear();
        File cacheDir = new File(filePath);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            MLog.i(filePath + " is not exists");
            return;
        }
        String[] filenames = cacheDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Names beginning with a dot are hidden files and are neither counted nor deleted.
                return !name.startsWith(".");
            }
        });
        if (filenames != null && filenames.length > 0) {
            for (String name : filenames) {
                fileList.add(new File(cacheDir, name).getAbsolutePath());
            }
            // Only the first listed path is removed, so a directory far over the limit shrinks by
            // one file per call.
            if (fileList.size() > maxFileCount) {
                deleteFile(fileList.remove(0));
            }
        }
    }

    final void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            MLog.i("voice file cache delete " + file.getAbsolutePath());
        }

    }

    @Override
    public void cleanCacheAsync() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                trimCache();
            }
        });
    }

    @Override
    public void deleteFileAsync(final String file) {
        // A null path is ignored before any task is queued.
        if (file == null) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                deleteFile(file);
            }
        });
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String path) {
        this.filePath = path;
        File file = new File(path);
        if (!file.exists()) {
            // mkdir creates only the final directory, so the parent must already exist for it to
            // succeed.
            file.mkdir();
        }
    }
}
