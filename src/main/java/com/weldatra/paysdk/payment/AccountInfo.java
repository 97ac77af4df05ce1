/*
 * Mutable bean holding a user name and a token; both stay null until their setters run.
 */
package com.weldatra.paysdk.payment;

public class AccountInfo {

    private String userName;
    private String token;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setTokenStub(String tokenStub) {
    }

    public void setToken(String token) {
        this.token = token;
    }
}
