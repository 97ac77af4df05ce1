/*
 * Game and channel ids, filled when SdkManager parses the config JSON into this class; the field
 * names match the JSON keys, and only getters exist.
 */
package com.norsadex.gamesdk.core.entity;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

/**
 * 游戏在 SDK 服务器上的标识，随每个请求发送
 */
@NotProguard
public class NorsaDexGameConfig {
    private String game_id;
    private String channel_id;
    private String channel_sub_id;

    public String getGame_id() {
        return game_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_sub_id() {
        return channel_sub_id;
    }
}
