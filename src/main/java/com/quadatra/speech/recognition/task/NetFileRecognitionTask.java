/*
 * Downloads an audio file over HTTP into the app's files directory and then runs the inherited
 * file recognition on the local copy. execute() downloads on the calling thread. On success it
 * stores the local path in the inherited filePath and calls the parent's execute(). On failure it
 * reports error code 1006 through the recognition callback. onStop runs the parent's stop logic
 * and then deletes the downloaded file.
 */
package com.quadatra.speech.recognition.task;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.FileUtil;
import com.lib.commonlib.utils.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络录音文件 性别识别：先下载到本地，再按文件识别
 */

public class NetFileRecognitionTask extends FileRecognitionTask {

    protected String url;

    public NetFileRecognitionTask(String url) {
        super();
        this.url = url;
    }

    private void callbackError(Exception e, HttpRequestCallback callback) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    private <T> void callbackResult(T result, HttpRequestCallback<T> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void download(HttpRequestCallback<String> callback) {
        // The name is the URL text from the last slash onward, slash included, so it appends
        // directly to the directory path; for example ".../a/rec.wav" gives "/rec.wav". The url
        // must contain a slash, or substring(-1) throws.
        String fileName = url.substring(url.lastIndexOf("/"));
        String filePath = CommonLib.getInstance().getContext().getFilesDir().getPath() + fileName;
        HttpURLConnection conn = null;
        FileOutputStream outputStream = null;
        InputStream inputStream;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 5000 ms. A timeout surfaces as an IOException and reaches the
            // error callback.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            // Only HTTP 200 counts as success. Any other code reports an error whose message
            // carries that code.
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                outputStream = new FileOutputStream(new File(filePath));
                byte[] buffer = new byte[1024];
                int numByte = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((numByte = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, numByte);
                }
                outputStream.flush();
                // The result callback runs inside the try, so recognition starts while the file
                // stream is flushed but not yet closed, and the connection is still open.
                callbackResult(filePath, callback);
            } else {
                callbackError(new Exception("response code : " + code), callback);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callbackError(e, callback);
        } catch (IOException e) {
            e.printStackTrace();
            callbackError(e, callback);
        } finally {
            // Closing the stream and disconnecting happen on every path, but only after the
            // callback has returned.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 执行任务逻辑
     */
    @Override
    protected void execute() {
        //下载文件
        download(new HttpRequestCallback<String>() {
            @Override
            public void onError(Exception e) {
                MLog.e("error ", e);
                // Qualified with the outer instance so the inherited three-argument callbackError
                // is called; it posts the error to the main thread.
                NetFileRecognitionTask.this.callbackError(1006, "downfail error \uff1a" + e.getMessage(), recognitionCallback);
            }

            @Override
            public void onResult(String result) {
                MLog.i("down success :" + result);
                // The parent's execute() runs only after filePath points at the downloaded file.
                NetFileRecognitionTask.this.filePath = result;
                NetFileRecognitionTask.super.execute();
            }
        });
    }

    @Override
    protected void onStop() {
        // Deletes the downloaded copy after the parent's stop logic has run.
        super.onStop();
        //删除下载的文件
        FileUtil.delete(filePath);
    }
}
