/*
 * Loads and caches payment SDK settings in a lazily created singleton. applyConfig initialises the
 * default module when it is enabled, pushes the sign key and server address into ServerConfig and
 * only then calls its init, and finally clears the cached promote and game fields. Those fields
 * are filled on first read from MCApiFactory's map and reread while empty, so values added to the
 * map later are still picked up. The address and sign key prefer the app manifest's meta-data and
 * fall back to the same map.
 */
package com.weldatra.paysdk.payment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.config.ServerConfig;
import com.weldatra.paysdk.jni.MCHKeyTools;
import com.weldatra.paysdk.module.ModuleManager;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.StringUtil;

public class SdkConfig {

    private static SdkConfig instance;

    private String promoteId;
    private String promoteName;

    private String gameId;
    private String gameName;
    private String gameAppId;

    private SdkConfig() {
    }



    /**
     * 获取元数据
     */
    private String readMetaData(Context context, String key) {
        // Returns "" when the key is absent, and also when readAppInfo returns null or metaData is
        // null, because the resulting exception is caught and logged.
        String metaValue = "";
        try {
            ApplicationInfo appInfo = readAppInfo(context);
            metaValue = appInfo.metaData.getString(key, "");
        } catch (Exception e) {
            Logger.error("SdkDomain", key + " is null." + e.toString());
        }
        return metaValue;
    }

    /**
     * 读取App的元数据
     */
    private ApplicationInfo readAppInfo(Context ctx) {
        // A null context yields null, which readMetaData turns into "".
        if (ctx == null) {
            return null;
        }

        try {
            PackageManager pm = ctx.getPackageManager();
            String packageName = ctx.getPackageName();
            // Without GET_META_DATA metaData is null.
            return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        }  catch (PackageManager.NameNotFoundException e) {
            Logger.error("SdkDomain", "package name not found, error:" + e.toString());
        }

        return null;
    }

    /**
     * Clearing each field to "" makes its getter reload from the map on the next call.
     */
    private void resetFields(Context context) {
        promoteId = "";
        promoteName = "";
        gameId = "";
        gameName = "";
        gameAppId = "";
    }

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }


    public String getPromoteId() {
        // An empty cache triggers the map lookup; a missing key leaves null, so the lookup repeats
        // on the next call, and a non-String value throws ClassCastException.
        if (StringUtil.isEmpty(promoteId)) {
            promoteId = (String) MCApiFactory.getMCApi().getMap().get("paysdk_promoteid");
        }
        return promoteId;
    }


    /**
     * Not cached: meta-data is read on every call, and the map is used only when that value is
     * empty.
     */
    public String getAddress(Context context) {

        String sdkAddress = readMetaData(context, "paysdk_address");
        if (StringUtil.isEmpty(sdkAddress)) {
            sdkAddress = (String) MCApiFactory.getMCApi().getMap().get("paysdk_address");
        }
        return sdkAddress;
    }

    /**
     * Meta-data takes precedence over the map; a non-empty key is passed through
     * MCHKeyTools.secToNor before use, and an empty or missing key yields "".
     */
    private String loadSignKey(Context context) {
        String key = readMetaData(context, "paysdk_signkey");
        if (StringUtil.isEmpty(key)) {
            key = (String) MCApiFactory.getMCApi().getMap().get("paysdk_signkey");
        }
        if (!StringUtil.isEmpty(key)) {
            key = MCHKeyTools.getInstance().secToNor(key);
        } else {
            key = "";
        }
        return key;
    }


    public String getPromoteName() {
        if (StringUtil.isEmpty(promoteName)) {
            promoteName = (String) MCApiFactory.getMCApi().getMap().get("paysdk_promotename");
        }
        return promoteName;
    }


    public void applyConfig(Context context) {
        if (ModuleManager.getInstance().isEnabled(ModuleManager.DEFAULT_MODULE)) {
            ModuleManager.getInstance().init(context);
        }
        // The sign key and address must be set before ServerConfig.init() so that init sees them.
        ServerConfig.getInstance().setSignKey(loadSignKey(context));
        ServerConfig.getInstance().setAddress(getAddress(context));
        ServerConfig.getInstance().init();
        resetFields(context);
    }

    public String getGameAppId() {
        if (StringUtil.isEmpty(gameAppId)) {
            gameAppId = (String) MCApiFactory.getMCApi().getMap().get("paysdk_gameappid");
        }

        return gameAppId;
    }

    public String getGameId() {
        if (StringUtil.isEmpty(gameId)) {
            gameId = (String) MCApiFactory.getMCApi().getMap().get("paysdk_gameid");
        }

        return gameId;
    }

    public String getGameName() {
        if (StringUtil.isEmpty(gameName)) {
            gameName = (String) MCApiFactory.getMCApi().getMap().get("paysdk_gamename");
        }

        return gameName;
    }
}
