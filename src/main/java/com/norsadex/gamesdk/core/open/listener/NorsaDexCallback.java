/*
 * Result listener: onSuccess with data, or onFail with a code and message.
 */
package com.norsadex.gamesdk.core.open.listener;

/**
 * 通用结果回调
 */
public interface NorsaDexCallback<T> {
    void onSuccess(T data);

    void onFail(int code, String msg);
}
