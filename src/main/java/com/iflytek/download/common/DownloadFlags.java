/*
 * Bit tests over a download flags word, each testing one mask.
 */
package com.iflytek.download.common;

/**
 * 下载标记：高16位为功能标记，低16位为网络类型标记。
 * 0x10000 需确认、0x20000 显示安装提示（DownloadHelperImpl 直接判断）；0x20/0x40 网络类型。
 */
public class DownloadFlags {
    /** 静默下载，不显示界面 */
    public static final int SILENT = 0x40000;
    /** 隐藏界面时移除任务 */
    public static final int PERSISTENT = 0x100000;
    /** 界面可隐藏，隐藏后任务转为可见（通知栏） */
    public static final int CHANGE_VISIBLE = 0x200000;
    /** 网络标记中的不通知位 */
    public static final int NOTIFICATION_DISABLED = 0x08;

    public static boolean isPersistent(int flags) {
        return (flags & PERSISTENT) != 0;
    }

    public static boolean isChangeVisibleMode(int flags) {
        return (flags & CHANGE_VISIBLE) != 0;
    }

    public static boolean isSilentMode(int flags) {
        return (flags & SILENT) != 0;
    }

    /**
     * Takes the network bits, not the full flags. DownloadManager stores flags & 0xffff, so 0x08
     * survives there while high bits such as SILENT are dropped.
     */
    public static boolean isNotificationDisabled(int netType) {
        return (netType & NOTIFICATION_DISABLED) != 0;
    }
}
