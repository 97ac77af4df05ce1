/*
 * Mutable holder pairing an integer id with a string, read and written through plain getters and
 * setters; the no-argument constructor leaves the id at 0 and the string null.
 */
package com.lanvoro.voice.lib.model;

public class Info {
    private int id;
    private String idInfo;

    public Info() {
    }

    public Info(int id, String idInfo) {
        this.id = id;
        this.idInfo = idInfo;
    }

    public int getId() {
        return id;
    }

    public String getIdInfo() {
        return idInfo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdInfo(String idInfo) {
        this.idInfo = idInfo;
    }
}
