/*
 * Eager singleton holding the SDK's server settings and session. initialize loads the assets
 * config and derives the base URL, signing key, game ids and a device JSON. Callers set and clear
 * the login state. The getters and buildUrl return whatever initialize stored, so initialize must
 * run before the first request.
 */
package com.norsadex.gamesdk.core.handler;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.norsadex.gamesdk.core.entity.NorsaDexGameConfig;
import com.norsadex.gamesdk.core.exception.SdkException;
import com.norsadex.gamesdk.core.http.response.NorsaDexRepsLogin;
import com.norsadex.gamesdk.framework.JsonUtils;
import com.norsadex.gamesdk.framework.NorsaDex;
import com.norsadex.gamesdk.framework.common.util.AssetsUtils;

/**
 * SDK 服务器相关的状态：游戏配置、签名 key、服务器地址、设备信息和登录信息。
 * 配置来自 assets/norsadex_sdk_config.json，initialize 在第一个请求之前读取。
 */
public final class SdkManager {
    public static final String CONFIG_FILE = "norsadex_sdk_config.json";

    private static final SdkManager instance = new SdkManager();

    private NorsaDexGameConfig gameConfig;
    private String signKey;
    private String baseUrl;
    private String deviceInfo;
    /**
     * volatile, so a login set on one thread is seen by isLogin on another.
     */
    private volatile NorsaDexRepsLogin loginInfo;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * 读取配置：{"base_url","sign_key","game_id","channel_id","channel_sub_id"}
     */
    public synchronized void initialize() {
        // TextUtils.isEmpty treats null as empty, so null or empty content throws SdkException.
        String content = AssetsUtils.getAssetsFileData(CONFIG_FILE, NorsaDex.app());
        if (TextUtils.isEmpty(content)) {
            throw new SdkException("SDK配置读取错误: " + CONFIG_FILE);
        }
        JsonObject config = JsonUtils.fromJson(content, JsonObject.class);
        // The same text is parsed twice: once as a tree for base_url and sign_key, then into the
        // config class for the ids. A missing key makes get return null, and getAsString then
        // throws NullPointerException.
        baseUrl = config.get("base_url").getAsString();
        signKey = config.get("sign_key").getAsString();
        gameConfig = JsonUtils.fromJson(content, NorsaDexGameConfig.class);

        JsonObject device = new JsonObject();
        // os is fixed to android, while os_version, brand and model come from android.os.Build.
        device.addProperty("os", "android");
        device.addProperty("os_version", Build.VERSION.RELEASE);
        device.addProperty("brand", Build.BRAND);
        device.addProperty("model", Build.MODEL);
        deviceInfo = device.toString();
    }

    public NorsaDexGameConfig getGameConfig() {
        return gameConfig;
    }

    public String getSignKey() {
        return signKey;
    }

    /**
     * 设备信息的 JSON 字符串，作为 body 参数 device 发送
     */
    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String buildUrl(String path) {
        // Plain concatenation with no separator, so either base_url or path must supply the slash.
        return baseUrl + path;
    }

    public boolean isLogin() {
        return loginInfo != null;
    }

    public NorsaDexRepsLogin getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(NorsaDexRepsLogin loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void clearUserInfo() {
        loginInfo = null;
    }
}
