/*
 * Both methods return the same constant on every call and keep no state.
 */
package com.lanvoro.voice.lib.report;

/**
 * DeviceInfo.callHiddenInit 调用的目标。没有可用的目标：空名字让反射失败，callHiddenInit 只记录异常
 */
public class ReflectionTarget {

    public static String className() {
        return "";
    }

    public static String methodName() {
        return "";
    }
}
