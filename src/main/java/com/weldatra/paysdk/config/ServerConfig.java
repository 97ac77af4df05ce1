/*
 * Process-wide singleton holding the sign key and server address; init derives the three pay
 * endpoints from the address. Setters turn null into "", and the derived URLs change only when
 * init runs.
 */
package com.weldatra.paysdk.config;

/**
 * 支付服务器配置：签名密钥、服务器地址以及由地址得出的各接口地址。地址为空时接口地址也为空。
 */
public class ServerConfig {

    private static final ServerConfig INSTANCE = new ServerConfig();

    private String signKey = "";
    private String address = "";
    private String h5PayUrl = "";
    private String scanPayUrl = "";
    private String ptbPayUrl = "";

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 由 address 生成接口地址，须在 setAddress 之后调用。
     */
    public void init() {
        // Trims and removes every trailing slash: address " srv/base// " gives base "srv/base" and
        // h5PayUrl "srv/base/pay/h5"; a blank address gives three empty URLs.
        String base = address == null ? "" : address.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        h5PayUrl = base.isEmpty() ? "" : base + "/pay/h5";
        scanPayUrl = base.isEmpty() ? "" : base + "/pay/scan";
        ptbPayUrl = base.isEmpty() ? "" : base + "/pay/ptb";
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey == null ? "" : signKey;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getH5PayUrl() {
        return h5PayUrl;
    }

    public String getScanPayUrl() {
        return scanPayUrl;
    }

    public String getPtbPayUrl() {
        return ptbPayUrl;
    }
}
