/*
 * Final name/value pair used for request headers and body parameters.
 */
package com.norsadex.gamesdk.framework.common.util;

public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
