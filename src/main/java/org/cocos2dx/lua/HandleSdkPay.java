/*
 * Turns a JSON payment request into a call to the payment SDK. handle posts the work to the
 * activity's UI thread and returns an empty string straight away, so when it is called off the UI
 * thread the payment starts after handle has returned. On the UI thread the parameter string is
 * parsed. Its fields fill a role-info object and a pay-info object that carries that role info,
 * and the pay info is then passed to sdkPay.
 */
package org.cocos2dx.lua;

import android.text.TextUtils;
import android.util.Log;

import com.norsadex.gamesdk.core.open.NorsaDexSdk;
import com.norsadex.gamesdk.core.open.entity.NorsaDexPayInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;

import org.json.JSONException;
import org.json.JSONObject;

class HandleSdkPay implements IHandler {
    protected static final String FUN_EVENT_SDK_PAY = "event_sdk_pay";

    @Override
    public String handle(AppInterface app, String funcName, String param, String callBackFuncId) throws Exception {
        // runOnUiThread queues the Runnable when called from another thread, and runs it at once
        // when already on the UI thread.
        app._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HandleSdkLogin","SdkPay");
                // A null or empty param skips the payment silently, and no error goes back to the
                // caller.
                if(!TextUtils.isEmpty(param)){
                    // 解析支付参数的json数据
                    try {
                        // Every get call throws JSONException when its key is missing or its value
                        // cannot be converted. That drops to the catch below and skips the
                        // payment. getInt also accepts numeric strings such as "12".
                        JSONObject json = new JSONObject(param);
                        final int amount = json.getInt("amount");
                        String productName = json.getString("productname");
                        String productId = json.getString("productId");
                        String productdesc = json.getString("productdesc");
                        String roleId = json.getString("roleid");
                        String rolename = json.getString("rolename");
                        int rolelevel = json.getInt("rolelevel");
                        String orderId = json.getString("orderid");
                        int serverId = json.getInt("serverid");
                        String servername = json.getString("servername");
                        String ext = json.getString("ext");
                        // These three values are read only so that their keys must be present; a
                        // request lacking any of them is rejected like other malformed input.
                        json.getInt("hasYB");
                        String viplevel = json.getString("viplevel");
                        json.getString("channel_id");
                        json.getString("username");

                        // Integer division truncates: amount 65 gives price 6, and any amount
                        // below 10 gives 0.
                        int price=amount/10;

                        Log.d("SDK：","Payamount:"+amount+
                                "productName:"+productName+
                                "productId:"+productId+
                                "productdesc:"+productdesc+
                                "roleid:"+roleId+
                                "rolename:"+rolename+
                                "rolelevel:"+rolelevel+
                                "orderid:"+orderId+
                                "serverid:"+serverId+
                                "servername:"+servername+
                                "ext:"+ext+
                                "SdkManager.EXT:"+ SdkManagers.EXT
                        );

                        // SDK支付时附带的角色信息
                        NorsaDexRoleInfo roleInfo = new NorsaDexRoleInfo()
                                .setEvent("5") // 游戏当前场景
                                .setRoleId(roleId)
                                .setRoleName(rolename)
                                .setServerId(String.valueOf(serverId))
                                .setServerName(servername)
                                .setRoleLevel(String.valueOf(rolelevel))
                                .setRoleVip(viplevel)
                                .setCombatNum("0"); // 设置游戏在该服战斗力

                        NorsaDexPayInfo payInfo = new NorsaDexPayInfo()
                                .setCurrency("CNY") // 设置该笔交易的货币类型
                                .setCpOrderId(orderId)// cp订单号
                                .setProductId(productId)// 商品ID
                                .setProductName(productName)
                                .setProductDesc(productdesc)
                                .setProductPrice(String.valueOf(price))// 价格 / 10
                                .setExtString(ext)
                                .setRoleInfo(roleInfo);// 游戏角色信息

                        // Hands the assembled order to the SDK; this runs on the UI thread because
                        // of the runOnUiThread wrapper.
                        NorsaDexSdk.getInstance().getSdk().sdkPay(payInfo, new NorsaDexCallback<Void>() {
                            @Override
                            public void onSuccess(Void data){

                            }

                            @Override
                            public void onFail(int code, String msg){

                            }
                        }); // SDK支付接口
                    } catch (JSONException e) {
                        // Parse failures are only printed, because the caller has already received
                        // its empty string.
                        e.printStackTrace();
                    }
                }
            }
        });

        return "";
    }
}
