/*
 * Downloads a stored file by its fid through the shared CloudStorage client into an image, audio
 * or video directory chosen by type. The finished file is renamed to its MD5 and the result is
 * reported through a ResultCallback. Only onStatusChanged reacts; the added, progress and removed
 * callbacks do nothing.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.constant.FileConstant;
import com.iflytek.cloud.im.core.util.FileUtil;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.storage.CloudStorage;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;
import com.iflytek.download.common.DownloadStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class FileDownloader {

    private Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * 重命名
     */
    private String renameFileTo(String srcPath, String tarFileName) {

        //文件是否存在
        File srcFile = new File(srcPath);
        // A missing source returns null, which the caller reports as ERROR_DOWNLOAD_FAIL.
        if (!srcFile.exists()) {
            return null;
        }

        //新文件路径
        String updatePath = srcPath.substring(0, srcPath.lastIndexOf("/") + 1) + tarFileName;
        File newFile = new File(updatePath);

        srcFile.renameTo(newFile);

        return updatePath;
    }

    /**
     * 下载文件
     */
    public void downloadFile(int type, String fid, final ResultCallback callback) {
        String destPath = "";

        // Types 1, 2 and 3 select the image, audio and video directories. Any other type reports
        // ERROR_PARAMETER and returns before a download starts.
        switch (type) {
            case 1:
                destPath = FileConstant.getPathImg();
                break;
            case 2:
                destPath = FileConstant.getPathAudio();
                break;
            case 3:
                destPath = FileConstant.getPathVideo();
                break;
            default:
                if (callback != null) {
                    callback.onError(IMClientError.ERROR_PARAMETER);
                }
                return;
        }
        File file = new File(destPath);
        // Creates the directory and any missing parents so the download has somewhere to write.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The request carries the fid and the session token. The download path is set on the
        // shared CloudStorage object before download is called, so it applies to this download.
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", fid);
        params.put("token", ImSession.getToken());

        //设置本地下载目录
        CloudStorage.getCloudStorage().setDownloadPath(destPath);

        // 下载文件
        CloudStorage.getCloudStorage().download(params, new DownloadTaskCallBack() {

            @Override
            public void onAdded(DownloadObserverInfo info) {
            }

            @Override
            public void onProgress(DownloadObserverInfo info) {
            }

            @Override
            public void onRemoved(DownloadObserverInfo info) {
            }

            @Override
            public void onStatusChanged(DownloadObserverInfo info) {
                // With a null callback every status change is ignored, including success, so no
                // MD5 rename happens either.
                if (callback != null) {
                    // Status 4 is the only success path: the file is renamed to its MD5, and
                    // onSuccess fires only if the renamed path is non-null, else ERROR_DOWNLOAD_FAIL.
                    if (info.getStatus() == DownloadStatus.SUCCESS) {
                        LogDebug.i("IMClientCoreEXT", "onStatusChanged filePath = "
                                + info.getFilePath());
                        try {
                            //获取文件的MD5值
                            String fileMd5 = FileUtil.getFileMd5(info
                                    .getFilePath());
                            //重命名文件
                            String newFilePath = renameFileTo(info.getFilePath(), fileMd5);
                            LogDebug.i("IMClientCoreEXT", "onStatusChanged newFilePath = "
                                    + newFilePath);
                            if (newFilePath != null) {
                                //下载完成
                                info.setFilePath(newFilePath);
                                callback.onSuccess(info);
                            } else {
                                callback.onError(IMClientError.ERROR_DOWNLOAD_FAIL);
                            }
                        } catch (FileNotFoundException e) {
                            // A FileNotFoundException from the MD5 step is reported as
                            // ERROR_DOWNLOAD_FAIL instead of propagating.
                            e.printStackTrace();
                            callback.onError(IMClientError.ERROR_DOWNLOAD_FAIL);
                        }
                    } else {
                        // Error, stopped and -1 statuses report ERROR_DOWNLOAD_FAIL; any other
                        // non-success status produces no callback.
                        if (info.getStatus() == DownloadStatus.ERROR
                                || info.getStatus() == DownloadStatus.STOPPED
                                || info.getStatus() == -1) {
                            callback.onError(IMClientError.ERROR_DOWNLOAD_FAIL);
                        }
                    }
                }
            }
        });
    }
}
