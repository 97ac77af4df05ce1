/*
 * Keeps the most recent error in a lazily created shared instance; set overwrites code, message
 * and body together.
 */
package com.lanvoro.voice.lib.core;

/**
 * Holds the last error code, error message and body.
 */
public class ErrorInfo {
    private static ErrorInfo instance;
    private String errorMessage = "";
    private int errorCode;
    private String payload = "";

    public static ErrorInfo getInstance() {
        if (instance == null) {
            instance = new ErrorInfo();
        }
        return instance;
    }

    public void set(int error, String message, String body) {
        errorCode = error;
        errorMessage = message;
        payload = body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The constructor is public, so separate instances can exist beside the shared one.
     */
    public ErrorInfo() {
    }
}
