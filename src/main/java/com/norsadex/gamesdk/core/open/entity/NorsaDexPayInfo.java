/*
 * Payment request data: currency, order and product ids, name, description, price, an extra string
 * and the paying role. Every field starts as null, and each setter stores its value and returns
 * this.
 */
package com.norsadex.gamesdk.core.open.entity;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

/**
 * 支付信息，setter 可链式调用。productPrice 为元，字符串形式
 */
@NotProguard
public class NorsaDexPayInfo {
    private String currency;
    private String cpOrderId;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * The price stays text, for example "6.00", so no floating-point rounding happens here.
     */
    private String productPrice;
    private String extString;
    /**
     * Holds the role object by reference, so editing it after setRoleInfo also changes this
     * payment.
     */
    private NorsaDexRoleInfo roleInfo;

    public String getCurrency() {
        return currency;
    }

    /**
     * Chain example: new
     * NorsaDexPayInfo().setCurrency(c).setProductPrice("6.00").setRoleInfo(role).
     */
    public NorsaDexPayInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public NorsaDexPayInfo setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public NorsaDexPayInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public NorsaDexPayInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public NorsaDexPayInfo setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public NorsaDexPayInfo setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        return this;
    }

    public String getExtString() {
        return extString;
    }

    /**
     * extString is stored as given; this class does not parse it.
     */
    public NorsaDexPayInfo setExtString(String extString) {
        this.extString = extString;
        return this;
    }

    public NorsaDexRoleInfo getRoleInfo() {
        return roleInfo;
    }

    public NorsaDexPayInfo setRoleInfo(NorsaDexRoleInfo roleInfo) {
        this.roleInfo = roleInfo;
        return this;
    }
}
