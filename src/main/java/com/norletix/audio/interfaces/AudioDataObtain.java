/*
 * Pull-style source: each getData call returns the next item, or null.
 */
package com.norletix.audio.interfaces;

/**
 * 播放端拉取数据，没有数据时返回 null
 */
public interface AudioDataObtain<T> {
    T getData();
}
