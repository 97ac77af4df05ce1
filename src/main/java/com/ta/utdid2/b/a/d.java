/*
 * Opens named files under one directory as b_2 stores; each call builds a new b_2, which loads its
 * file right away.
 */
package com.ta.utdid2.b.a;

import java.io.File;

/**
 * 目录下的键值存储文件
 */
public class d {
    private final String dirPath;

    public d(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * 打开（不存在时在提交时创建）文件 dirPath/name；mode 不使用
     */
    public b_2 a(String name, int mode) {
        return new b_2(new File(dirPath, name));
    }
}
