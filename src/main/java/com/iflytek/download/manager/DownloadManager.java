/*
 * Runs downloads keyed by url. download records a DownloadTask, and start submits a Job that GETs
 * the url, streams the body into the save directory and reports running, throttled progress and a
 * final status. Three maps guarded by the instance lock hold the tasks, the live jobs and the
 * observers for each url; a url with a live job cannot start again. dispatch copies observers and
 * updates the notification under the lock, then calls observers outside it. stop and remove only
 * set flags on the job, and the download thread checks them between reads.
 */
package com.iflytek.download.manager;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.download.DownloadNotification;
import com.iflytek.download.DownloadObserverInfo;
import com.iflytek.download.DownloadTaskCallBack;
import com.iflytek.download.IDownloadNotification;
import com.iflytek.download.api.DownloadTaskObserver;
import com.iflytek.download.common.DownloadFlags;
import com.iflytek.download.common.DownloadStatus;
import com.iflytek.download.common.DownloadTask;
import com.iflytek.download.config.DownloadConstants;
import com.iflytek.notification.NotificationConfig;
import com.iflytek.thread.AsyncExecutor;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载引擎：每个url一个任务，在线程池上用HTTP GET下载到给定目录，
 * 状态与进度通知该url的监听者，并更新下载通知。
 * 状态：0 就绪，3 下载中，4 成功，5 已停止，6 失败（错误码见 DownloadConstants）。
 */
public class DownloadManager implements com.iflytek.download.api.DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final int ADDED = 1;
    private static final int REMOVED = 2;
    private static final int STATUS_CHANGED = 3;
    private static final int PROGRESS = 4;
    /** 进度回调的最小间隔 */
    private static final long PROGRESS_INTERVAL = 200;

    /**
     * Tasks stay here after their download ends so they can be queried, restarted or resumed; only
     * remove takes them out.
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();
    /**
     * A url is present only while its Job is queued or running.
     */
    private final Map<String, Job> jobs = new HashMap<String, Job>();
    /**
     * Observers are kept apart from tasks, so remove does not clear them; only removeObserver or
     * the one-shot cleanup in dispatch does.
     */
    private final Map<String, List<DownloadTaskObserver>> observers = new HashMap<String, List<DownloadTaskObserver>>();
    private final IDownloadNotification notification;

    public DownloadManager(Context context) {
        this(new DownloadNotification(context, new NotificationConfig()));
    }

    public DownloadManager(IDownloadNotification notification) {
        this.notification = notification;
    }

    /** 同一监听者对同一url只登记一次 */
    @Override
    public synchronized void addObserver(String url, DownloadTaskObserver observer) {
        List<DownloadTaskObserver> list = observers.get(url);
        if (list == null) {
            list = new ArrayList<DownloadTaskObserver>();
            observers.put(url, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    @Override
    public synchronized void removeObserver(String url) {
        observers.remove(url);
    }

    /** 同一url正在下载时不重复下载；已结束的任务重新下载 */
    @Override
    public void download(int type, String title, String desc, String url, String filePath, Bundle extra, int flags) {
        DownloadTask task;
        synchronized (this) {
            // A live job blocks a new download; otherwise a fresh task replaces any earlier task
            // for the url and discards its state.
            if (jobs.containsKey(url)) {
                return;
            }
            // Only the low 16 network bits are stored; high feature bits such as SILENT never
            // reach the task.
            task = new DownloadTask(type, title, desc, url, filePath, extra, flags & 0xffff);
            tasks.put(url, task);
        }
        // ADDED is sent before the job is submitted, so observers first see the task at status 0.
        dispatch(ADDED, task);
        start(task);
    }

    private void start(DownloadTask task) {
        // download, restart and resume all come through start, and the containsKey check under the
        // lock stops two callers from starting the same url at once.
        Job job = new Job(task);
        synchronized (this) {
            if (jobs.containsKey(task.getUrl())) {
                return;
            }
            jobs.put(task.getUrl(), job);
        }
        // A new run begins at byte 0 and rewrites the file.
        task.setErrorCode(0);
        task.setCurrentBytes(0);
        AsyncExecutor.execute(job, true);
    }

    @Override
    public synchronized void changeAllVisibility(boolean visibility) {
        for (DownloadTask task : tasks.values()) {
            task.setVisibility(visibility);
        }
    }

    @Override
    public synchronized void changeVisibility(String url, boolean visibility) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.setVisibility(visibility);
        }
    }

    @Override
    public synchronized List<DownloadObserverInfo> getAllDownloadInfos() {
        ArrayList<DownloadObserverInfo> infos = new ArrayList<DownloadObserverInfo>();
        for (DownloadTask task : tasks.values()) {
            infos.add(new DownloadObserverInfo(task));
        }
        return infos;
    }

    @Override
    public synchronized DownloadObserverInfo getDownloadInfo(String url) {
        DownloadTask task = tasks.get(url);
        return task == null ? null : new DownloadObserverInfo(task);
    }

    @Override
    public synchronized List<DownloadObserverInfo> getDownloadInfos(int type) {
        ArrayList<DownloadObserverInfo> infos = new ArrayList<DownloadObserverInfo>();
        for (DownloadTask task : tasks.values()) {
            if (task.getType() == type) {
                infos.add(new DownloadObserverInfo(task));
            }
        }
        return infos;
    }

    /** 停止并移除任务，未完成的文件被删除 */
    @Override
    public void remove(String url) {
        DownloadTask task;
        synchronized (this) {
            // Both maps are cleared under the lock and the job is flagged, so a running job stops
            // at its next read and reports no final status.
            task = tasks.remove(url);
            Job job = jobs.remove(url);
            if (job != null) {
                job.removed = true;
            }
        }
        if (task == null) {
            return;
        }
        // Only unfinished files are deleted, so completed downloads keep theirs; filePath stays
        // null until a 2xx response arrives.
        if (!DownloadStatus.isCompleted(task.getStatus()) && task.getFilePath() != null) {
            new File(task.getFilePath()).delete();
        }
        // For REMOVED, dispatch cancels the url's notification instead of updating it.
        dispatch(REMOVED, task);
    }

    @Override
    public void removeByType(int type) {
        // Loops over a list built beforehand, so removing entries from tasks does not disturb the
        // iteration.
        for (DownloadObserverInfo info : getDownloadInfos(type)) {
            remove(info.getUrl());
        }
    }

    @Override
    public void removeAll() {
        for (DownloadObserverInfo info : getAllDownloadInfos()) {
            remove(info.getUrl());
        }
    }

    /** 未在下载的任务从头重新下载 */
    @Override
    public void restart(String url) {
        DownloadTask task;
        synchronized (this) {
            task = tasks.get(url);
        }
        // This applies even to a completed task; start does nothing while a job for the url is
        // live.
        if (task != null) {
            start(task);
        }
    }

    @Override
    public void restartAll() {
        for (DownloadObserverInfo info : getAllDownloadInfos()) {
            restart(info.getUrl());
        }
    }

    /** 已停止或失败的任务重新下载（从头开始） */
    @Override
    public void resume(String url) {
        DownloadTask task;
        synchronized (this) {
            task = tasks.get(url);
        }
        if (task != null && (task.getStatus() == DownloadStatus.STOPPED || task.getStatus() == DownloadStatus.ERROR)) {
            start(task);
        }
    }

    @Override
    public void resumeAll() {
        for (DownloadObserverInfo info : getAllDownloadInfos()) {
            resume(info.getUrl());
        }
    }

    /** 下载线程发现停止标记后报告状态5 */
    @Override
    public synchronized void stop(String url) {
        // A flagged job keeps going until its next read check, and may still connect. Its final
        // status is then 5, with whatever error code it received.
        Job job = jobs.get(url);
        if (job != null) {
            job.stopped = true;
        }
    }

    @Override
    public synchronized void stopAll() {
        for (Job job : jobs.values()) {
            job.stopped = true;
        }
    }

    /**
     * The error code is written before the volatile status, so a reader that sees the new status
     * also sees its code.
     */
    private void setStatus(DownloadTask task, int status, int errorCode) {
        task.setErrorCode(errorCode);
        task.setStatus(status);
        task.setLastDownloadTime(System.currentTimeMillis());
        dispatch(STATUS_CHANGED, task);
    }

    /**
     * 每个监听者收到自己的任务快照。终态（4、5、6）送达后，
     * 一次性的 DownloadTaskCallBack 解除绑定，同一url的下次下载不再回调它。
     */
    private void dispatch(int event, DownloadTask task) {
        List<DownloadTaskObserver> targets;
        synchronized (this) {
            List<DownloadTaskObserver> list = observers.get(task.getUrl());
            // The copy lets observers run outside the lock and add or remove observers without
            // affecting this round.
            targets = list == null ? new ArrayList<DownloadTaskObserver>() : new ArrayList<DownloadTaskObserver>(list);
            int status = task.getStatus();
            // Statuses 4 to 6 are terminal. The copy was taken first, so one-shot callbacks still
            // get this final event before being unbound.
            if (list != null && event == STATUS_CHANGED && status >= DownloadStatus.SUCCESS && status <= DownloadStatus.ERROR) {
                // Walks backward so that removals do not shift the indexes still to be visited.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i) instanceof DownloadTaskCallBack) {
                        list.remove(i);
                    }
                }
            }
            // Progress events never touch the notification, and neither does any event for a task
            // whose network bits carry 0x08.
            if (notification != null && event != PROGRESS && !DownloadFlags.isNotificationDisabled(task.getNetType())) {
                if (event == REMOVED) {
                    notification.cancelNotification(task.getUrl());
                } else {
                    notification.updateNotification(task);
                }
            }
        }
        for (DownloadTaskObserver observer : targets) {
            DownloadObserverInfo info = new DownloadObserverInfo(task);
            switch (event) {
                case ADDED:
                    observer.onAdded(info);
                    break;
                case REMOVED:
                    observer.onRemoved(info);
                    break;
                case STATUS_CHANGED:
                    observer.onStatusChanged(info);
                    break;
                default:
                    observer.onProgress(info);
                    break;
            }
        }
    }

    /**
     * 文件名取url路径的最后一段（存储服务下为fid）
     */
    private static String fileName(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // For a path ending in /files/abc.apk with query x=1, the query is cut and the name is
        // abc.apk. A trailing slash gives download. Urls sharing a last segment write to the same
        // file in the same directory.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() == 0 ? "download" : name;
    }

    private class Job implements Runnable {
        final DownloadTask task;
        /**
         * Set by stop and stopAll; checked before each read and when the final status is chosen.
         */
        volatile boolean stopped;
        /**
         * Set by remove; it suppresses the final progress event and the final status.
         */
        volatile boolean removed;

        Job(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            int result = DownloadStatus.SUCCESS;
            int errorCode = 0;
            HttpURLConnection conn = null;
            // A job removed before the pool ran it exits without touching the task.
            if (removed) {
                return;
            }
            try {
                // Status 3 is reported before connecting, so observers see it even if the
                // connection then fails.
                setStatus(task, DownloadStatus.RUNNING, 0);
                conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                int code = conn.getResponseCode();
                // Any non-2xx code gives status 6 with the HTTP code as the error code; for
                // example, 404 gives error 404.
                if (code / 100 != 2) {
                    result = DownloadStatus.ERROR;
                    errorCode = code;
                } else {
                    task.setRange("bytes".equals(conn.getHeaderField("Accept-Ranges")));
                    task.setMimeType(conn.getContentType());
                    // getContentLength returns -1 when the length is unknown or beyond int range;
                    // save corrects a non-positive total afterwards.
                    task.setTotalBytes(conn.getContentLength());
                    result = save(conn.getInputStream());
                    // save returns 6 only when the file cannot be opened, which maps to
                    // ERROR_FILE; a write failure during the copy throws and becomes ERROR_NETWORK
                    // below.
                    errorCode = result == DownloadStatus.ERROR ? DownloadConstants.ERROR_FILE : 0;
                }
            } catch (IOException e) {
                Logging.w(TAG, "download failed: " + e);
                result = DownloadStatus.ERROR;
                errorCode = DownloadConstants.ERROR_NETWORK;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The entry is removed only if it is still this job, because remove may have dropped
            // it and a new download may have registered another job.
            synchronized (DownloadManager.this) {
                if (jobs.get(task.getUrl()) == this) {
                    jobs.remove(task.getUrl());
                }
            }
            // This runs after the job has left the map, so an observer receiving 4, 5 or 6 can
            // start the url again at once; a stop overrides the outcome.
            if (!removed) {
                setStatus(task, stopped ? DownloadStatus.STOPPED : result, errorCode);
            }
        }

        /**
         * 写入 保存目录/文件名；读网络失败抛出IOException，写文件失败返回6
         */
        private int save(InputStream in) throws IOException {
            File dir = new File(task.getSpecifiedPath());
            // The result of mkdirs is ignored; a directory that cannot be made surfaces as the
            // open failure below.
            dir.mkdirs();
            File file = new File(dir, fileName(task.getUrl()));
            // The path is set before writing so that remove can delete a partial file.
            task.setFilePath(file.getAbsolutePath());
            OutputStream out;
            try {
                // FileNotFoundException is an IOException, so it is caught here and returned as
                // status 6 instead of being thrown.
                out = new FileOutputStream(file);
            } catch (IOException e) {
                Logging.w(TAG, "cannot write " + file + ": " + e);
                return DownloadStatus.ERROR;
            }
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long lastReport = 0;
                int n;
                // The flags are checked only between reads, so a blocked read delays a stop or
                // remove by up to the 30 s read timeout.
                while (!stopped && !removed && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    task.setCurrentBytes(done);
                    long now = System.currentTimeMillis();
                    // Progress goes out at most once per 200 ms, and lastReport starts at 0, so
                    // the first chunk always reports. For example, 128 chunks of 8 KB that arrive
                    // within 150 ms send only the first report before the final one.
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        dispatch(PROGRESS, task);
                    }
                }
                // When no length was given, a 3000-byte body ends with a total of 3000.
                if (task.getTotalBytes() <= 0) {
                    task.setTotalBytes(done);
                }
                // The final progress event carries the exact count even when throttling skipped
                // the last chunk; a stopped job still sends it.
                if (!removed) {
                    dispatch(PROGRESS, task);
                }
            } finally {
                // Both streams are closed whether the copy finished, stopped early or threw.
                out.close();
                in.close();
            }
            // Returns 4 even after a stop mid-copy; run then reports 5 because the stopped flag is
            // set.
            return DownloadStatus.SUCCESS;
        }
    }
}
