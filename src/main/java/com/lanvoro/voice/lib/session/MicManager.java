/*
 * Keeps on-mic users in a concurrent map keyed by user id, so lookups, adds and removes may come
 * from different threads. init empties it, and getMicUserList hands out a snapshot list.
 */
package com.lanvoro.voice.lib.session;

import com.lanvoro.voice.lib.model.MicInfo;
import com.lanvoro.voice.lib.model.msg.MicQueryListRes;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 麦上用户（按用户id），收到其实时语音时加入
 */
class MicManager {

    private final Map<String, MicInfo> micInfos = new ConcurrentHashMap<>();

    void init() {
        micInfos.clear();
    }

    MicInfo getMicInfo(String userId) {
        return micInfos.get(userId);
    }

    void addMicInfo(MicInfo micInfo) {
        // Replaces any entry with the same user id; a null id throws, as ConcurrentHashMap allows
        // no null keys.
        micInfos.put(micInfo.getUserId(), micInfo);
    }

    void removeMicInfo(String userId) {
        micInfos.remove(userId);
    }

    MicQueryListRes getMicUserList() {
        MicQueryListRes res = new MicQueryListRes();
        res.setMicInfoList(new ArrayList<>(micInfos.values()));
        return res;
    }
}
