/*
 * Persists chat messages in the current user's message table, keyed by cmsg_id and grouped by
 * contact_id, the conversation key. The full JSON goes into content, while seq id, send time,
 * state and read flags live in their own columns so they can be updated in place. Reads rebuild
 * each object from the JSON and then overlay those columns. Lists are ordered by send_time, with
 * rowid breaking ties, and me() supplies the current uid for direction and read checks.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.StringUtil;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.TipMsg;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 消息表：会话id为群id（群聊），或对方id（单聊）
 */
public class MessageDao {
    /**
     * Page size used by queryMessagesFrom.
     */
    private static final int PAGE = 20;

    public MessageDao(Context context) {
    }

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getDb();
    }

    private static String me() {
        return DatabaseHelper.getInstance().getUid();
    }

    /**
     * 按cMsgID插入或更新
     */
    public boolean insertMessage(MessageContent m) {
        ContentValues v = new ContentValues();
        // A message is filed under the receiver when recv_type is 1 or the current user sent it,
        // otherwise under the sender. For example, a message received from u2 and one sent to u2
        // both get contact_id u2.
        boolean outgoing = m.getRecvType() == 1 || StringUtil.equals(m.getSender(), me());
        v.put("contact_id", outgoing ? m.getReceiver() : m.getSender());
        v.put("sender", m.getSender());
        v.put("receiver", m.getReceiver());
        v.put("recv_type", m.getRecvType());
        // kind selects the class rebuilt on read: 1 for TipMsg, and 0 for everything else, which
        // query rebuilds as CommonMsgContent.
        v.put("kind", m instanceof TipMsg ? 1 : 0);
        v.put("seq_id", m.getSeqID());
        v.put("send_time", m.getSendTime());
        v.put("state", m.getState());
        v.put("has_read", m.getHasRead());
        v.put("peer_read", m.getPeerRead());
        v.put("content", m.local2String());
        // Updates first and inserts only when no row has this cmsg_id, so a re-saved message
        // overwrites its row in place.
        if (db().update("message", v, "cmsg_id=?", new String[]{m.getCMsgID()}) > 0) {
            return true;
        }
        // cmsg_id is added only for the insert; the update never changes the key.
        v.put("cmsg_id", m.getCMsgID());
        return db().insert("message", null, v) != -1;
    }

    private ArrayList<MessageContent> query(String where, String order, String limit, String... args) {
        ArrayList<MessageContent> list = new ArrayList<>();
        Cursor c = db().query("message", new String[]{"kind", "content", "seq_id", "send_time",
                "state", "has_read", "peer_read"}, where, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                JSONObject obj = new JSONObject(c.getString(1));
                // Column values overwrite whatever the JSON held, because the update methods below
                // change only these columns and never content.
                MessageContent m = c.getInt(0) == 1 ? new TipMsg(obj) : new CommonMsgContent(obj);
                m.setSeqID(c.getLong(2));
                m.setSendTime(c.getLong(3));
                m.setState(c.getInt(4));
                m.setHasRead(c.getInt(5));
                m.setPeerRead(c.getInt(6));
                list.add(m);
            }
        } catch (JSONException e) {
            LogDebug.e("MessageDao", "bad stored message", e);
        } finally {
            c.close();
        }
        return list;
    }

    public MessageContent queryLastMessage(String contactId) {
        // Newest by send time, rowid breaking ties, limit 1.
        List<MessageContent> list = query("contact_id=?", "send_time DESC, rowid DESC", "1", contactId);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Same result as queryLastMessage.
     */
    public MessageContent queryMessage(String contactId) {
        return queryLastMessage(contactId);
    }

    public ArrayList<MessageContent> queryMessages(String contactId) {
        return query("contact_id=?", "send_time, rowid", null, contactId);
    }

    public ArrayList<MessageContent> queryUnreadMessages(String contactId) {
        // Unread means has_read is 0 and the message was not sent by the current user, so the
        // user's own messages never count.
        return query("contact_id=? AND has_read=0 AND sender<>?", "send_time, rowid", null,
                contactId, me());
    }

    /**
     * 分页：lastMsg为null时取最新一页；direction 0 取lastMsg之前（更早）的一页，其他值取之后的一页。按时间升序返回
     */
    public ArrayList<MessageContent> queryMessagesFrom(String contactId, int direction,
            MessageContent lastMsg) {
        // With an anchor and a non-zero direction, returns up to PAGE messages with a send time
        // strictly later than the anchor's, already in ascending order. Rows with exactly the
        // anchor's send time are not included.
        if (lastMsg != null && direction != 0) {
            return query("contact_id=? AND send_time>?", "send_time, rowid", String.valueOf(PAGE),
                    contactId, String.valueOf(lastMsg.getSendTime()));
        }
        // Earlier pages are fetched newest-first so LIMIT keeps the PAGE rows closest to the
        // anchor, then reversed into ascending order. For example, with 50 messages and no anchor,
        // messages 31 to 50 come back in order 31 to 50.
        ArrayList<MessageContent> page = lastMsg == null
                ? query("contact_id=?", "send_time DESC, rowid DESC", String.valueOf(PAGE), contactId)
                : query("contact_id=? AND send_time<?", "send_time DESC, rowid DESC",
                        String.valueOf(PAGE), contactId, String.valueOf(lastMsg.getSendTime()));
        Collections.reverse(page);
        return page;
    }

    private boolean update(ContentValues v, String where, String... args) {
        return db().update("message", v, where, args) > 0;
    }

    /**
     * Builds a one-column update such as has_read=1.
     */
    private static ContentValues values(String key, int value) {
        ContentValues v = new ContentValues();
        v.put(key, value);
        return v;
    }

    /**
     * 自己已读到seq
     */
    public boolean updateReadSeqId(String contactId, long seq) {
        // Marks every message in the conversation up to seq as read, including the user's own sent
        // messages.
        return update(values("has_read", 1), "contact_id=? AND seq_id<=?", contactId,
                String.valueOf(seq));
    }

    /**
     * 对方已读到seq：自己发出的消息标记为对方已读
     */
    public boolean updateSeqId(String contactId, long seq) {
        // Only rows the current user sent get peer_read 1.
        return update(values("peer_read", 1), "contact_id=? AND sender=? AND seq_id<=?", contactId,
                me(), String.valueOf(seq));
    }

    public boolean updateStatus(String cMsgID, int status) {
        return update(values("state", status), "cmsg_id=?", cMsgID);
    }

    /**
     * Applies a server ack. The server's seq id and send time replace the local ones along with
     * the state, so the message's place in time-ordered lists follows the server time.
     */
    public boolean updateAck(String cMsgID, long seqID, long sendTime, int status) {
        ContentValues v = values("state", status);
        v.put("seq_id", seqID);
        v.put("send_time", sendTime);
        return update(v, "cmsg_id=?", cMsgID);
    }

    public boolean deleteConversation(String contactId) {
        return db().delete("message", "contact_id=?", new String[]{contactId}) > 0;
    }

    public boolean deleteMessages(String contactId) {
        // Same effect as deleteConversation.
        return deleteConversation(contactId);
    }

    public boolean deleteGroupMessages(String gid) {
        // Removes only rows with recv_type 1 under this id.
        return db().delete("message", "contact_id=? AND recv_type=1", new String[]{gid}) > 0;
    }

    /**
     * Returns true even when the table was already empty.
     */
    public boolean deleteAll() {
        db().delete("message", null, null);
        return true;
    }

    public List<String> queryContactIds() {
        List<String> ids = new ArrayList<>();
        // One entry per conversation, in no specified order.
        Cursor c = db().rawQuery("SELECT DISTINCT contact_id FROM message", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}
