/*
 * Carries a snapshot of one download's state between the download manager and its observers, and
 * can be written to and rebuilt from a Parcel. Instances are built blank, copied from another
 * info, copied from a DownloadTask, or read back from a Parcel. The getters and setters are plain
 * field access, and getPercent derives a whole-number percentage from the two byte counts.
 */
package com.iflytek.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.download.common.DownloadTask;

/**
 * 下载状态监听信息封装
 * 
 */

public class DownloadObserverInfo implements Parcelable {
    /**
     * 下载类型
     */
    private int type;

    /**
     * 下载资源显示名称
     */
    private String title;

    /**
     * 下载资源链接地址
     */
    private String url;

    /**
     * 下载文件存放路径
     */
    private String filePath;

    /**
     * 下载文件指定路径
     */
    private String specifiedPath;

    /**
     * 下载资源备注信息
     */
    private String desc;
    /**
     * 下载文件类型
     */
    private String mimeType;

    /**
     * 任务状态 准备下载、等待下载、暂停下载、下载中、下载成功、下载失败
     */
    private int status;

    /**
     * 下载资源文件大小
     */
    private long totleBytes;

    /**
     * 已下载资源文件大小
     */
    private long currentBytes;

    /**
     * 错误码,系统下载错误码
     */
    private int errorCode;

    /**
     * 时间戳
     */
    private long lastDownloadTime;

    /**
     * 该下载是否支持断点续传
     */
    private boolean range;

    /**
     * 下载任务是否可见
     */
    private boolean visibility;
    
    /**
     * Stored by reference: the copy constructor shares the source info's Bundle instance, and the
     * Bundle is parcelled with writeBundle.
     */
    private Bundle extra;
    
    /**
     * Flag word copied from the task's getNetType; it is written to the Parcel after extra and
     * before lastDownloadTime.
     */
    private int netType;

    /**
     * Starts status and errorCode at -1 rather than Java's default 0, so a blank info never reads
     * as status 0 or error code 0; DownloadHelperImpl treats any nonzero error code on an added
     * task as a failure.
     */
    public DownloadObserverInfo() {
        errorCode = -1;
        status = -1;
    }

    /**
     * Field-by-field copy in which the strings and the Bundle are shared with the source, not
     * duplicated; a null source throws NullPointerException.
     */
    public DownloadObserverInfo(DownloadObserverInfo info) {
        super();

        this.type = info.getType();
        this.title = info.getTitle();
        this.url = info.getUrl();
        this.filePath = info.getFilePath();
        this.specifiedPath = info.getSpecifiedPath();
        this.desc = info.getDesc();
        this.mimeType = info.getMimeType();
        this.status = info.getStatus();
        this.totleBytes = info.getTotleBytes();
        this.currentBytes = info.getCurrentBytes();
        this.errorCode = info.getErrorCode();
        this.range = info.isRange();
        this.visibility = info.isVisibility();
        this.extra = info.getExtra();
        this.lastDownloadTime = info.getLastDownloadTime(); 
        this.netType = info.getNetType();
    }

    /**
     * Same copy taken from a DownloadTask, whose getTotalBytes fills totleBytes; a null task
     * throws NullPointerException.
     */
    public DownloadObserverInfo(DownloadTask task) {
        super();

        this.type = task.getType();
        this.title = task.getTitle();
        this.url = task.getUrl();
        this.filePath = task.getFilePath();
        this.specifiedPath = task.getSpecifiedPath();
        this.desc = task.getDesc();
        this.mimeType = task.getMimeType();
        this.status = task.getStatus();
        this.totleBytes = task.getTotalBytes();
        this.currentBytes = task.getCurrentBytes();
        this.errorCode = task.getErrorCode();
        this.range = task.isRange();
        this.visibility = task.isVisibility();
        this.extra = task.getExtra();
        this.lastDownloadTime = task.getLastDownloadTime();
        this.netType = task.getNetType();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Bundle getExtra() {
        return extra;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }
    
    public String getMimeType() {
        return mimeType;
    }
    
    public int getNetType() {
        return netType;
    }

    public int getPercent() {
        // Example: 512 of 2048 bytes gives 512 * 1.0 / 2048 * 100 = 25; 1 of 3 gives 33.33,
        // truncated to 33. A zero total returns 0 instead of dividing, and the result is not
        // clamped, so currentBytes above totleBytes gives more than 100.
        return totleBytes == 0 ? 0 : (int) (currentBytes * 1.0 / totleBytes * 100);
    }

    public String getSpecifiedPath() {
        return specifiedPath;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public long getTotleBytes() {
        return totleBytes;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRange() {
        return range;
    }
    
    public boolean isVisibility() {
        return visibility;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setNetType(int type) {
        this.netType = type;
    }

    public void setRange(boolean range) {
        this.range = range;
    }
    
    public void setSpecifiedPath(String specifiedPath) {
        this.specifiedPath = specifiedPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotleBytes(long totleBytes) {
        this.totleBytes = totleBytes;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeString(specifiedPath);
        dest.writeString(desc);
        dest.writeString(mimeType);
        dest.writeInt(status);
        dest.writeLong(totleBytes);
        dest.writeLong(currentBytes);
        dest.writeInt(errorCode);
        dest.writeInt(range ? 1 : 0);
        dest.writeInt(visibility ? 1 : 0);
        dest.writeBundle(extra);
        dest.writeInt(netType);
        dest.writeLong(lastDownloadTime);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; a boolean is true only when its int is
     * 1.
     */
    public DownloadObserverInfo(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.filePath = in.readString();
        this.specifiedPath = in.readString();
        this.desc = in.readString();
        this.mimeType = in.readString();
        this.status = in.readInt();
        this.totleBytes = in.readLong();
        this.currentBytes = in.readLong();
        this.errorCode = in.readInt();
        this.range = in.readInt() == 1;
        this.visibility = in.readInt() == 1;
        this.extra = in.readBundle();
        this.netType = in.readInt();
        this.lastDownloadTime = in.readLong();
    }

    /**
     * Used by Android's Parcel machinery to rebuild single instances and arrays when this object
     * is read from a Parcel.
     */
    public static final Parcelable.Creator<DownloadObserverInfo> CREATOR = new Parcelable.Creator<DownloadObserverInfo>() {
        @Override
        public DownloadObserverInfo createFromParcel(Parcel in) {
            return new DownloadObserverInfo(in);
        }

        @Override
        public DownloadObserverInfo[] newArray(int size) {
            return new DownloadObserverInfo[size];
        }
    };
}
