/*
 * Generic reply envelope whose T is the type of the data payload; the fields have only getters, so
 * this class reads a reply but cannot build one.
 */
package com.norsadex.gamesdk.core.http.common;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

/**
 * SDK 服务器的应答：{"code":..,"msg":..,"data":..}，code 为 CODE_SUCCESS 时成功
 */
@NotProguard
public class NorsaDexRespType<T> {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
