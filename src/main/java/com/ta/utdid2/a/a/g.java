/*
 * One static helper; null is checked first, so length() is never called on null.
 */
package com.ta.utdid2.a.a;

public class g {

    /**
     * 字符串为null或空
     */
    public static boolean a_6(String s) {
        return s == null || s.length() == 0;
    }
}
