/*
 * Records the highest seq id received for each sequence key in the seq table. saveSeqId reads the
 * current value and writes only a larger one.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 各序列（user_seqid、group_notify_seqid、max_seq_id、群id）已收到的最大seq id
 */
public class SeqDao {

    public SeqDao(Context context) {
    }

    /**
     * 只保存更大的值
     */
    public synchronized void saveSeqId(long seq, String key) {
        // Both methods lock this instance, so concurrent calls on it cannot interleave the read
        // and the write. For example, with 12 stored, saving 10 does nothing and saving 15 stores
        // 15. A null key is ignored.
        if (key == null || seq <= getSeqId(key)) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("skey", key);
        v.put("seq_id", seq);
        DatabaseHelper.getInstance().getDb().insertWithOnConflict("seq", null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return 没有记录时为0
     */
    public synchronized long getSeqId(String key) {
        Cursor c = DatabaseHelper.getInstance().getDb().rawQuery(
                "SELECT seq_id FROM seq WHERE skey=?", new String[]{key});
        try {
            // A missing key reads as 0, so any positive seq is saved the first time.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
