/*
 * Holds the process-wide IM state as static fields. This covers the device login results, the
 * current user and app ids, messages handed to the connection, and send callbacks waiting for a
 * server ACK, keyed by cMsgID. The volatile fields only make writes visible across threads, and
 * each setter simply overwrites. The notify helpers pass results to ResultCallback or
 * SendMessageCallback and do nothing for a null callback. notifySendFailed and the ACK path share
 * sendCallbacks, so whichever removes a cMsgID first decides whether a failure is reported.
 */
package com.iflytek.cloud.im.core.service;

import com.iflytek.cloud.im.core.util.SharedPrefUtil;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 当前会话状态（进程内唯一）：设备登录、用户、待确认的消息与回调。
 * 回调在调用线程上直接执行。
 */
public class ImSession {
    /** 已交给连接、尚未送达服务器的消息 */
    public static final List<ImMessage> pendingMessages = new CopyOnWriteArrayList<>();
    /** 与pendingMessages是同一列表：送达服务器（或发送失败）后移除 */
    public static final Collection<ImMessage> sendingMessages = pendingMessages;
    /** 等待服务器ACK的发送回调，按cMsgID */
    public static final Map<String, SendMessageCallback<String>> sendCallbacks = new ConcurrentHashMap<>();
    /**
     * A single timeout manager is shared by all messages, with its timers keyed by cMsgID.
     */
    public static final MessageTimeoutManager timeoutManager = new MessageTimeoutManager();

    private static volatile String sessionId;
    private static volatile String accessKey;
    private static volatile String deviceId;
    private static volatile String userId;
    private static volatile String appId;
    private static volatile String token;

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String value) {
        sessionId = value;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static void setAccessKey(String value) {
        accessKey = value;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String value) {
        deviceId = value;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String value) {
        appId = value;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
        token = value;
    }

    /**
     * 登录状态："1" 在线，"0" 离线（IMClientCore.isUserOnline 读取同一个键）
     */
    public static void setLoginState(String state) {
        // The write goes through SharedPrefUtil, so SharedPrefUtil.init must have run first; until
        // then getInstance returns null.
        SharedPrefUtil.getInstance().putString("com.iflytek.cloud.im.current_user_state", state);
    }

    public static void notifyError(ResultCallback<?> callback, int code) {
        if (callback != null) {
            callback.onError(code);
        }
    }

    public static <T> void notifySuccess(ResultCallback<T> callback, T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * Unlike notifySendFailed, this reports whenever the callback is non-null, whatever
     * sendCallbacks holds.
     */
    public static void notifyError(SendMessageCallback<String> callback, int code, String msgId) {
        if (callback != null) {
            callback.onFaile(msgId, code);
        }
    }

    /**
     * 发送失败（如确认超时）：只在该消息仍等待确认时通知，已确认的消息不再报失败
     */
    public static void notifySendFailed(SendMessageCallback<String> callback, int code, String msgId) {
        // The remove is the guard: if the ACK path already removed msgId, remove returns null and
        // nothing is reported. With a null callback the map entry is left in place.
        if (callback != null && sendCallbacks.remove(msgId) != null) {
            callback.onFaile(msgId, code);
        }
    }
}
