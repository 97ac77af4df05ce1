package com.lanvoro.voice.lib.core;

/**
 * Holds the last error code, error message and body.
 */
public class VoiceInfo2 {
    /**
     * Shared holder for the last result, created on the first getInstance call.
     */
    private static VoiceInfo2 instance;
    private String errorMessage = "";
    private int errorCode;
    private String payload = "";

    public static VoiceInfo2 getInstance() {
        if (instance == null) {
            instance = new VoiceInfo2();
        }
        return instance;
    }

    /**
     * Each call replaces the code, message and body together.
     */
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

    public VoiceInfo2() {
    }
}
