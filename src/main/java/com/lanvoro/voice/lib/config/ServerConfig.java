/*
 * Single instance that resolves the upload, recognition and server URLs on every call from the
 * provider of the server package's ServerConfig, so the URLs follow whichever provider is current.
 */
package com.lanvoro.voice.lib.config;

/**
 * HTTP 服务地址，取自 server.ServerConfig 当前的环境
 */
public class ServerConfig {

    private static final ServerConfig instance = new ServerConfig();

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return instance;
    }

    public String getUploadUrl() {
        // Fully qualified, because this class has the same simple name ServerConfig.
        return com.lanvoro.voice.lib.server.ServerConfig.getInstance().getServerProvider().getUploadUrl();
    }

    public String getRecognitionUrl() {
        return com.lanvoro.voice.lib.server.ServerConfig.getInstance().getServerProvider().getRecognitionUrl();
    }

    public String getServerUrl() {
        return com.lanvoro.voice.lib.server.ServerConfig.getInstance().getServerProvider().getServerUrl();
    }
}
