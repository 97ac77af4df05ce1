/*
 * Mutable holder for one conversation: its title, type, last message with that message's id and
 * send time, and unread count. Fields start as null or 0 until set. Nothing here keeps lastMsg,
 * lastMsgID and lastSendTime in step, so callers set them together.
 */
package com.iflytek.cloud.im.entity.conversation;

import com.iflytek.cloud.im.entity.msg.MessageContent;

/**
 * 会话：标题（联系人id、群id或"群通知"）、类型（0 单聊，1 群聊，2 群通知）、最后一条消息、未读数
 */
public class Conversation {
    private String conversationTitle;
    private int conversationType;
    private MessageContent lastMsg;
    private String lastMsgID;
    /**
     * Send time of the last message, stored exactly as the caller gives it.
     */
    private long lastSendTime;
    /**
     * Set only by callers; nothing here increments it or keeps it at zero or above.
     */
    private int numOfNotReadMsg;

    public String getConversationTitle() {
        return conversationTitle;
    }

    /**
     * Stores the value that getConversationTitle returns.
     */
    public void setConversationTile(String title) {
        this.conversationTitle = title;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public MessageContent getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(MessageContent lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getLastMsgID() {
        return lastMsgID;
    }

    public void setLastMsgID(String lastMsgID) {
        this.lastMsgID = lastMsgID;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public int getNumOfNotReadMsg() {
        return numOfNotReadMsg;
    }

    public void setNumOfNotReadMsg(int numOfNotReadMsg) {
        this.numOfNotReadMsg = numOfNotReadMsg;
    }
}
