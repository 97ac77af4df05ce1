/*
 * Routes each pushed message into the per-user database through DatabaseManager. save(PushPacket)
 * parses the envelope and picks a path. Service type 2 is a group notification: it is stored and
 * its seq recorded. Service type 1 switches on cmd for chat messages, acks, read notices and tips.
 * Anything else is logged and dropped. An ack also clears its send bookkeeping in ImSession: the
 * timeout, the pending entry and the callback.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;

import com.iflytek.cloud.im.core.entity.packet.PushPacket;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.StringUtil;
import com.iflytek.cloud.im.entity.msg.ACKMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.OtherSideReadedNotifyMsg;
import com.iflytek.cloud.im.entity.msg.TipMsg;
import com.iflytek.cloud.im.listener.SendMessageCallback;
import com.iflytek.cloud.im.utils.ParseMsg;

import org.json.JSONException;

/**
 * 保存收到的推送：聊天消息、ACK（完成发送回调）、对方已读通知、提示、群通知
 */
public class ContentStore {
    private static ContentStore instance;

    private ContentStore(Context context) {
    }

    public static void init(Context context) {
        // The first init wins; later calls keep the existing instance.
        if (instance == null) {
            instance = new ContentStore(context);
        }
    }

    public static ContentStore getInstance() {
        return instance;
    }

    public void save(PushPacket packet) {
        DatabaseManager db = DatabaseManager.getInstance();
        // With no user database open, the push is discarded.
        if (db == null) {
            LogDebug.w("ContentStore", "no user database, push dropped");
            return;
        }
        try {
            ImMessage msg = ParseMsg.parse2MsgFromJson(packet.getBody());
            String content = msg.getContent();
            if (msg.getServiceType() == 2) {
                // parseGroupContent already saves the notification, so only its seq is recorded
                // here. It is passed with true, where the chat paths below pass false.
                db.saveSeqId(parseGroupContent(content, msg.getCmd()), true);
                return;
            }
            // Service types other than 1 map to 0 and fall through to default.
            switch (msg.getServiceType() == 1 ? msg.getCmd() : 0) {
                case 1:
                    CommonMsgContent m = ParseMsg.parse2CommonContent(content);
                    // A message whose sender is the current user is stored as read with state 2; a
                    // message from anyone else is stored with state 3.
                    if (StringUtil.equals(m.getSender(), ImSession.getUserId())) {
                        m.setHasRead(1);
                        m.setState(2);
                    } else {
                        m.setState(3);
                    }
                    // The message is saved before its seq is recorded.
                    db.saveMessage(m);
                    db.saveSeqId(m, false);
                    break;
                case 2:
                    ACKMsg ack = ParseMsg.parse2Ack(content);
                    // A null parse result is ignored.
                    if (ack != null) {
                        onAck(db, ack);
                    }
                    break;
                case 4:
                    OtherSideReadedNotifyMsg read = ParseMsg.parse2OtherSideReadedNotifyMsg(content);
                    db.updateSeqId(read.getSender(), read.getUpdateSeqID());
                    db.saveSeqId(read, false);
                    break;
                case 5:
                    TipMsg tip = ParseMsg.parse2TipMsg(content);
                    // Tips get the same state 3 as received chat messages.
                    tip.setState(3);
                    db.saveMessage(tip);
                    db.saveSeqId(tip, false);
                    break;
                default:
                    // cmd 3 and any other unlisted cmd end up here.
                    LogDebug.d("ContentStore", "push ignored: " + packet);
            }
        } catch (JSONException e) {
            // A parse error drops the whole push with a log entry.
            LogDebug.e("ContentStore", "bad push: " + packet, e);
        }
    }

    /**
     * 服务器确认：更新消息，取消超时，移出待发送列表，回调发送成功
     */
    private void onAck(DatabaseManager db, ACKMsg ack) {
        String id = ack.getCMsgID();
        // Stores the ack, cancels its timeout and drops it from the pending list before the
        // callback fires, so the callback sees the message already updated.
        db.saveAckMsg(ack);
        ImSession.timeoutManager.remove(ack);
        for (ImMessage pending : ImSession.pendingMessages) {
            try {
                // Each pending entry's content is parsed to compare client message ids; an entry
                // whose content fails to parse is removed as well.
                if (id.equals(ParseMsg.parse2CommonContent(pending.getContent()).getCMsgID())) {
                    ImSession.pendingMessages.remove(pending);
                }
            } catch (JSONException e) {
                ImSession.pendingMessages.remove(pending);
            }
        }
        // remove makes the callback one-shot, so a duplicate ack finds nothing to call.
        SendMessageCallback<String> callback = ImSession.sendCallbacks.remove(id);
        if (callback != null) {
            callback.onSuccess(id);
        }
    }

    /**
     * 保存同步到的消息（已在数据库中的再次保存）
     */
    public void save(MessageContent content) {
        DatabaseManager db = DatabaseManager.getInstance();
        if (db == null) {
            return;
        }
        // Group notifications go to the notify store; everything else goes to the message table.
        if (content instanceof GroupMsgContent) {
            db.saveGroupNotifyMsg((GroupMsgContent) content);
        } else {
            db.saveMessage(content);
        }
    }

    /**
     * 解析并保存群通知
     */
    public GroupMsgContent parseGroupContent(String json, int cmd) {
        GroupMsgContent content = ParseMsg.parse2GroupMsgContent(json, cmd);
        // There is no null check on DatabaseManager here, so callers must know a user database is
        // open; save(PushPacket) checks this before calling.
        DatabaseManager.getInstance().saveGroupNotifyMsg(content);
        return content;
    }
}
