/*
 * Role description: event type, role id and name, server id and name, level, VIP and combatNum,
 * all as strings. Every field starts as null, and each setter returns this.
 */
package com.norsadex.gamesdk.core.open.entity;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

/**
 * 游戏角色信息，setter 可链式调用。event "2" 为创建角色，"3" 为角色更新（渠道据此上报）
 */
@NotProguard
public class NorsaDexRoleInfo {
    /**
     * Kept as a string, so compare it with "2" or "3", not with the numbers 2 or 3.
     */
    private String event;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Numeric values such as the level are text, for example "35", so callers format them before
     * setting.
     */
    private String roleLevel;
    private String roleVip;
    private String combatNum;

    public String getEvent() {
        return event;
    }

    /**
     * Chain example: new NorsaDexRoleInfo().setEvent("2").setRoleId(id).setServerId(sid).
     */
    public NorsaDexRoleInfo setEvent(String event) {
        this.event = event;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public NorsaDexRoleInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public NorsaDexRoleInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public NorsaDexRoleInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public NorsaDexRoleInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public NorsaDexRoleInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public NorsaDexRoleInfo setRoleVip(String roleVip) {
        this.roleVip = roleVip;
        return this;
    }

    public String getCombatNum() {
        return combatNum;
    }

    public NorsaDexRoleInfo setCombatNum(String combatNum) {
        this.combatNum = combatNum;
        return this;
    }
}
