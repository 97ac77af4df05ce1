/*
 * Public fields set directly; userId, userName and token stay null until assigned.
 */
package com.norsadex.gamesdk.core.platform.entity;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

/**
 * 渠道登录返回的用户信息，extString 只在切换账号时设置
 */
@NotProguard
public class NorsaDexPlatUserInfo {
    public String userId;
    public String userName;
    public String token;
    public String extString;
}
