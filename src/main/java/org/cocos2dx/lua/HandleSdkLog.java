/*
 * Reports role data to the game SDK. The JSON param is parsed on the UI thread and, for log ids 2
 * to 5, turned into a role-info event sent with sdkReportRoleInfo. The handler returns an empty
 * string at once, before the posted work runs.
 */
package org.cocos2dx.lua;

import android.text.TextUtils;
import android.util.Log;

import com.norsadex.gamesdk.core.open.NorsaDexSdk;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

class HandleSdkLog implements IHandler {


    @Override
    public String handle(AppInterface app, String funcName, final String param, String callBackFuncId) throws Exception {
        app._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HandleSdkLogin", "SdkLog");
                // A null or empty param does nothing.
                if (!TextUtils.isEmpty(param)) {
                    try {
                        JSONObject json = new JSONObject(param);
                        int logId = json.getInt("logId");
                        // Other log ids are ignored without a report.
                        if (logId >= 2 && logId <= 5) {
                            String roleId = json.getString("roleid"); //角色ID
                            String roleName = json.getString("rolename"); //角色名称
                            String roleLevel = json.getString("rolelevel"); //角色(玩家)等级
                            int serverId = json.getInt("serverid"); //游戏服务器ID
                            String serverName = json.getString("servername"); //游戏服务器名
                            // YB and channel_id are read but not used, yet getInt and getString
                            // throw when a key is missing, so a JSONException from any of these
                            // keys skips the whole report.
                            json.getInt("YB"); //游戏货币
                            String vipLevel = json.getString("viplevel"); //vip等级
                            json.getString("channel_id"); //渠道ID

                            // 将 logId 映射为上报的事件类型
                            String type = "3";
                            // logId 2 maps to event 2, logId 3 to event 1, and 4 or 5 keep event
                            // 3.
                            if (logId == 2) {
                                type = "2";
                            } else if (logId == 3) {
                                type = "1";
                            }

                            // The server id is converted to a string and combat power is always
                            // "0".
                            NorsaDexRoleInfo roleInfo = new NorsaDexRoleInfo()
                                    .setEvent(type)
                                    .setRoleId(roleId)//角色id
                                    .setRoleName(roleName)//角色名称
                                    .setServerId(String.valueOf(serverId))//服务器id
                                    .setServerName(serverName)//服务器名称
                                    .setRoleLevel(roleLevel)//角色等级
                                    .setRoleVip(vipLevel)//角色vip等级
                                    .setCombatNum("0");//角色战力值
                            NorsaDexSdk.getInstance().getSdk().sdkReportRoleInfo(roleInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });

        return "";
    }
}
