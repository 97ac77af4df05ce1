/*
 * Immutable description of one upload piece: the file id, its bytes, its index, and end and
 * recognition flags stored as ints.
 */
package com.lanvoro.voice.lib.http.model;

/**
 * 上传的一片数据：index 为片序号（从 0 开始），isEnd = 1 为最后一片，isDiscern = 1 要求识别
 */
public class TransmitPiece {
    private final String fileId;
    private final byte[] piece;
    private final int index;
    private final int isEnd;
    private final int isDiscern;

    public TransmitPiece(String fileId, byte[] piece, int index, int isEnd, int isDiscern) {
        this.fileId = fileId;
        this.piece = piece;
        this.index = index;
        this.isEnd = isEnd;
        this.isDiscern = isDiscern;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Returns the stored array itself, so changes made through it show in the piece.
     */
    public byte[] getPiece() {
        return piece;
    }

    public int getIndex() {
        return index;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public int getIsDiscern() {
        return isDiscern;
    }
}
