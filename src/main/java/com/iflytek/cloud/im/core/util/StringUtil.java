/*
 * Null-tolerant string checks: emptiness, and equality in which two nulls count as equal.
 */
package com.iflytek.cloud.im.core.util;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
