/*
 * Collects one order's fields through setters, then buildParams merges them with the SdkConfig
 * game and promote values and the UserManager token, sends every entry as a form body parameter
 * and adds the sign. The setters and buildParams share the instance fields, so all setters must
 * run before buildParams. A field that was never set still goes out, as an empty value, and is
 * still signed. Subclasses post the result to their own endpoints.
 */
package com.weldatra.paysdk.http.process;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.config.ServerConfig;
import com.weldatra.paysdk.payment.SdkConfig;
import com.weldatra.paysdk.payment.UserManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 下单参数：订单字段、SdkConfig 中的游戏与推广信息和登录 token，
 * 签名 sign = 按键名排序的 "k1=v1&k2=v2&...&key=签名密钥" 的 MD5（大写）。
 */
public class BasePayProcess {

    private String productName;
    private String price;
    private String productDesc;
    private String serverName;
    private String serverId;
    private String roleName;
    private String roleId;
    private String roleLevel;
    private String payType;
    private String couponId;
    private String extendInfo;
    private String extraParam;

    public void setProductName(String productName) { this.productName = productName; }

    public void setPrice(String price) { this.price = price; }

    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    public void setPayType(String payType) { this.payType = payType; }

    public void setCouponId(String couponId) { this.couponId = couponId; }

    public void setExtendInfo(String extendInfo) { this.extendInfo = extendInfo; }

    public void setExtraParam(String extraParam) { this.extraParam = extraParam; }

    /**
     * 生成带签名的表单参数，null 值按 "" 发送。
     */
    public RequestParams buildParams() {
        SdkConfig config = SdkConfig.getInstance();
        // The TreeMap orders keys by String comparison, which fixes both the body order and the
        // signed text; for example game_appid sorts before game_id because 'a' comes before 'i',
        // and token lands last.
        Map<String, String> map = new TreeMap<>();
        map.put("game_id", config.getGameId());
        map.put("game_name", config.getGameName());
        map.put("game_appid", config.getGameAppId());
        map.put("promote_id", config.getPromoteId());
        map.put("promote_name", config.getPromoteName());
        map.put("token", UserManager.getInstance().getToken());
        map.put("product_name", productName);
        map.put("price", price);
        map.put("product_desc", productDesc);
        map.put("server_name", serverName);
        map.put("server_id", serverId);
        map.put("role_name", roleName);
        map.put("role_id", roleId);
        map.put("role_level", roleLevel);
        map.put("pay_type", payType);
        map.put("coupon_id", couponId);
        map.put("extend_info", extendInfo);
        map.put("extra_param", extraParam);

        RequestParams params = new RequestParams();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Null turns into the same empty value in the body and in the signed text, so an unset
            // price appears as "price=&".
            String value = e.getValue() == null ? "" : e.getValue();
            params.addBodyParameter(e.getKey(), value);
            sb.append(e.getKey()).append('=').append(value).append('&');
        }
        // The secret follows the trailing '&' left by the loop and enters only the digest; it is
        // never added to the body.
        sb.append("key=").append(ServerConfig.getInstance().getSignKey());
        params.addBodyParameter("sign", md5(sb.toString()).toUpperCase());
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and using %02x gives two hex digits per byte, so 0x0a becomes
                // "0a" and the digest is always 32 characters before it is upper-cased.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A failure such as a missing MD5 provider is rethrown unchecked, so buildParams
            // declares no exceptions.
            throw new IllegalStateException(e);
        }
    }
}
