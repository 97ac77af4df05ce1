/*
 * Reads CPU details from Build.SUPPORTED_ABIS and from key-value lines of /proc/cpuinfo.
 */
package com.lib.commonlib.utils.network;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备 CPU 信息；不会抛异常，取不到时返回 ""
 */
public class TelephonyUtil {

    /**
     * 首选 ABI，如 arm64-v8a
     */
    public static String getCpuType() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0] != null ? abis[0] : "";
    }

    /**
     * /proc/cpuinfo 的 Processor（或 model name）
     */
    public static String getCpuName() {
        String name = readCpuInfo("Processor");
        // Falls back to the model name line when Processor is missing or has an empty value.
        return name.isEmpty() ? readCpuInfo("model name") : name;
    }

    /**
     * /proc/cpuinfo 的 Hardware，如联发科的 MT6753
     */
    public static String getCpuHardware() {
        return readCpuInfo("Hardware");
    }

    private static String readCpuInfo(String key) {
        try {
            // The file is reopened on each call, and the first line whose trimmed key equals key
            // wins.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    // colon > 0 skips lines that have no colon or start with one; e.g. "Hardware :
                    // MT6753" yields "MT6753".
                    if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                        return line.substring(colon + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // 读不到时返回 ""
        }
        return "";
    }
}
