/*
 * One static helper whose single catch turns any failure, such as null or "1.2.3", into 0.
 */
package com.weldatra.paysdk.utils;

public class NumberUtil {

    /**
     * 解析数字，null 或非数字时返回 0。
     */
    public static float parseNumber(String number) {
        try {
            return Float.parseFloat(number.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
