/*
 * Holds two balances as text; both start at "0", so a balance that was never set reads "0", not
 * null.
 */
package com.weldatra.paysdk.bean;

/**
 * 平台币余额与绑定平台币余额（元）。
 */
public class PtbBalance {

    private String ptbBalance = "0";
    private String bindBalance = "0";

    public String getPtbBalance() {
        return ptbBalance;
    }

    public void setPtbBalance(String ptbBalance) {
        this.ptbBalance = ptbBalance;
    }

    public String getBindBalance() {
        return bindBalance;
    }

    public void setBindBalance(String bindBalance) {
        this.bindBalance = bindBalance;
    }
}
