package com.iflytek.notification;

/**
 * 通知配置（下载通知目前不读取任何配置项）
 */
public class NotificationConfig {
}
