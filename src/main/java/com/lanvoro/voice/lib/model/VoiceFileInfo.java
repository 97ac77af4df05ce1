/*
 * Describes one voice file: its local path, remote URL, text, id, length, duration, MD5, gender
 * code and an extra string. An instance can be made with the public constructor and filled through
 * setters, or built through create(), chained Builder setters and builder(). The Builder covers
 * only the path, length, URL, text, extra string and gender, so the id, duration and MD5 have to
 * be set afterwards through the instance setters.
 */
package com.lanvoro.voice.lib.model;

public class VoiceFileInfo {
    /**
     * The empty-string defaults for path, URL, text and extra string apply only to the no-argument
     * constructor; the Builder route overwrites them with null whenever the matching builder
     * setter was not called.
     */
    private String filePath = "";
    private String url = "";
    private String text = "";
    private String fileId;
    private long fileLen;
    private long duration;
    private String fileMd5;
    private int gender;
    private String ext1 = "";

    public VoiceFileInfo() {
    }

    /**
     * Copies only six builder fields; fileId, duration and fileMd5 keep their defaults of null, 0
     * and null.
     */
    private VoiceFileInfo(Builder builder) {
        filePath = builder.filePath;
        fileLen = builder.fileLen;
        url = builder.url;
        text = builder.text;
        ext1 = builder.ext1;
        gender = builder.gender;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private String filePath;
        private long fileLen;
        private String url;
        private String text;
        private String ext1;
        private int gender;

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several objects.
         */
        public VoiceFileInfo builder() {
            return new VoiceFileInfo(this);
        }

        public Builder setExt1(String ext1) {
            this.ext1 = ext1;
            return this;
        }

        public Builder setFileLen(long fileLen) {
            this.fileLen = fileLen;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }

    public long getDuration() {
        return duration;
    }

    public String getExt1() {
        return ext1;
    }

    public String getFileId() {
        return fileId;
    }

    public long getFileLen() {
        return fileLen;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getGender() {
        return gender;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileLen(long fileLen) {
        this.fileLen = fileLen;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
