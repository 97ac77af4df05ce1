/*
 * Opens one SQLite database per user and keeps it as a process-wide singleton that the DAO classes
 * reach through getInstance. init closes any previous user's database before opening the next one.
 * The constructor creates the message, seq, grp and notify tables only if they are absent, so
 * reopening an existing file keeps its data.
 */
package com.iflytek.cloud.im.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 每个用户一个SQLite数据库
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;
    private final String uid;
    private final SQLiteDatabase db;

    private DatabaseHelper(Context context, String uid) throws UnsupportedEncodingException {
        this.uid = uid;
        // The uid is URL-encoded so any characters form a valid file name; for example, uid a/b
        // becomes im_a%2Fb.db.
        db = context.openOrCreateDatabase("im_" + URLEncoder.encode(uid, "UTF-8") + ".db",
                Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS message (cmsg_id TEXT PRIMARY KEY, contact_id TEXT,"
                + " sender TEXT, receiver TEXT, recv_type INTEGER, kind INTEGER, seq_id INTEGER,"
                + " send_time INTEGER, state INTEGER, has_read INTEGER, peer_read INTEGER, content TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS seq (skey TEXT PRIMARY KEY, seq_id INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS grp (gid TEXT PRIMARY KEY, name TEXT, avatar TEXT,"
                + " owner TEXT, content TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notify (cmsg_id TEXT PRIMARY KEY, gid TEXT,"
                + " g_msg_type INTEGER, handle_status INTEGER, seq_id INTEGER, send_time INTEGER,"
                + " has_read INTEGER, content TEXT)");
    }

    /**
     * A null uid is stored as an empty string. UTF-8 is a charset every Java platform must
     * support, so the wrapped exception is not expected.
     */
    public static synchronized void init(Context context, String uid) {
        // Closing first means switching users never leaves two connections open.
        close();
        try {
            instance = new DatabaseHelper(context, uid == null ? "" : uid);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * init之前或close之后为null
     */
    public static DatabaseHelper getInstance() {
        return instance;
    }

    public static synchronized void close() {
        // Repeated calls do nothing once instance is null.
        if (instance != null) {
            instance.db.close();
            instance = null;
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * 数据库所属的当前用户
     */
    public String getUid() {
        return uid;
    }
}
