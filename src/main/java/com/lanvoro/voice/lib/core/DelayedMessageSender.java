/*
 * Implements a timeout queue: each sent message is scheduled on a handler bound to the common
 * background looper, and if cancelMessage is not called for its request id within timeoutMillis,
 * the listener's onTimeout receives it. start must run before sendMessage, because every call is a
 * no-op while handler is null. The requestId doubles as the Android Message what code, which is
 * how cancelMessage and removeAllMessage find the scheduled messages.
 */
package com.lanvoro.voice.lib.core;

import android.os.Handler;
import android.os.Message;

import com.lib.commonlib.CommonLib;
import com.lanvoro.voice.lib.api.MessageQueue;
import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 有延时功能的消息发送
 */
public class DelayedMessageSender implements MessageQueue, Handler.Callback {
  private Handler handler;
  private MessageQueue.MessageQueueCallback listener;
  /**
   * Delay before a message is reported as timed out: 10000 ms, or 10 seconds.
   */
  private int timeoutMillis = 10000;
  /**
   * Records scheduled request ids (key and value are the same) so removeAllMessage knows which
   * what codes to remove.
   */
  private Map<Integer, Integer> pendingMessages = new ConcurrentHashMap<>();


  @Override
  public void cancelMessage(int requestId) {
    if (handler != null) {
      pendingMessages.remove(requestId);
      // removeMessages by what drops every scheduled message with this id, so two sends with the
      // same requestId are both cancelled.
      handler.removeMessages(requestId);
    }
  }


  @Override
  public <Msg extends BaseMessage> void sendMessage(int requestId, Msg msg) {
    if (handler != null) {
      pendingMessages.put(requestId, requestId);
      // what and arg1 carry requestId, arg2 the message id, and obj the message itself;
      // handleMessage reads what and obj back.
      Message messageToSend = handler.obtainMessage(requestId, requestId, msg.getMessageId(), msg);
      handler.sendMessageDelayed(messageToSend, timeoutMillis);
    }
  }

  @Override
  public void setListener(MessageQueueCallback callback) {
    this.listener = callback;
  }

  @Override
  public boolean handleMessage(Message msg) {
    MessageQueue.MessageQueueCallback callback = this.listener;
    if (callback != null) {
      callback.onTimeout(msg.what, (BaseMessage) msg.obj);
    }
    return true;
  }

  /**
   * 移除所有消息
   */
  @Override
  public void removeAllMessage() {
    if (handler != null) {
      for (Map.Entry<Integer, Integer> entry : pendingMessages.entrySet()) {
        handler.removeMessages(entry.getKey());
      }
      pendingMessages.clear();
    }
  }

  @Override
  public void start() {
    if (handler == null) {
      // Only the first start creates the handler; later calls reuse it.
      handler = new Handler(CommonLib.getInstance().getBackLooper(), this);
    }
  }

  @Override
  public void stop() {
    removeAllMessage();
  }
}
