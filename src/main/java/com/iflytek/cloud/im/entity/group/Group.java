/*
 * Parses a group from JSON and serializes it back under the same keys. gid is required, so a
 * missing gid throws JSONException. name, avatar and owner default to "", and absent member or
 * manager arrays become empty lists. The fields are final, but getMembers and getManagers return
 * the stored lists themselves.
 */
package com.iflytek.cloud.im.entity.group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组：gid、名称、头像、群主、成员、管理员
 */
public class Group {
    private final String gid;
    private final String name;
    private final String avatar;
    private final String owner;
    private final List<String> members;
    private final List<String> managers;

    public Group(JSONObject obj) throws JSONException {
        gid = obj.getString("gid");
        name = obj.optString("name");
        avatar = obj.optString("avatar");
        owner = obj.optString("owner");
        members = list(obj.optJSONArray("members"));
        managers = list(obj.optJSONArray("managers"));
    }

    private static List<String> list(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array yields an empty list
        // instead of a NullPointerException.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return members;
    }

    public List<String> getManagers() {
        return managers;
    }

    /**
     * JSON，与构造方法读取的键相同
     */
    @Override
    public String toString() {
        try {
            // Writes the same keys the constructor reads, so passing this text back to the
            // constructor gives the same field values, with "" wherever a field was absent.
            return new JSONObject().put("gid", gid).put("name", name).put("avatar", avatar)
                    .put("owner", owner).put("members", new JSONArray(members))
                    .put("managers", new JSONArray(managers)).toString();
        } catch (JSONException e) {
            // Returns null rather than partial JSON if building the object fails.
            return null;
        }
    }
}
