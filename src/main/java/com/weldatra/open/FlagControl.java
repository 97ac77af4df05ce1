/*
 * A single mutable static flag that starts true; any code may change it.
 */
package com.weldatra.open;

/**
 * 全局点击保护标记：true 表示可以再次点击。
 */
public class FlagControl {

    public static boolean flag = true;
}
