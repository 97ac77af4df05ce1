/*
 * Returns fixed loopback endpoints: a TCP host and port for signaling, and three HTTP URLs formed
 * by appending a path to one base, so changing HTTP moves all three.
 */
package com.lanvoro.voice.lib.server;

/**
 * 正式环境。信令在本机 19300 端口，HTTP 服务（上传、识别、v1 登录）在本机 19301 端口
 */
public class ReleaseServerProvider implements ServerProvider {

    private static final String HTTP = "http://127.0.0.1:19301";

    @Override
    public String getHost() {
        return "127.0.0.1";
    }

    @Override
    public int getPort() {
        return 19300;
    }

    @Override
    public String getUploadUrl() {
        return HTTP + "/upload";
    }

    @Override
    public String getRecognitionUrl() {
        return HTTP + "/recognize";
    }

    @Override
    public String getServerUrl() {
        return HTTP + "/v1";
    }
}
