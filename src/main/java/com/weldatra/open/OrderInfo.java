/*
 * Mutable bean for one order, stored in ApiCallback and filled in field by field by the caller.
 * Every value is kept as a String with no parsing or checks here, so price format and required
 * fields are up to whoever reads it.
 */
package com.weldatra.open;

/**
 * 支付订单：商品、价格（元）与角色信息。
 */
public class OrderInfo {

    /**
     * Starts at "0", so a default order, such as the one ApiCallback creates for null, still has a
     * price; every other field is null until set.
     */
    private String goodsPriceYuan = "0";
    private String productName;
    private String productDesc;
    private String serverName;
    private String gameServerId;
    private String roleName;
    private String roleId;
    private String roleLevel;
    private String extendInfo;
    private String extra_param;

    public String getGoodsPriceYuan() { return goodsPriceYuan; }

    public void setGoodsPriceYuan(String goodsPriceYuan) { this.goodsPriceYuan = goodsPriceYuan; }

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public String getProductDesc() { return productDesc; }

    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public String getServerName() { return serverName; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    public String getGameServerId() { return gameServerId; }

    public void setGameServerId(String gameServerId) { this.gameServerId = gameServerId; }

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public String getRoleId() { return roleId; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getRoleLevel() { return roleLevel; }

    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    public String getExtendInfo() { return extendInfo; }

    public void setExtendInfo(String extendInfo) { this.extendInfo = extendInfo; }

    public String getExtra_param() { return extra_param; }

    public void setExtra_param(String extra_param) { this.extra_param = extra_param; }
}
