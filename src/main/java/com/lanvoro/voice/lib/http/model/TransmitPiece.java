package com.lanvoro.voice.lib.http.model;

/**
 * 上传的一片数据：total 为片序号（从 0 开始），isEnd = 1 为最后一片，isDiscern = 1 要求识别
 */
public class TransmitPiece {
    private final String fileId;
    private final byte[] piece;
    private final int total;
    private final int isEnd;
    private final int isDiscern;

    public TransmitPiece(String fileId, byte[] piece, int total, int isEnd, int isDiscern) {
        this.fileId = fileId;
        this.piece = piece;
        this.total = total;
        this.isEnd = isEnd;
        this.isDiscern = isDiscern;
    }

    public String getFileId() {
        return fileId;
    }

    public byte[] getPiece() {
        return piece;
    }

    public int getTotal() {
        return total;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public int getIsDiscern() {
        return isDiscern;
    }
}
