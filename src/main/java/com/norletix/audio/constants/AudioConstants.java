/*
 * Magic headers that begin AMR-NB and AMR-WB files, stored as default-charset bytes.
 */
package com.norletix.audio.constants;

/**
 * 音频常量
 */
public class AudioConstants {

    /**
     * AMR 文件头（RFC 4867）
     */
    public static final byte[] AMR_HEAD = "#!AMR\n".getBytes();

    public static final byte[] AMR_HEAD_WB = "#!AMR-WB\n".getBytes();
}
