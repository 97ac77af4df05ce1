package com.weldatra.open;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 配置表，键为 paysdk_promoteid、paysdk_promotename、paysdk_gameid、paysdk_gamename、
 * paysdk_gameappid、paysdk_address 和 paysdk_signkey；由接入方在 SdkConfig.applyConfig 之前填写。
 */
public class MCApi {

    private final Map<String, Object> map = new HashMap<>();

    public Map<String, Object> getMap() {
        return map;
    }
}
