/*
 * Plain holder that pairs a port string with a key string; both stay null until their setters run.
 */
package com.weldatra.paysdk.entity;

public class PortKeyInfo {

    private String port;
    private String key;

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
