/*
 * Cancels notifications recorded in a process-wide sorted map from string keys to notification
 * ids. Instances differ only in their NotificationManager; all of them share the one map. Both the
 * single-key removal and the prefix removal lock the map before changing it.
 */
package com.iflytek.notification;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 取消通知。通知记在进程内共用的表中，
 * 键为 "标签_类别_id"（类别如 1001 下载中、1002 失败、1003 完成），值为通知id。
 */
public class NotificationHandler {
    private static final TreeMap<String, Integer> notifications = new TreeMap<String, Integer>();
    private final NotificationManager notificationManager;

    private NotificationHandler(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHandler newInstance(Context context) {
        return new NotificationHandler(context);
    }

    /** 返回已发出通知的表（调用者复制后再遍历） */
    public TreeMap<String, Integer> getNotificationsMap() {
        // Returns the shared map itself, not a copy; a caller that iterates it holds no lock
        // unless it takes one on the map.
        return notifications;
    }

    public void cancelNotificationFormMap(String key, int id) {
        synchronized (notifications) {
            notifications.remove(key);
        }
        // Cancels by the given id even when key was not in the map.
        notificationManager.cancel(id);
    }

    /** 取消某标签下某类别的全部通知 */
    public void removeNotificationId(String tag, int type) {
        // The trailing underscore matters: tag "dl" and type 1002 give "dl_1002_", which matches
        // "dl_1002_7" but not "dl_10021_7".
        String prefix = tag + "_" + type + "_";
        synchronized (notifications) {
            Iterator<Map.Entry<String, Integer>> iterator = notifications.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                if (entry.getKey().startsWith(prefix)) {
                    notificationManager.cancel(entry.getValue());
                    // Removal goes through the iterator, since removing from the map directly
                    // during iteration would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }
}
