/*
 * Stores groups in the current user's grp table, one row per gid. The full group JSON goes into
 * content, while name, avatar and owner are copied into columns for lookup. Reads rebuild Group
 * objects from that JSON in rowid order. The owner column splits owned groups from joined ones by
 * comparing it with the uid of the open database.
 */
package com.iflytek.cloud.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.entity.group.Group;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组表：群主为当前用户的为"拥有的群"，其余为"加入的群"
 */
public class GroupDao {

    public GroupDao(Context context) {
    }

    /**
     * Resolved on every call, so it always uses the database from the latest DatabaseHelper.init.
     * Calling before init throws NullPointerException.
     */
    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getDb();
    }

    public boolean saveGroup(Group group) {
        ContentValues v = new ContentValues();
        v.put("gid", group.getGid());
        v.put("name", group.getName());
        v.put("avatar", group.getAvatar());
        v.put("owner", group.getOwner());
        v.put("content", group.toString());
        // CONFLICT_REPLACE overwrites an existing row with the same gid, so saving again updates
        // the group. insertWithOnConflict returns -1 on failure.
        return db().insertWithOnConflict("grp", null, v, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private List<Group> query(String where, String... args) {
        List<Group> list = new ArrayList<>();
        Cursor c = db().query("grp", new String[]{"content"}, where, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                list.add(new Group(new JSONObject(c.getString(0))));
            }
        } catch (JSONException e) {
            LogDebug.e("GroupDao", "bad stored group", e);
        } finally {
            c.close();
        }
        return list;
    }

    public Group getGroup(String gid) {
        // gid is the primary key, so at most one row matches.
        List<Group> list = query("gid=?", gid);
        return list.isEmpty() ? null : list.get(0);
    }

    public String getGroupName(String gid) {
        Group group = getGroup(gid);
        return group == null ? null : group.getName();
    }

    public String getGroupAvatar(String gid) {
        Group group = getGroup(gid);
        return group == null ? null : group.getAvatar();
    }

    public boolean deleteGroup(String gid) {
        return db().delete("grp", "gid=?", new String[]{gid}) > 0;
    }

    public List<Group> getAllGroups() {
        return query(null);
    }

    public List<Group> getJoinedGroups() {
        // An SQL comparison against a NULL owner is never true, so a row with no owner appears in
        // neither this list nor getOwnedGroups.
        return query("owner<>?", DatabaseHelper.getInstance().getUid());
    }

    public List<Group> getOwnedGroups() {
        return query("owner=?", DatabaseHelper.getInstance().getUid());
    }
}
