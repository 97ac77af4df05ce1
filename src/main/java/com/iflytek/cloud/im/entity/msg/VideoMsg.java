/*
 * Models a video attachment. On top of AttachmentMsg's file fields it keeps duration, frame size
 * and a thumbnail's file id, name, size, md5 and format, read from short JSON keys such as dur, w,
 * h and thumbFid. The constructor fills blank names from file ids, and processExtend writes the
 * same keys back into the extension object it is given.
 */
package com.iflytek.cloud.im.entity.msg;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频消息
 * 
 */
public class VideoMsg extends AttachmentMsg {

	// 视频时长
	private int duration;
	// 视频截图的文件id
	private String thumbnailFid;
	// 视频截图的文件名
	private String thumbnailName;
	// 视频截图的文件大小
	private String thumbnailSize;
	// 视频截图的md5值
	private String thumbnailMd5;
	// 视频截图的格式
	private String thumbnailFmt;
	// 视频的宽度
	private int width;
	// 视频的高度
	private int height;

	public VideoMsg(JSONObject obj) throws JSONException {
		super(obj);
		duration = obj.optInt("dur");
		width = obj.optInt("w");
		height = obj.optInt("h");
		thumbnailName = obj.optString("thumbName");
		thumbnailFmt = obj.optString("thumbFmt");
		thumbnailFid = obj.optString("thumbFid");
		thumbnailMd5 = obj.optString("thumbMd5");
		thumbnailSize = obj.optString("thumbSize");
		// TextUtils.isEmpty catches both null and "", so a missing or empty thumbName falls back
		// to the thumbnail's file id. For example, thumbName absent and thumbFid "f1" gives the
		// name "f1".
		if (TextUtils.isEmpty(thumbnailName)) {
			thumbnailName = thumbnailFid;
		}
		// Runs after super(obj), so it tests the name the base constructor left and replaces a
		// blank one with the file id.
		if (TextUtils.isEmpty(getName())) {
			setName(getFid());
		}
	}

	public int getDuration() {
		return duration;
	}

	public int getHeight() {
		return height;
	}

	public String getThumbnailFid() {
		return thumbnailFid;
	}

	public String getThumbnailFmt() {
		return thumbnailFmt;
	}

	public String getThumbnailMd5() {
		return thumbnailMd5;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	public String getThumbnailSize() {
		return thumbnailSize;
	}

	public int getWidth() {
		return width;
	}

	@Override
	protected void processExtend(JSONObject exObj) throws JSONException {
		exObj.put("dur", getDuration());
		exObj.put("w", getWidth());
		exObj.put("h", getHeight());
		exObj.put("name", getName());
		exObj.put("thumbName", getThumbnailName());
		exObj.put("thumbFid", getThumbnailFid());
		exObj.put("thumbMd5", getThumbnailMd5());
		exObj.put("thumbSize", getThumbnailSize());
		exObj.put("thumbFmt", getThumbnailFmt());
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void setFid(String fid) {
		super.setFid(fid);
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setThumbnailFid(String thumbFid) {
		this.thumbnailFid = thumbFid;
	}

	public void setThumbnailFmt(String thumbFmt) {
		this.thumbnailFmt = thumbFmt;
	}

	public void setThumbnailMd5(String thumbMd5) {
		this.thumbnailMd5 = thumbMd5;
	}

	public void setThumbnailName(String thumbName) {
		this.thumbnailName = thumbName;
	}

	public void setThumbnailSize(String thumbSize) {
		this.thumbnailSize = thumbSize;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
