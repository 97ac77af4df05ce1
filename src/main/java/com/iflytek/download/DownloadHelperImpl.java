/*
 * Drives one download request: it records the request, may ask the user to confirm through a
 * dialog, hands the job to a DownloadManager and mirrors the task's progress and status on a
 * DownloadDisplay. Manager callbacks reach it through an observer that posts them to a main-looper
 * Handler, and each handler path acts only when the event's URL matches the current Request. The
 * upper 16 bits of the caller's flags stay in the flags field and drive the confirmation, silent,
 * persistent, visibility and install-tip checks; the lower 16 bits travel with the request to the
 * manager. setDownloadDisplay must come before download for any display work, since the handler
 * and observer registration depend on a display.
 */
package com.iflytek.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.base.R;
import com.iflytek.download.common.DownloadFlags;
import com.iflytek.download.common.DownloadStatus;
import com.iflytek.download.api.DownloadDisplay;
import com.iflytek.download.api.DownloadHelper;
import com.iflytek.download.api.DownloadManager;
import com.iflytek.download.api.DownloadTaskObserver;
import com.iflytek.util.dialog.DialogUtil;
import com.iflytek.util.log.Logging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadHelperImpl implements DownloadHelper {

    public interface OnDownloadBindListener {
        void onBindFinished(int result);
    }

    /**
     * Parameters of the one download this helper tracks: initRequest replaces it on every start,
     * onCancel drops it, and its url is what isCurrentRequest compares events against. Its flags
     * hold only the lower 16 bits of the caller's flags.
     */
    class Request {
        int type;
        String title;
        String desc;
        String url;
        String filePath;
        Bundle extra;
        int flags;
    }

    /**
     * Delivers observer callbacks on the main thread, where the dialog and display calls are made;
     * it holds the helper only weakly, so a message still queued after the helper is collected is
     * dropped instead of keeping the helper alive.
     */
    private static class DisplayHandler extends Handler {
        private WeakReference<DownloadHelperImpl> implRef;

        public DisplayHandler(DownloadHelperImpl impl) {
            super(Looper.getMainLooper());
            this.implRef = new WeakReference<DownloadHelperImpl>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            if (implRef.get() == null) {
                return;
            }

            DownloadHelperImpl impl = implRef.get();
            // ADDED goes to handleOnFailed, which reacts only when the added task already carries
            // a nonzero error code.
            switch (msg.what) {
                case ADDED:
                    impl.handleOnFailed((DownloadObserverInfo) msg.obj);
                    break;
                case STATUS_CHANGED:
                    impl.handleStatusChanged((DownloadObserverInfo) msg.obj);
                    break;
                case PROGRESS:
                    impl.handleOnProgress((DownloadObserverInfo) msg.obj);
                    break;
            }
        }
    }

    private static final int ADDED = 1;
    private static final int STATUS_CHANGED = 3;
    private static final int PROGRESS = 4;

    private DownloadManager downloadManager;
    private DownloadDisplay downloadDisplay;
    private Context context;

    private Request request;
    /**
     * True when bit 0x10000 of the caller's flags was set; onConfirm clears it so the second pass
     * through startDownload starts the download instead of asking again.
     */
    private boolean needConfirm;
    /**
     * Set only by onHide and never reset here; together with bit 0x20000 it enables the install
     * tip, and once set it makes hideDownload return at once.
     */
    private boolean hidden;
    /**
     * Upper 16 bits of the flags given to download, read by the DownloadFlags checks below; onHide
     * clears bits 0xf00000 from it.
     */
    private int flags;
    /**
     * Created only when a non-null display is set; while it is null every observer callback is
     * dropped.
     */
    private DisplayHandler displayHandler;

    public DownloadHelperImpl(Context context, DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
        this.context = context;
    }

    /**
     * Runs before setDownloadDisplay swaps displays, so whatever the outgoing display shows is
     * dismissed first.
     */
    private void dismissDialog() {
        if (downloadDisplay != null) {
            downloadDisplay.dismiss();
        }
    }

    /**
     * The positive button calls onConfirm; the negative button and a back-cancel do nothing, so
     * dismissing the dialog leaves the request stored but not started. Without a display nothing
     * is shown and the download waits until onConfirm is called some other way.
     */
    private void showConfirmDialog(int type, String title, String desc) {
        if (downloadDisplay == null) {
            return;
        }
        String confirm = context.getString(R.string.button_text_confirm_download);
        String cancel = context.getString(R.string.button_text_cancel);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    onConfirm();
                }
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };

        Dialog dialog = DialogUtil.createDialog(context, title, desc, listener, confirm,
                cancelListener, cancel, onCancelListener);

        downloadDisplay.showDialog(dialog);
    }

    /**
     * Without a manager it returns before changing any state. Example: downloadFlags 0x10000 sets
     * needConfirm, while 0x20000 leaves it false; networkFlags is stored in the Request rather
     * than in the flags field.
     */
    private void startDownloadWithFlags(int type, String title, String desc, String url,
            String filePath, String specifiedPath, Bundle extra, int downloadFlags, int networkFlags) {

        if (downloadManager == null) {
            if (Logging.isDebugLogging()) {
                Logging.d("DownloadHelper", "download start but mDownloadManager == null");
            }
            return;
        }

        flags = downloadFlags;
        needConfirm = (downloadFlags & 0x10000) == 0x10000;

        initRequest(title, url, desc, filePath, type, specifiedPath, extra, networkFlags);
        startDownload();
    }

    private void registerObserver(String url, DownloadTaskObserver observer) {
        if (downloadManager != null) {
            downloadManager.addObserver(url, observer);
        }
    }

    /**
     * Always allocates a fresh Request, so events for the previous request's URL stop matching
     * isCurrentRequest once this runs.
     */
    private void initRequest(String title, String url, String desc, String filePath, int type,
            String specifiedPath, Bundle extra, int flags) {
        request = new Request();
        request.title = title;
        request.url = url;
        request.desc = desc;
        request.filePath = filePath;
        Logging.d("DownloadHelper", "initRequest ,mFilePath is: " + filePath);
        request.type = type;
        request.extra = extra;
        request.flags = flags;
    }

    /**
     * Matching is by URL equality only; it returns false after onCancel drops the request or after
     * handleOnFailed nulls its url.
     */
    private boolean isCurrentRequest(DownloadObserverInfo info) {
        if (info == null || request == null || request.url == null) {
            return false;
        }

        if (!request.url.equals(info.getUrl())) {
            return false;
        }

        return true;
    }

    /**
     * Reached from startDownloadWithFlags and again from onConfirm. Each pass registers the
     * observer when a display exists, then either shows the confirm dialog or shows the start tip
     * (unless silent) and asks the manager to download using the Request's fields.
     */
    private void startDownload() {
        if (request == null) {
            if (Logging.isDebugLogging()) {
                Logging.d("DownloadHelper", "startDownload but request == null");
            }
        }

        // Without a display the observer is not registered, so no status or progress for this URL
        // reaches this helper.
        if (downloadDisplay != null) {
            registerObserver(request.url, observer);
        }

        if (needConfirm) {
            showConfirmDialog(request.type, request.title, request.desc);
        } else {
            if (downloadDisplay != null && !isSilentMode()) {
                // 显示开始提示
                downloadDisplay.showDownload(request.type, request.title, isChangeVisibleMode());
            }
            if (downloadManager != null) {
                downloadManager.download(request.type, request.title, request.desc, request.url,
                        request.filePath, request.extra, request.flags);
            }
        }
    }

    private boolean isPersistent() {
        return DownloadFlags.isPersistent(flags);
    }

    private boolean isChangeVisibleMode() {
        return DownloadFlags.isChangeVisibleMode(flags);
    }

    private boolean isSilentMode() {
        return DownloadFlags.isSilentMode(flags);
    }

    /**
     * A nonzero error code shows the error tip and nulls request.url, so every later event for
     * that task fails isCurrentRequest. An info built with the no-argument constructor carries
     * errorCode -1 and so counts as failed here.
     */
    private void handleOnFailed(DownloadObserverInfo info) {
        if (!isCurrentRequest(info)) {
            return;
        }

        if (info.getErrorCode() != 0) {
            handleOnError(info);
            request.url = null;
        }
    }

    private void handleOnProgress(DownloadObserverInfo info) {
        if (!isCurrentRequest(info)) {
            return;
        }

        handleOnRunning(info);
    }

    private void handleStatusChanged(DownloadObserverInfo info) {
        if (!isCurrentRequest(info)) {
            // 弹框必须是request弹出来的， 所以必须应该与request的请求相吻合
            return;
        }

        // Status codes other than these four are ignored.
        switch (info.getStatus()) {
            case DownloadStatus.SUCCESS:
                handleOnFinished(info);
                break;
            case DownloadStatus.ERROR:
                handleOnError(info);
                break;
            case DownloadStatus.INSTALL_START:
                handleOnInstallStart(info);
                break;
            case DownloadStatus.INSTALL_FINISHED:
                handleOnInstallFinished();
                break;
        }
    }

    private void handleOnFinished(DownloadObserverInfo info) {
        if (Logging.isDebugLogging()) {
            Logging.d("DownloadHelper", "handleOnFinished " + info.getType());
        }

        // Dismissal here is not gated on silent mode, unlike the error and progress paths.
        if (downloadDisplay != null) {
            // 销毁通知
            downloadDisplay.dismiss();
        }
    }

    private void handleOnError(DownloadObserverInfo info) {
        if (Logging.isDebugLogging()) {
            Logging.d("DownloadHelper", "handleOnError " + info.getType());
        }

        // 显示错误提示
        if (downloadDisplay != null && !isSilentMode()) {
            downloadDisplay.showErrorTipInfo(info);
        }
    }

    private void handleOnInstallStart(DownloadObserverInfo info) {
        if (Logging.isDebugLogging()) {
            Logging.d("DownloadHelper", "handleOnInstallStart " + info.getType());
        }

        // 显示安装提示
        if (downloadDisplay != null && isInstallVisible()) {
            downloadDisplay.showInstall(info.getTitle());
        }
    }

    private boolean isInstallVisible() {
        // Both must hold: onHide has run and bit 0x20000 is set. Example: flags 0x120000 become
        // 0x020000 when onHide clears 0xf00000, and the install tip still shows.
        return hidden && ((flags & 0x20000) == 0x20000);
    }

    private void handleOnInstallFinished() {
        if (Logging.isDebugLogging()) {
            Logging.d("DownloadHelper", "handleOnInstallFinished ");
        }

        // Uses the same condition as the install tip, so a display that never showed that tip is
        // left alone.
        if (downloadDisplay != null && isInstallVisible()) {
            downloadDisplay.dismiss();
        }

    }

    private void handleOnRunning(DownloadObserverInfo info) {
        if (Logging.isDebugLogging()) {
            Logging.d("DownloadHelper", "handleOnRunning " + info.getType());
        }

        // 显示进度
        if (downloadDisplay != null && !isSilentMode()) {
            downloadDisplay.setProgress(info.getType(), info.getTitle(), isChangeVisibleMode(),
                    info.getCurrentBytes(), info.getTotleBytes());
        }
    }

    @Override
    public void bindObserver(String url, DownloadTaskCallBack callback) {
        // Registers an outside callback's observer straight with the manager; unlike the internal
        // observer this does not depend on a display being set.
        registerObserver(url, callback.getObserver());
    }

    public void changeAllVisibility(boolean visibility) {
        if (downloadManager != null) {
            downloadManager.changeAllVisibility(visibility);
        }
    }

    public void changeVisibility(String url, boolean visibility) {
        if (downloadManager != null) {
            downloadManager.changeVisibility(url, visibility);
        }
    }

    public void destory() {

    }

    @Override
    public void download(int type, String title, String desc, String url, String filePath, int flags) {
        // Adds 0x40 when neither 0x60 bit is set, then forwards filePath in the specifiedPath
        // position with no extra Bundle; the other overload repeats the same default, which is
        // then already satisfied.
        int networkFlags = flags;
        if ((networkFlags & 0x60) == 0) {
            networkFlags |= 0x40;
        }

        download(type, title, desc, url, filePath, null, networkFlags);
    }

    /**
     * @param flags          下载标记: 后16位为下载网络类型, 前16位为一些特殊功能
     */
    public void download(int type, String title, String desc, String url, String specifiedPath,
            Bundle extra, int flags) {
        // Example: flags 0x10001 has no 0x60 bit and becomes 0x10041; the upper half 0x10000
        // becomes the download flags, so confirmation is required, and 0x41 the network flags.
        // specifiedPath is passed on as the file path, with null for the specified path.
        int networkFlags = flags;
        if ((networkFlags & 0x60) == 0) {
            networkFlags |= 0x40;
        }

        startDownloadWithFlags(type, title, desc, url, specifiedPath, null, extra, networkFlags
                & ~0xffff, networkFlags & 0xffff);
    }

    public void finish() {
        // Only dismisses what the display shows; the request, observer and display reference stay,
        // so later events can show it again.
        dismissDisplay();
    }

    public ArrayList<DownloadObserverInfo> getAllDownloadInfos() {
        if (downloadManager != null) {
            return (ArrayList<DownloadObserverInfo>)downloadManager.getAllDownloadInfos();
        } else {
            return null;
        }
    }

    public DownloadObserverInfo getDownloadInfo(String url) {
        if (downloadManager != null) {
            return downloadManager.getDownloadInfo(url);
        } else {
            return null;
        }
    }

    public ArrayList<DownloadObserverInfo> getDownloadInfo(int type) {
        if (downloadManager != null) {
            return (ArrayList<DownloadObserverInfo>)downloadManager.getDownloadInfos(type);
        } else {
            return null;
        }
    }

    /**
     * Detaches the display: a persistent request's task is removed unless it is stopped, errored
     * or reported completed, while a non-persistent one in change-visible mode is made visible.
     * The display is then dismissed and nulled, so later callbacks still run but show nothing. It
     * does nothing after onHide, in silent mode or without a request.
     */
    public void hideDownload() {
        if (Logging.isDebugLogging()) {
            Logging.i("DownloadHelper", "hideDownload");
        }

        if (hidden) {
            return;
        }

        if (downloadDisplay != null && !isSilentMode() && request != null) {
            if (isPersistent()) {
                DownloadObserverInfo info = downloadManager.getDownloadInfo(request.url);
                if (info != null) {
                    switch (info.getStatus()) {
                        case DownloadStatus.ERROR:
                        case DownloadStatus.STOPPED:
                            break;
                        default:
                            if (!DownloadStatus.isCompleted(info.getStatus())) {
                                remove(request.url);
                            }
                            break;
                    }
                }
            } else {
                if (isChangeVisibleMode()) {
                    changeVisibility(request.url, true);
                }
            }

            downloadDisplay.dismiss();
            this.downloadDisplay = null;
        }
    }

    @Override
    public void onCancel() {
        // Removing the task and dropping the request means any event still queued for that URL no
        // longer matches.
        if (downloadManager != null && request != null) {
            downloadManager.remove(request.url);
        }
        request = null;
    }

    /**
     * 需要用户确认下载之后 用户点击确认
     */
    public void onConfirm() {
        // Clearing needConfirm before re-entering startDownload is what lets that second pass
        // start the download; with no request it does nothing.
        if (request == null) {
            return;
        }

        needConfirm = false;
        startDownload();
    }

    @Override
    public void onHide() {
        if (request == null) {
            return;
        }

        // Unlike hideDownload, this keeps the display and does not check task status, so a
        // persistent request's task is removed outright.
        if (isPersistent()) {
            remove(request.url);
        } else {
            if (isChangeVisibleMode()) {
                changeVisibility(request.url, true);
            }
        }
        hidden = true;

        // Clearing bits 0xf00000 changes what the DownloadFlags checks read from here on; bit
        // 0x20000 survives, so the install tip can still show.
        flags &= ~0xf00000;
    }

    public void remove(int type) {
        if (downloadManager != null) {
            downloadManager.removeByType(type);
        }
    }

    public void remove(String url) {
        if (downloadManager != null) {
            downloadManager.remove(url);
        }
    }

    public void removeAll() {
        if (downloadManager != null) {
            downloadManager.removeAll();
        }
    }

    /**
     * 重试下载
     */
    public void restart(String url) {
        if (downloadManager != null) {
            downloadManager.restart(url);
        }
    }

    public void restartAll() {
        if (downloadManager != null) {
            downloadManager.restartAll();
        }
    }

    /**
     * 继续暂停的下载
     */
    public void resume(String url) {
        if (downloadManager != null) {
            downloadManager.resume(url);
        }
    }

    public void resumeAll() {
        if (downloadManager != null) {
            downloadManager.resumeAll();
        }
    }

    public void setDownloadDisplay(DownloadDisplay downloadDisplay) {
        // A new handler is built for each non-null display; passing null keeps the previous
        // handler, so callbacks still post but the handler paths skip display work because
        // downloadDisplay is null.
        this.dismissDialog();
        this.downloadDisplay = downloadDisplay;
        if (this.downloadDisplay != null) {
            this.displayHandler = new DisplayHandler(this);
        }
    }

    public void stop(String url) {
        if (downloadManager != null) {
            downloadManager.stop(url);
        }
    }

    public void stopAll() {
        if (downloadManager != null) {
            downloadManager.stopAll();
        }
    }

    @Override
    public void unBindObserver(String url) {
        if (downloadManager != null) {
            downloadManager.removeObserver(url);
        }
    }

    private void dismissDisplay() {
        if (downloadDisplay != null) {
            downloadDisplay.dismiss();
        }
    }

    /**
     * Forwards each manager callback, with its info unchanged, to the main-thread handler;
     * callbacks that arrive before any display is set are dropped because displayHandler is still
     * null.
     */
    private DownloadTaskObserver observer = new DownloadTaskObserver() {

        @Override
        public void onAdded(DownloadObserverInfo info) {
            if (displayHandler != null) {
                displayHandler.sendMessage(displayHandler.obtainMessage(ADDED, info));
            }
        }

        @Override
        public void onProgress(DownloadObserverInfo info) {
            if (displayHandler != null) {
                displayHandler.sendMessage(displayHandler.obtainMessage(PROGRESS, info));
            }
        }

        @Override
        public void onRemoved(DownloadObserverInfo info) {
            if (displayHandler != null) {
                displayHandler.sendMessage(displayHandler.obtainMessage(2, info));
            }
        }

        @Override
        public void onStatusChanged(DownloadObserverInfo info) {
            if (Logging.isDebugLogging()) {
                Logging.d("DownloadHelper", "onStatusChanged: " + info.getStatus());
            }

            if (displayHandler != null) {
                displayHandler.sendMessage(displayHandler.obtainMessage(STATUS_CHANGED, info));
            }
        }

    };
}
