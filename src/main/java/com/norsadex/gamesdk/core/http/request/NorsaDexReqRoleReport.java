/*
 * Role report built from a NorsaDexRoleInfo by roleInfo2RoleReport, which copies eight getters
 * into same-named snake-case string fields. toString serializes the object with JsonUtils, and
 * getUrl resolves /roleReport through SdkManager. Like the order request, it is a plain object,
 * not a RequestParams subclass.
 */
package com.norsadex.gamesdk.core.http.request;

import com.norsadex.gamesdk.core.handler.SdkManager;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;
import com.norsadex.gamesdk.framework.JsonUtils;
import com.norsadex.gamesdk.framework.annotation.NotProguard;

@NotProguard
public class NorsaDexReqRoleReport {
    public String event;
    public String server_id;
    public String server_name;
    public String role_id;
    public String role_name;
    public String role_level;
    public String role_vip;
    public String combat_num;

    public static String getUrl() {
        // The URL is resolved at each call, not cached.
        return SdkManager.getInstance().buildUrl("/roleReport");
    }

    public static NorsaDexReqRoleReport roleInfo2RoleReport(NorsaDexRoleInfo roleInfo) {
        // roleInfo must not be null; its values are copied as they are, with no check or default
        // for null.
        NorsaDexReqRoleReport pReqRoleReport = new NorsaDexReqRoleReport();

        pReqRoleReport.event = roleInfo.getEvent();
        pReqRoleReport.server_id = roleInfo.getServerId();
        pReqRoleReport.server_name = roleInfo.getServerName();
        pReqRoleReport.role_id = roleInfo.getRoleId();
        pReqRoleReport.role_name = roleInfo.getRoleName();
        pReqRoleReport.role_level = roleInfo.getRoleLevel();
        pReqRoleReport.role_vip = roleInfo.getRoleVip();
        pReqRoleReport.combat_num = roleInfo.getCombatNum();

        return pReqRoleReport;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
