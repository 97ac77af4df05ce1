package com.lib.commonlib.utils;

import java.io.File;

public class FileUtil {

    /**
     * 删除文件；path 为 null 或文件不存在时返回 false
     */
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
