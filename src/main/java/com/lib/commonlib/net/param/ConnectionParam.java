/*
 * Holds connection settings that only the nested Builder can set; the TCP and UDP links read the
 * host and port from it, and the TCP link also reads the read timeout.
 */
package com.lib.commonlib.net.param;

/**
 * 连接参数，通过 ConnectionParam.create()...build() 构建
 */
public class ConnectionParam {

    private String host;

    private int port;

    private String type;

    private String sessionId;

    /**
     * Defaults to 0, so a param built without setReadTimeout never times out.
     */
    private int readTimeout;

    private ConnectionParam() {
    }

    public static Builder create() {
        return new Builder();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * "TCP" 或 "UDP"
     */
    public String getType() {
        return type;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * TCP 读超时（毫秒），0 表示不超时
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {

        /**
         * The builder writes straight into this one instance and build returns it as is, so
         * setters called after build still change the built object.
         */
        private final ConnectionParam param = new ConnectionParam();

        public Builder setAddress(String host, int port) {
            param.host = host;
            param.port = port;
            return this;
        }

        public Builder setType(String type) {
            param.type = type;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            param.sessionId = sessionId;
            return this;
        }

        public Builder setSessionId(long sessionId) {
            // Stored as its decimal string, e.g. 42 becomes "42".
            param.sessionId = String.valueOf(sessionId);
            return this;
        }

        public Builder setReadTimeout(int readTimeoutMs) {
            param.readTimeout = readTimeoutMs;
            return this;
        }

        public ConnectionParam build() {
            return param;
        }
    }
}
