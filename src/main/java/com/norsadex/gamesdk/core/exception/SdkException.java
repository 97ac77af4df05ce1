/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package com.norsadex.gamesdk.core.exception;

/**
 * SDK 调用方式错误（如回调未设置）时抛出
 */
public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
