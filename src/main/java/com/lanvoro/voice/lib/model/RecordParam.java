/*
 * Carries the settings for one recording request: file path, mode, file id, an extra string, a
 * gender recognition flag and a language code. Callers get a Builder from create(), chain its
 * setters and call builder() to copy the values into a new instance. After that, the path, id,
 * extra string and mode can still be changed through the instance setters, while the flag and the
 * language keep their built values.
 */
package com.lanvoro.voice.lib.model;

public class RecordParam {
    private String filePath;
    /**
     * The default of 1 only lasts through the private no-argument constructor; instances made by
     * the Builder take the Builder's mode instead.
     */
    private int mode = 1;
    private String fileId;
    private String ext1;
    private boolean genderRecognitionFlag = false;
    private int language = 0;

    private RecordParam() {
    }

    /**
     * Copies every builder field at build time, so later calls on the same builder do not change
     * an instance that was already built.
     */
    private RecordParam(Builder builder) {
        this.filePath = builder.filePath;
        this.mode = builder.mode;
        this.fileId = builder.fileId;
        this.ext1 = builder.ext1;
        this.genderRecognitionFlag = builder.genderRecognitionFlag;
        this.language = builder.language;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private String filePath;
        /**
         * Unlike the outer field, this starts at 0, so calling builder() without setMode yields an
         * instance whose mode is 0, not 1.
         */
        private int mode;
        private String fileId;
        private String ext1;
        private boolean genderRecognitionFlag = false;
        private int language = 0;

        /**
         * Can be called more than once; each call returns a separate instance holding the
         * builder's current values.
         */
        public RecordParam builder() {
            return new RecordParam(this);
        }

        public Builder setExt1(String ext1) {
            this.ext1 = ext1;
            return this;
        }

        public Builder setFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setGenderRecognitionFlag(boolean genderRecognitionFlag) {
            this.genderRecognitionFlag = genderRecognitionFlag;
            return this;
        }

        public Builder setLanguage(int language) {
            this.language = language;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

    }

    public String getExt1() {
        return ext1;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getLanguage() {
        return language;
    }

    public int getMode() {
        return mode;
    }

    public boolean isGenderRecognitionFlag() {
        return genderRecognitionFlag;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
