/*
 * Wraps per-user SQLite storage behind one static instance: DatabaseHelper is initialised for a
 * user id, and four DAOs handle messages, sequence ids, groups and group notifications. Most
 * public methods first call ensureDaos to rebuild any nulled DAO. They then return null, false or
 * an empty list while the initialized flag is off, and delegate to a DAO only when it is on. The
 * flag is set by construction or createInstance and cleared by release or setInitialized(false),
 * so callers such as logout can disable access without dropping the instance. Conversation
 * summaries are assembled here from the message and notify tables.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.im.core.db.DatabaseHelper;
import com.iflytek.cloud.im.core.db.GroupDao;
import com.iflytek.cloud.im.core.db.MessageDao;
import com.iflytek.cloud.im.core.db.NotifyDao;
import com.iflytek.cloud.im.core.db.SeqDao;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.StringUtil;
import com.iflytek.cloud.im.entity.conversation.Conversation;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.ACKMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * sqlite管理类
 * 功能：访问sqlite数据库
 *
 */
public class DatabaseManager {

    /**当前登录用户id**/
    private String uid;
    /**
     * Static user id that getUid returns and that createInstance compares against. When the
     * instance is built through createInstance, the constructor's uid argument is this same value.
     */
    private static String currentUid = "";
    private static DatabaseManager instance;
    /**
     * Gate checked by most accessors. While it is false they return their empty value without
     * querying, although ensureDaos still runs first.
     */
    private boolean initialized = false;
    private Context context;
    private MessageDao messageDao;
    private SeqDao seqDao;
    private GroupDao groupDao;
    private NotifyDao notifyDao;
    /**
     * Only saveGroup synchronises on this lock; no other method here takes it.
     */
    private Object lock = new Object();

    private DatabaseManager(Context context, String uid) {
        this.context = context;
        this.uid = uid;
        // The helper is initialised for the uid before any DAO is built. ensureDaos repeats the
        // same init with getUid() when the helper is gone.
        DatabaseHelper.init(context, uid);
        this.messageDao = new MessageDao(context);
        this.seqDao = new SeqDao(context);
        this.groupDao = new GroupDao(context);
        this.notifyDao = new NotifyDao(context);
        initialized = true;
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Three cases: with no instance, one is built, falling back to ImSession.getUserId() when uid
     * is empty; a different uid (an empty one read as ImSession.getUserId()) wipes the previous
     * user's messages, closes the helper and rebuilds; the same uid only sets initialized back to
     * true.
     */
    public static void createInstance(Context context, String uid) {
        if (instance == null) {
            LogDebug.d("IMClientDBCore", "createInstance uid is:" + uid);
            if (TextUtils.isEmpty(uid)) {
                currentUid = ImSession.getUserId();
            } else {
                currentUid = uid;
            }
            instance = new DatabaseManager(context, currentUid);
        } else if (!StringUtil.equals(instance.getUid(),
                TextUtils.isEmpty(uid) ? ImSession.getUserId() : uid)) {
            LogDebug.d("IMClientDBCore", "createInstance again"); 
            instance.clearAll();
            instance.release();
            instance = null;
            createInstance(context, uid);
        } else {
            instance.setInitialized(true);
        }
    }

    /**
     * 确保DAO实例不为空
     */
    private void ensureDaos() {
        // A caller still holding the old reference after release() reaches here with the helper
        // closed and the DAOs null. Both are rebuilt, but initialized stays false, so guarded
        // methods still return early. getSeqId has no such guard and reads through the rebuilt
        // seqDao.
        if (DatabaseHelper.getInstance() == null) {
            DatabaseHelper.init(context, getUid());
        }
        if (messageDao == null) {
            messageDao = new MessageDao(context);
        }
        if (groupDao == null) {
            groupDao = new GroupDao(context);
        }
        if (seqDao == null) {
            seqDao = new SeqDao(context);   
        }
        if (notifyDao == null) {
            notifyDao = new NotifyDao(context);
        }
    }

    /**
     * 获取指定用户id的消息内容
     *
     * @param contactId 用户id
     */
    public Conversation getConversation(String contactId) {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        Conversation contact = new Conversation();
        // A contact with no last message yields null and is therefore left out of
        // getConversations.
        MessageContent lastMsg = messageDao.queryLastMessage(contactId);
        if (lastMsg == null) {
            return null;
        }
        contact.setConversationTile(contactId);
        // The conversation type comes from the last message's recvType; hasUnread later uses it to
        // choose what to delete.
        contact.setConversationType(lastMsg.getRecvType());
        contact.setLastMsg(lastMsg);
        contact.setLastMsgID(lastMsg.getCMsgID());
        contact.setLastSendTime(lastMsg.getSendTime());
        // The unread count is the size of the list from queryUnreadMessages, and 0 when that list
        // is null or empty.
        ArrayList<MessageContent> msgs = getUnreadMessages(contactId);
        if (msgs != null && msgs.size() > 0) {
            contact.setNumOfNotReadMsg(msgs.size());
        } else {
            contact.setNumOfNotReadMsg(0);
        }
        return contact;
    }

    /**
     * 更新最后一条已读seqid
     *
     * @param contactId 用户id
     * @param seqId seqid
     */
    public Boolean updateSeqForConversation(String contactId, long seqId) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        return messageDao.updateReadSeqId(contactId, seqId);
    }

    /**
     * 获取用户的消息内容
     *
     * @param direction 消息起始方向
     * @param lastMsg 消息内容
     * @param contactId 用户id
     * @return ArrayList
     */
    public ArrayList<MessageContent> getMessagesAfter(String contactId, int direction,
            MessageContent lastMsg) {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return messageDao.queryMessagesFrom(contactId, direction, lastMsg);
    }
    
    /**
     * 保存消息队列或群通知消息序列中seq id最大值
     *
     * @param content 消息内容
     * @param msgQueue true为群通知
     */
    public void saveSeqId(MessageContent content, boolean msgQueue) {
        if (content == null) {
            return;
        }
        long seqId = content.getSeqID();
        // Example: with msgQueue false, recvType 1, receiver "g1" and seq 57, the value 57 is
        // stored under "g1" and again under "max_seq_id". Any other recvType stores it under
        // "user_seqid", and msgQueue true stores it under "group_notify_seqid". getUserSeqId and
        // getGroupNotifySeqId read those last two keys back.
        String key = "";
        if (msgQueue) {
            key = "group_notify_seqid";
        } else {
            if (content.getRecvType() == 1) {
                key = content.getReceiver();
            } else {
                key = "user_seqid";
            }
        }
        ensureDaos();
        if (!initialized) {
            return;
        }
        seqDao.saveSeqId(seqId, key);
        seqDao.saveSeqId(seqId, "max_seq_id");
    }

    /**
     * 设置数据库是否初始化
     */
    public void setInitialized(boolean initialized) {
        // Turning this off makes most accessors return empty values. createInstance with the same
        // uid turns it back on.
        this.initialized = initialized;
    }

    /**
     * 根据会话类型处理会话记录
     *
     * @param contact 会话
     */
    public boolean hasUnread(Conversation contact) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        // Types 0 and 1 delete every message of the conversation named by its title. Type 2, the
        // group-notify conversation built by getSystemConversation, clears all notifies. Any other
        // type returns false.
        if (contact.getConversationType() == 0
                || contact.getConversationType() == 1) {
            return messageDao.deleteConversation(contact.getConversationTitle());
        } else if (contact.getConversationType() == 2) {
            return notifyDao.clearNotifies();
        } else {
            return false;
        }
    }

    /**
     * 保存群
     *
     * @param group 群对象
     * @return 保存结果：true为成功，false为失败
     */
    public boolean saveGroup(Group group) {
        ensureDaos();
        // The initialized check and the save both happen under the lock.
        synchronized (lock) {
            if (!initialized) {
                return false;
            }
            return groupDao.saveGroup(group);
        }
    }

    /**
     * 保存ACK服务返回的消息
     *
     * @param ackMsg ACK服务返回的消息
     * @return 保存成功返回true
     */
    public boolean saveAckMsg(ACKMsg ackMsg) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        return messageDao.updateAck(ackMsg.getCMsgID(),
                ackMsg.getSeqID(), ackMsg.getSendTime(), 2);
    }

    /**
     * 保存群通知消息
     *
     * @param contentEX 群通知
     * @return 保存成功返回true
     */
    public boolean saveGroupNotifyMsg(GroupMsgContent contentEX) {
        ensureDaos();
        if (contentEX == null) {
            LogDebug.d("IMClientDBCore", "content is null");
            return false;
        }
        if (!initialized) {
            return false;
        }
        return notifyDao.saveNotify(contentEX);
    }

    /**
     * 保存接收到的消息
     *
     * @param message 接收到的消息
     * @return 保存成功返回true
     */
    public boolean saveMessage(MessageContent message) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        // Null is checked after the initialized gate, so a null message returns false either way
        // but is logged only while initialised.
        if (message == null) {
            LogDebug.w("IMClientDBCore", "content is null");
            return false;
        }
        return messageDao.insertMessage(message);
    }

    /**
     * 更新消息状态
     * @param msgId 消息id
     * @param status 消息状态
     */
    public boolean updateMessageStatus(String msgId, int status) {
        // Only statuses 0 to 3 reach the database; any other value returns false without calling
        // ensureDaos. ConnectManager writes 2 on a successful send and 0 on a failed one.
        if (status == 1
                || status == 2
                || status == 3
                || status == 0) {
            ensureDaos();
            if (!initialized) {
                return false;
            }
            return messageDao.updateStatus(msgId, status);
        } else
            return false;
    }
    
    /**
     * 获取指定用户id的最后一条消息
     *
     * @param contactId 用户id
     * @return 指定用户id的最后一条消息
     */
    public MessageContent getLastMessage(String contactId) {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return messageDao.queryMessage(contactId);
    }

    /**
     * 更新用户的最后一条已读seqid，只更新seqid
     *
     * @param contactId 用户id
     * @param seqId seqid
     * @return 保存成功返回true
     */
    public Boolean updateSeqId(String contactId, long seqId) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        return messageDao.updateSeqId(contactId, seqId);
    }

    /**
     * 释放引用
     */
    public void release() {
        // Clears the static instance as well as this object's DAOs, so getInstance returns null
        // afterwards. The static currentUid keeps its value.
        DatabaseHelper.close();
        instance = null;
        messageDao = null;
        seqDao = null;
        groupDao = null;
        notifyDao = null;
        initialized = false;
    }

    /**
     * 删除指定类型的消息
     *
     * @param msgId 消息id
     * @param type 消息类型
     * @return 删除成功返回true
     */
    public boolean deleteByType(String msgId, int type) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        // Type 1 deletes notifies, 2 requests and 3 replies with that msgId; other types delete
        // nothing and return false.
        switch (type) {
            case 1:
                return notifyDao.deleteNotifies(msgId);
            case 2:
                return notifyDao.deleteRequests(msgId);
            case 3:
                return notifyDao.deleteReplies(msgId);
        }
        return false;
    }

    /**
     * 获取当前用户id
     * @return 当前用户id
     */
    public String getUid() {
        // Returns the static currentUid, so any instance reports the uid last chosen by
        // createInstance.
        return currentUid;
    }

    /**
     * 删除联系人
     * @param contactId 联系人id
     * @return 删除成功返回true
     */
    public boolean deleteConversation(String contactId) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        return messageDao.deleteConversation(contactId);
    }

    /**
     * 获取所有用户
     * @return 所有用户
     */
    public List<Conversation> getConversations() {
        List<Conversation> contacts = null;
        // While uninitialised this is an empty list, which makes the method return null below.
        List<String> receivers = getContactIds();
        // The reserved "$SystemNotify$" id is removed before the size check. A store holding only
        // that id, or no ids, therefore returns null, and the group-notify conversation is not
        // added in that case.
        receivers.remove("$SystemNotify$");
        if (receivers.size() == 0) {
            LogDebug.d("IMClientDBCore", "contact was null");
            return null;
        }
        contacts = new ArrayList<Conversation>();
        Conversation contact = null;
        // Contacts whose last-message lookup returns null are skipped. The group-notify
        // conversation, if there is one, is appended after all contacts.
        for (String receiver : receivers) {
            contact = getConversation(receiver);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        contact = getSystemConversation();
        if (contact != null) {
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * 删除群
     * @param groupId 群id
     * @return 删除成功返回true
     */
    public boolean deleteGroup(String groupId) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        // Removes only the group's messages, through messageDao. The group record itself is
        // deleted by deleteGroupMember through groupDao.
        return messageDao.deleteGroupMessages(groupId);
    }

    /**
     * 获取所有用户id
     * @return 用户id
     */
    public List<String> getContactIds() {
        ensureDaos();
        List<String> contactIds = new ArrayList<String>();
        if (!initialized) {
            return contactIds;
        }
        return messageDao.queryContactIds();
    }

    /**
     * 删除该用户的消息记录
     * @param contactId 用户id
     * @return 删除成功返回true
     */
    public boolean deleteMessages(String contactId) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        return messageDao.deleteMessages(contactId);
    }

    /**
     * 获取用户对应的消息
     * @param contactId 用户id
     * @return ArrayList
     */
    public ArrayList<MessageContent> getMessages(String contactId) {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return messageDao.queryMessages(contactId);
    }

    /**
     * 清空数据库中的所有消息记录
     * @return 删除成功返回true
     */
    public boolean clearAll() {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        return messageDao.deleteAll();
    }

    /**
     * 获取群通知会话
     */
    public Conversation getSystemConversation() {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        Conversation contact = new Conversation();
        GroupMsgContent content = notifyDao.queryLatest();
        if (content == null) {
            return null;
        }
        contact.setLastMsg(content);
        contact.setLastSendTime(content.getSendTime());
        contact.setLastMsgID(content.getCMsgID());
        // Fixed title with type 2, the type that hasUnread maps to clearing notifies. Last
        // message, id and time all come from the newest notify.
        contact.setConversationTile("\u7fa4\u901a\u77e5");
        contact.setConversationType(2);
        List<GroupMsgContent> notifyMsgList = getNotifyMsgs();
        // The unread count is the size of queryUnread's result, and 0 when that result is null.
        contact.setNumOfNotReadMsg(notifyMsgList == null ? 0 : notifyMsgList.size());
        return contact;
    }

    /**
     * 获取用户所有未读消息
     * @param contactId 用户id
     * @return ArrayList
     */
    public ArrayList<MessageContent> getUnreadMessages(String contactId) {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return messageDao.queryUnreadMessages(contactId);
    }

    /**
     * 获取序列中seq id最大值
     * @return seq id
     */
    public long getSeqId(String key) {
        // Unlike most accessors this has no initialized check, so it still reads seqDao after
        // setInitialized(false).
        ensureDaos();
        return seqDao.getSeqId(key);
    }

    /**
     * 是否有群通知
     * @return 是否有群通知：true有群通知，false无群通知
     */
    public boolean hasGroupNotify() {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        return notifyDao.hasNotify();
    }

    /**
     * 获取群
     * @param groupId 群id
     * @return 群
     */
    public Group getGroup(String groupId) {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        // A null or empty group id returns null before any DAO call; getGroupName and
        // getGroupAvatar behave the same way.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return groupDao.getGroup(groupId);
    }

    /**
     * 获取所有群通知
     * @return List
     */
    public ArrayList<GroupMsgContent> getGroupNotifyMsgs() {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return notifyDao.queryAll();
    }

    /**
     * 获取群名称
     * @param groupId 群id
     * @return 群名称
     */
    public String getGroupName(String groupId) {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return groupDao.getGroupName(groupId);
    }

    /**
     * 获取所有通知消息
     * @return ArrayList 所有通知消息
     */
    public ArrayList<GroupMsgContent> getNotifyMsgs() {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return notifyDao.queryUnread();
    }

    /**
     * 获取用户序列中seq id最大值
     * @return seq id
     */
    public long getUserSeqId() {
        return getSeqId("user_seqid");
    }

    /**
     * 获取群头像
     * @param groupId 群id
     * @return 群头像URL
     */
    public String getGroupAvatar(String groupId) {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return groupDao.getGroupAvatar(groupId);
    }


    /**
     * 获取群通知 seq id 最大值
     *
     * @return group notify max seq id
     */
    public long getGroupNotifySeqId() {
        return getSeqId("group_notify_seqid");
    }

    /**
     * 删除群成员
     * @param groupId 群id
     * @return 删除成功返回true
     */
    public boolean deleteGroupMember(String groupId) {
        ensureDaos();
        if (!initialized) {
            return false;
        }
        // Deletes through groupDao.deleteGroup, whereas deleteGroup above deletes only the group's
        // messages.
        return groupDao.deleteGroup(groupId);
    }


    /**
     * 获取所有群
     * @return List 所有群
     */
    public List<Group> getAllGroups() {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return groupDao.getAllGroups();
    }

    /**
     * 获取加入的群
     * @return List 加入的群
     */
    public List<Group> getJoinedGroups() {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return groupDao.getJoinedGroups();
    }
    
    
    /**
     * 获取拥有的群
     * @return List 拥有的群
     */
    public List<Group> getOwnedGroups() {
        ensureDaos();
        if (!initialized) {
            return null;
        }
        return groupDao.getOwnedGroups();
    }
}
