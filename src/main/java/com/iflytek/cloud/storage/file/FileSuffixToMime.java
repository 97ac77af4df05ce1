/*
 * Resolves a MIME type string from the text after a path's last dot, using one static table that
 * all instances share. The constructor fills in the built-in entries only while the table is
 * empty, addMime adds or replaces an entry, and getMime returns null when no key matches.
 */
package com.iflytek.cloud.storage.file;

import java.util.HashMap;
import java.util.Map;

public class FileSuffixToMime {
    /**
     * Shared by every instance. Only the first constructor call puts the built-in entries, so a
     * later instance keeps any addMime value.
     */
    private static Map<String, String> mimeTypes = new HashMap<String, String>();
    
    public FileSuffixToMime() {
        if (!mimeTypes.isEmpty()) {
            return;
        }
        mimeTypes.put("bmp", "application/x-bmp");
        mimeTypes.put("doc", "application/msword");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("img", "application/x-img");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("jpg", "application/x-jpg");
        mimeTypes.put("png", "application/x-png");
        mimeTypes.put("ppt", "application/x-ppt");
        mimeTypes.put("swf", "application/x-shockwave-flash");
        mimeTypes.put("wav", "audio/wav");
        mimeTypes.put("xml", "text/xml");
        mimeTypes.put("apk", "application/vnd.android.package-archive");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("mp3", "audio/mpeg");
    }
    
    private String extractSuffix(final String path) {
        // With no dot, lastIndexOf gives -1, so the whole path is used: "a/b.mp3" gives "mp3" and
        // "README" gives "README".
        return path.substring(path.lastIndexOf(".") + 1);
    }
    
    public void addMime(final String key, final String type) {
        mimeTypes.put(key, type);
    }
    
    public String getMime(final String path) {
        final String key = this.extractSuffix(path);
        for (final Map.Entry<String, String> entry : mimeTypes.entrySet()) {
            // Keys match case-sensitively, so "X.JPG" finds nothing among the lowercase built-in
            // keys.
            if (entry.getKey().equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
