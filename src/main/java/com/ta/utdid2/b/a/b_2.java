/*
 * Keeps a String-keyed map mirrored in one file written with Java serialization. The constructor
 * loads the file, and reads use only the in-memory map. Each commit reloads the file, applies the
 * editor's pending clear, removals and puts in that order, then writes the whole map to a
 * temporary file that is renamed over the original. Reads and commits synchronize on the store.
 */
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 文件中的键值存储。值以序列化的 HashMap 保存，读回时保持原类型
 * （String、Integer、Long、Float、Boolean）。打开时读入文件，修改经编辑器 a_2 提交。
 */
public class b_2 {
    private final File file;
    private final Map<String, Object> values = new HashMap<String, Object>();

    b_2(File file) {
        this.file = file;
        load();
    }

    /**
     * Clears the map first, so a missing or unreadable file leaves it empty. A stored object that
     * is not a Map is ignored. A non-String key throws ClassCastException, which the catch prints,
     * and the entries copied before it stay.
     */
    private void load() {
        values.clear();
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    Object stored = in.readObject();
                    if (stored instanceof Map) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                            values.put((String) entry.getKey(), entry.getValue());
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized long getLong(String key, long defValue) {
        Object value = values.get(key);
        // No conversion is done: a value put as int is stored as Integer, so getLong on that key
        // returns defValue.
        return value instanceof Long ? (Long) value : defValue;
    }

    public synchronized String getString(String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public synchronized Map<String, ?> getAll() {
        // Returns a copy, so callers cannot change the store's map.
        return new HashMap<String, Object>(values);
    }

    /** 打开编辑器 */
    public a_2 a() {
        return new a_2();
    }

    /** 存储文件是否存在 */
    public boolean b() {
        return file.exists();
    }

    /** 在文件的当前内容上执行修改，其他实例提交的内容不会被覆盖 */
    private synchronized boolean apply(boolean clear, Set<String> removed, Map<String, Object> changed) {
        // Reloading first keeps entries that another b_2 committed to the same file since this one
        // last loaded.
        load();
        if (clear) {
            values.clear();
        }
        for (String key : removed) {
            values.remove(key);
        }
        values.putAll(changed);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // Writing to name.tmp and then renaming leaves the old file untouched if the write throws;
        // the result is false when either the write or the rename fails.
        File temp = new File(file.getPath() + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
            try {
                out.writeObject(new HashMap<String, Object>(values));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return temp.renameTo(file);
    }

    /**
     * 编辑器：修改先暂存，commit 时依次执行清空、删除、写入并保存文件
     */
    public class a_2 {
        private boolean clear;
        private final Set<String> removed = new HashSet<String>();
        private final Map<String, Object> changed = new HashMap<String, Object>();

        private synchronized a_2 put(String key, Object value) {
            // A put cancels an earlier remove of the same key, and a remove cancels an earlier
            // put, so no key is in both sets when apply runs.
            removed.remove(key);
            changed.put(key, value);
            return this;
        }

        public a_2 a(String key, String value) {
            return put(key, value);
        }

        public a_2 a(String key, int value) {
            return put(key, value);
        }

        public a_2 a(String key, long value) {
            return put(key, value);
        }

        public a_2 a(String key, float value) {
            return put(key, value);
        }

        public a_2 a(String key, boolean value) {
            return put(key, value);
        }

        /** 删除 */
        public synchronized a_2 a(String key) {
            changed.remove(key);
            removed.add(key);
            return this;
        }

        /** 清空 */
        public synchronized a_2 b() {
            // Edits made before the clear are dropped; edits made after it are applied on top of
            // the emptied map.
            clear = true;
            changed.clear();
            removed.clear();
            return this;
        }

        public synchronized boolean commit() {
            boolean ok = apply(clear, removed, changed);
            // Pending state is reset whether or not the write succeeded, so the edits of a failed
            // commit are not retried.
            clear = false;
            removed.clear();
            changed.clear();
            return ok;
        }
    }
}
