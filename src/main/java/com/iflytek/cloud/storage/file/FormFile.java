/*
 * Holds one upload part's form name, file name, file path and optional speex bytes, and picks
 * which bytes to send. Anything other than an in-memory speex payload is read from filePath on
 * each request.
 */
package com.iflytek.cloud.storage.file;

import com.iflytek.util.file.AudioFiles;
import com.iflytek.util.file.FileUtil;

public class FormFile {
    private String name;
    private String fileName;
    private String filePath;
    private byte[] speexData;
    private String fmt;
    
    public byte[] getDefaultValue() {
        // Reads the file anew on every call; nothing is cached.
        return FileUtil.readBytes(this.filePath);
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    public String getFilePath() {
        return this.filePath;
    }
    
    public String getFmt() {
        return this.fmt;
    }
    
    public String getName() {
        return this.name;
    }
    
    public byte[] getSpeexData() {
        return this.speexData;
    }
    
    public byte[] getValue() {
        if (this.getFmt() == null) {
            return this.getDefaultValue();
        }
        final byte[] value = this.speexData;
        // Only fmt "spx" with non-null speexData returns the held bytes. A null fmt, another fmt,
        // or "spx" with no data all read the file at filePath.
        return this.getFmt().equals("spx") ? ((value == null) ? this.getDefaultValue() : value) : this.getDefaultValue();
    }
    
    public boolean isAudiofile() {
        return AudioFiles.isAudioFile(this.filePath);
    }
    
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
    
    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }
    
    public void setFmt(final String fmt) {
        this.fmt = fmt;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void setSpeexData(final byte[] speexData) {
        this.speexData = speexData;
    }
}
