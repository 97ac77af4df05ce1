/*
 * Keeps group notifications in the notify table, one row per cmsg_id. saveNotify stores the
 * message JSON plus its type, handling status, seq, time and read flag as columns. query turns
 * each row back into a GroupMsgContent through ParseMsg, using the stored type, and then overlays
 * the handle_status and has_read columns. The three public delete methods all map onto the same
 * delete by id.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.utils.ParseMsg;

import java.util.ArrayList;

/**
 * 群通知表（"群通知"会话）
 */
public class NotifyDao {

    public NotifyDao(Context context) {
    }

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getDb();
    }

    public boolean saveNotify(GroupMsgContent g) {
        ContentValues v = new ContentValues();
        v.put("cmsg_id", g.getCMsgID());
        v.put("gid", g.getGid());
        v.put("g_msg_type", g.getgMsgType());
        v.put("handle_status", g.getHandleStatus());
        v.put("seq_id", g.getSeqID());
        v.put("send_time", g.getSendTime());
        v.put("has_read", g.getHasRead());
        v.put("content", g.local2String());
        // CONFLICT_REPLACE lets a later save with the same cmsg_id overwrite the row, for example
        // after its handle status changes.
        return db().insertWithOnConflict("notify", null, v, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private ArrayList<GroupMsgContent> query(String where, String order, String limit) {
        ArrayList<GroupMsgContent> list = new ArrayList<>();
        Cursor c = db().query("notify", new String[]{"content", "g_msg_type", "handle_status",
                "has_read"}, where, null, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                // Rows for which ParseMsg returns null are skipped, and the scan continues.
                GroupMsgContent g = ParseMsg.parse2GroupMsgContent(c.getString(0), c.getInt(1));
                if (g != null) {
                    g.setHandleStatus(c.getInt(2));
                    g.setHasRead(c.getInt(3));
                    list.add(g);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public GroupMsgContent queryLatest() {
        // Newest notification by send time, rowid breaking ties.
        ArrayList<GroupMsgContent> list = query(null, "send_time DESC, rowid DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<GroupMsgContent> queryAll() {
        return query(null, "send_time, rowid", null);
    }

    public ArrayList<GroupMsgContent> queryUnread() {
        // Unread rows only, oldest first.
        return query("has_read=0", "send_time, rowid", null);
    }

    public boolean hasNotify() {
        // True only when the newest row exists and parses.
        return queryLatest() != null;
    }

    public boolean clearNotifies() {
        // Returns true even when nothing was deleted.
        db().delete("notify", null, null);
        return true;
    }

    private boolean delete(String cMsgID) {
        return db().delete("notify", "cmsg_id=?", new String[]{cMsgID}) > 0;
    }

    /**
     * deleteNotifies, deleteRequests and deleteReplies each remove the one row with the given
     * cmsg_id.
     */
    public boolean deleteNotifies(String cMsgID) {
        return delete(cMsgID);
    }

    public boolean deleteRequests(String cMsgID) {
        return delete(cMsgID);
    }

    public boolean deleteReplies(String cMsgID) {
        return delete(cMsgID);
    }
}
