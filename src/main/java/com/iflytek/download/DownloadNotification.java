/*
 * Tracks download tasks for notification bookkeeping: visible tasks with an active status are kept
 * in a map keyed by URL, and updates, cancels and type removals add or drop entries. After most
 * changes it counts the visible active, errored or finished tasks in that map and writes the count
 * to the debug log. Clearing everything also cancels each entry listed in the
 * NotificationHandler's map, and removing a type tells the handler before pruning matching tasks.
 */
package com.iflytek.download;

import android.content.Context;

import com.iflytek.download.common.DownloadFlags;
import com.iflytek.download.common.DownloadStatus;
import com.iflytek.download.common.DownloadTask;
import com.iflytek.notification.NotificationConfig;
import com.iflytek.notification.NotificationHandler;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DownloadNotification implements IDownloadNotification {
    private static final String TAG = DownloadNotification.class.getSimpleName();
    private Context context;
    private NotificationConfig config;
    private TreeMap<Integer, NotificationItem> notificationItems;
    /**
     * Keyed by task URL, which also serves as the notification id for cancelNotification and
     * removeNotificationId; only active tasks are put here, and a later put for the same URL
     * replaces the entry.
     */
    private TreeMap<String, DownloadTask> downloadTasks;
    private NotificationHandler notificationHandler;

    public DownloadNotification(Context context,NotificationConfig config) {
        this.context = context;
        this.config = config;
        this.notificationHandler = NotificationHandler.newInstance(context);
        notificationItems = new TreeMap<Integer, NotificationItem>();
        downloadTasks = new TreeMap<String, DownloadTask>();
    }

    /**
     * Removes through the values iterator, which writes through to the map; removing by key inside
     * this loop would break the iteration with a ConcurrentModificationException.
     */
    private void cancelByType(int type) {
        Collection<DownloadTask> tasks = downloadTasks.values();
        Iterator<DownloadTask> iterator = tasks.iterator();
        DownloadTask task;
        while (iterator.hasNext()) {
            task = iterator.next();

            if (shouldCancelForType(task, type)) {
                iterator.remove();
            }
        }
    }

    private boolean shouldCancelForType(DownloadTask task, int type) {
        // 1001 selects active tasks, 1002 errored ones and 1003 finished ones; any other type
        // removes nothing. Each test also needs a non-null, visible task.
        if (type == 1001
                && isActive(task)) {
            return true;
        } else if (type == 1002
                && isError(task)) {
            return true;
        } else if (type == 1003
                && isFinished(task)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isError(DownloadTask task) {
        return task != null && task.isVisibility()
                && task.getStatus() == DownloadStatus.ERROR;
    }

    private boolean isActive(DownloadTask task) {
        // Status READY, 1 or RUNNING counts as active; an invisible task is never active, whatever
        // its status.
        if (task != null && task.isVisibility()) {
            int status = task.getStatus();
            return (status == DownloadStatus.READY
                    || status == 1 || status == DownloadStatus.RUNNING);
        } else {
            return false;
        }
    }

    private boolean isFinished(DownloadTask task) {
        return task != null && task.isVisibility()
                && task.getStatus() == DownloadStatus.SUCCESS;
    }

    @Override
    public void cancelAllNotification() {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "cancelAllNotification");
        }
        // Entries are copied out of the handler's map first, so the cancel loop walks a local copy
        // rather than the map the handler owns. The local task map is emptied afterwards whatever
        // was cancelled.
        TreeMap<String, Integer> notificationsMap = new TreeMap<String, Integer>();
        TreeMap<String, Integer>  activeNotificationMap = notificationHandler.getNotificationsMap();
        if(activeNotificationMap != null && !activeNotificationMap.isEmpty()){
            for(Map.Entry<String, Integer> entry : activeNotificationMap.entrySet()){
                notificationsMap.put(entry.getKey(), entry.getValue());
            }
        }
        if (!notificationsMap.isEmpty()) {
            for(Map.Entry<String, Integer> entry : notificationsMap.entrySet()){
                notificationHandler.cancelNotificationFormMap(entry.getKey(), entry.getValue());
            }
        }
        downloadTasks.clear();
    }

    @Override
    public void cancelNotification(String notificationId) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "cancelNotification id = " + notificationId);
        }
        // The task is fetched before removal so its category decides which count is logged; an
        // unknown id gives null, which matches no category and logs nothing. The count is taken
        // after the removal.
        if(downloadTasks != null){
            DownloadTask task = downloadTasks.get(notificationId);
            downloadTasks.remove(notificationId);
            if(isActive(task)){
                logActiveCount();
            }else if(isError(task)){
                logErrorCount();
            }else if(isFinished(task)){
                logFinishedCount();
            }
        }
        
    }
    
    public void removeNotificationId(String id) {
        downloadTasks.remove(id);
    }

    public void removeNotificationType(int type) {
        // The handler is told first, then tasks matching the type are pruned from the map through
        // shouldCancelForType.
        notificationHandler.removeNotificationId(TAG,type);
        cancelByType(type);
    }
    
    /**
     * Builds the list only to log its size; nothing is returned or kept. The error and finished
     * variants below work the same way.
     */
    private void logActiveCount() {
        Iterator<DownloadTask> iterator = downloadTasks.values().iterator();
        DownloadTask task = null;
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        while (iterator.hasNext()) {
            task = iterator.next();
            if (isActive(task)) {
                list.add(task);
            }
        }
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "active download size : " + list.size());
        }
    }

    private void logErrorCount() {
        Iterator<DownloadTask> iterator = downloadTasks.values().iterator();
        DownloadTask task = null;
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        while (iterator.hasNext()) {
            task = iterator.next();
            if (isError(task)) {
                list.add(task);
            }
        }
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "error download size : " + list.size());
        }
    }
    
    private void logFinishedCount() {
        Iterator<DownloadTask> iterator = downloadTasks.values().iterator();
        DownloadTask task = null;
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        while (iterator.hasNext()) {
            task = iterator.next();
            if (isFinished(task)) {
                list.add(task);
            }
        }
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "finished download size : " + list.size());
        }
    }
    
    @Override
    public void updateFinishInstallNotification(DownloadTask task) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "updateFinishInstallNotification");
        }
        // Type 3 tasks are just dropped from the map; others pass through updateNotification,
        // which stores them only if still active, and are removed right after, so in both branches
        // the URL ends up absent from the map.
        if (task.getType() == 3) {
            cancelNotification(task.getUrl());
        } else {
            updateNotification(task);
            removeNotificationId(task.getUrl());
        }
    }
    
    @Override
    public void updateNotification(DownloadTask task) {

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "updateNotification");
        }
        // Only active tasks are stored; a finished or errored task is only logged, and any entry
        // stored earlier under its URL stays in the map.
        if (isActive(task)) {
            downloadTasks.put(task.getUrl(), task);
            logErrorCount();
            logActiveCount();
        }else if(isFinished(task)) {
            logActiveCount();
            
        }else if(isError(task)){
            logActiveCount();
            logErrorCount();
        }
    }

    @Override
    public void updateNotification(Collection<DownloadTask> tasks) {
        // Null or empty input returns at once. Otherwise, skipping nulls and tasks whose net type
        // disables notifications, active tasks are stored, other visible ones are deferred to the
        // single-task update after the active count is logged, and invisible ones are removed
        // through cancelNotification.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        Iterator<DownloadTask> iterator = tasks.iterator();
        DownloadTask task = null;
        while (iterator.hasNext()) {
            task = iterator.next();
            if(task == null || DownloadFlags.isNotificationDisabled(task.getNetType())){
                continue;
            }           
            if (isActive(task)) {
                downloadTasks.put(task.getUrl(), task);
            }else if(task.isVisibility()){
                list.add(task);
            }else{
                cancelNotification(task.getUrl());
            }
        }
        
        logActiveCount();
        
        iterator = list.iterator();
        while (iterator.hasNext()){
            task = iterator.next();
            updateNotification(task);
        }
    }
    
    static class NotificationItem {
        long totalBytes = 0;
        long currentBytes = 0;
        int status = 0;
        String[] contentTexts = new String[2];
        String tickerText = null;
    }
}
