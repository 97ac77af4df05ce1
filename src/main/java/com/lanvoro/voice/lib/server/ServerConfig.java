/*
 * Process-wide holder of the active ServerProvider, created eagerly and starting on the release
 * endpoints. Host and port are read through whichever provider is current at each call.
 */
package com.lanvoro.voice.lib.server;

/**
 * 当前使用的服务器（默认正式环境），init 时按 env 选择
 */
public class ServerConfig {

    private static final ServerConfig instance = new ServerConfig();

    /**
     * volatile so a provider set on one thread is seen by the others.
     */
    private volatile ServerProvider serverProvider = new ReleaseServerProvider();

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return instance;
    }

    public ServerProvider getServerProvider() {
        return serverProvider;
    }

    public void setServerProvider(ServerProvider serverProvider) {
        this.serverProvider = serverProvider;
    }

    public String getHost() {
        return serverProvider.getHost();
    }

    public int getPort() {
        return serverProvider.getPort();
    }
}
