/*
 * Wires a ConnectCore, built for the push node with a 60-second timeout, to a PushMessageHandler,
 * and offers connect, login, logout and message sending on top of it. Results from ConnectCore
 * callbacks feed ImSession state and notifications, the shared timeout manager and
 * DatabaseManager. The connect success handler creates the DatabaseManager instance that
 * sendMessage and logout later fetch through getInstance.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.callback.ConnectResultListener;
import com.iflytek.cloud.im.core.entity.RequestBuilder;
import com.iflytek.cloud.im.core.entity.request.MessageRequest;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;

/**
 * 连接管理类
 *
 * 功能：实现连接管理
 *
 */
public class ConnectManager {

    private Context context;
    private PushMessageHandler pushMessageHandler;
    private ConnectCore connectCore;
    /**
     * In milliseconds. It is read only by the constructor, so changing it afterwards does not
     * reach ConnectCore.
     */
    private int connectTimeout = 60000;
    /**
     * Set only by init, so getInstance returns null until init has run.
     */
    private static ConnectManager instance;

    public ConnectManager(Context context, BaseIMClient baseIMClient) {
        this.context = context;
        this.connectCore = new ConnectCore(this.context, RequestBuilder.PUSH_NODE);
        this.connectCore.setTimeout(connectTimeout);
        this.connectCore.setClient(baseIMClient);
        // The handler is built around the already configured connectCore and then registered back
        // on it, so the two refer to each other. connectCore must therefore exist before this
        // line.
        this.pushMessageHandler = new PushMessageHandler(this.context, this.connectCore);
        this.connectCore.setPushHandler(pushMessageHandler);
    }

    public static ConnectManager getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; a context or client passed in later calls is
     * ignored.
     */
    public static void init(Context context, BaseIMClient baseIMClient) {
        if (instance == null) {
            instance = new ConnectManager(context, baseIMClient);
        }
    }

    /**
     * 发送消息
     *
     * @param message 发送的原始消息
     *
     * @param request 消息请求
     * @param timeout 超时时间
     * @param content 消息内容，包含msgId
     * @param callback 发送完成回调
     */
    public void sendMessage(final ImMessage message, final MessageRequest request, final long timeout,
            final MessageContent content, final SendMessageCallback callback) {
        //发送消息到服务器
        connectCore.sendRequest(request, new ConnectCore.RequestCallback() {
            @Override
            public void onSuccess() {
                //移除发送缓存
                ImSession.sendingMessages.remove(message);
                //更新消息状态
                DatabaseManager.getInstance().updateMessageStatus(
                        content.getCMsgID(), 2);
                //发送成功，等待服务器确认
                if (callback != null) {
                    // The overtime timer is armed only when a callback was supplied. With a null
                    // callback the message stays at status 2 and no timeout is tracked.
                    ImSession.timeoutManager.addTimeout(content, timeout, new MessageTimeoutManager.TimeoutCallback() {

                        @Override
                        public void onTimeout(MessageContent timedOut) {
                            ImSession.notifySendFailed(callback, IMClientError.ERROR_SEND_MSG_OVERTIME, timedOut.getCMsgID());
                            //通知失败后，移除内存中的缓存
                            ImSession.timeoutManager.remove(content);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                // A failed send sets status 0 and takes the message out of the sending cache, but
                // arms no timeout.
                LogDebug.e("ConnectManagerCore", "send message failed");
                //发送失败，更新消息失败状态
                DatabaseManager.getInstance().updateMessageStatus(
                        content.getCMsgID(), 0);
                //发送失败，移除发送缓存
                ImSession.sendingMessages.remove(message);
                //通知发送失败
                SendMessageCallback<String> failCb = ImSession.sendCallbacks.get(content.getCMsgID());
                // Failure is reported through the callback registered in ImSession.sendCallbacks
                // under this message id, not through the callback parameter. Nothing is reported
                // if none is registered.
                if (failCb != null) {
                    LogDebug.d("ConnectManagerCore", "notify sendmsg failed");
                    failCb.onFaile(content.getCMsgID(), IMClientError.ERROR_NO_CONNECT_TO_SERVER);
                }
            }
        });
    }

    /**
     * 连接服务器
     */
    public void connect(final ResultCallback callback) {
        // On success the steps run in this order: timeout manager started, login state "1",
        // database opened for the session user, then the caller notified, so the database exists
        // when the callback runs. If a database is already open for a different user id,
        // createInstance first deletes that user's messages.
        connectCore.connect(new ConnectResultListener() {
            @Override
            public void onConnected() {
                //连接成功
                ImSession.timeoutManager.start();
                //设置登录状态为已登录
                ImSession.setLoginState("1");
                //create db instance
                LogDebug.d("ConnectManagerCore", "connect success,so try to create db");
                DatabaseManager.createInstance(context, ImSession.getUserId());
                //连接认证成功，调用回调接口
                ImSession.notifySuccess(callback, ImSession.getUserId());
            }

            @Override
            public void onConnectFailed(int errCode) {
                //连接失败
                LogDebug.e("ConnectManagerCore", "Connect Failed errCode" + errCode);
                //通知链接失败
                ImSession.notifyError(callback, errCode);
            }
        });
    }

    /**
     * 登录
     */
    public void login() {
        // Sends the device login request with no callback, so its outcome never reaches the
        // caller.
        connectCore.sendRequest(RequestBuilder.buildDeviceLoginRequest());
    }

    /**
     * 登出
     *
     */
    public void logout(final ResultCallback callback) {
        // Local state is cleared only when the logout request succeeds: login state "0", all
        // messages deleted, database flagged uninitialised so its accessors return early,
        // connection closed and timeout manager stopped, then the caller notified. On failure
        // nothing is cleared and the caller gets ERROR_SEND_MSG_OVERTIME.
        connectCore.sendRequest(RequestBuilder.buildDeviceLogoutRequest(), new ConnectCore.RequestCallback() {
            @Override
            public void onSuccess() {
                //设置为0，即未登录状态
                ImSession.setLoginState("0");
                //清空该用户的消息记录
                DatabaseManager.getInstance().clearAll();
                DatabaseManager.getInstance().setInitialized(false);
                connectCore.disconnect();
                ImSession.timeoutManager.stop();
                ImSession.notifySuccess(callback, ImSession.getUserId());
            }

            @Override
            public void onFailure() {
                ImSession.notifyError(callback, IMClientError.ERROR_SEND_MSG_OVERTIME);
            }
        });
    }

    /**
     * Closes the connection only; login state, database and timeout manager are left as they are.
     */
    public void disconnect() {
        if (this.connectCore != null) {
            connectCore.disconnect();
        }
    }
}
