/*
 * Per-context queue that holds packets back and releases them one at a time once it holds at least
 * minCacheSize packets, or while the last add was less than delayMs ago. setParam picks the mode
 * and the sizes. With audioBufferSortFlag, packets are kept in timestamp order and ones not newer
 * than the last handed out are rejected; without it, they are appended in arrival order. add and
 * get both lock the instance, so their calls from different threads do not interleave. setParam
 * must be called before the first add.
 */
package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioCacheImpl implements AudioCache<AudioData, AudioData, AudioParam> {

    private List<AudioData> cachedData;

    private static int defaultMinCount = 3;

    /**
     * Wall-clock time until which get releases packets even below minCacheSize; each accepted add
     * moves it to now plus delayMs.
     */
    private volatile long expireTime = 0;

    private volatile int minCacheSize = defaultMinCount;

    private volatile int maxCacheSize = 15;

    private long lastGotTimeStamp;

    private int delayMs = 300;

    private String lastContext;

    private long lastGetTime;

    private AudioParam param;

    /**
     * Worked values: sorted at 8000 gives delayMs 500, min (500/5)/20 = 5, max 10; sorted at 16000
     * gives min 10, max 20; unsorted at 8000 gives min 5, max 25; unsorted at 16000 gives delayMs
     * 200, min (200/5)/10 = 4, max 20. Any other rate keeps 300, 3 and 15.
     */
    private void updateCacheParams() {

        if(param.audioBufferSortFlag) {

            switch (param.sampleSizeInHz) {
                case 8000:
                    delayMs = 500;
                    minCacheSize = (delayMs / 5) / 20;
                    maxCacheSize = minCacheSize * 2;
                    break;
                case 16 * 1000:

                    delayMs = 500;
                    minCacheSize = (delayMs / 5) / 10;
                    maxCacheSize = minCacheSize * 2;
                    break;

            }

        } else {

            switch (param.sampleSizeInHz) {
                case 8000:
                    delayMs = 500;
                    minCacheSize = (delayMs / 5) / 20;
                    maxCacheSize = minCacheSize * 5;
                    break;
                case 16 * 1000:

                    delayMs = 200;
                    minCacheSize = (delayMs / 5) / 10;
                    maxCacheSize = minCacheSize * 5;
                    break;

            }
        }

    }

    private Comparator timeStampComparator = new Comparator<AudioData>() {
        @Override
        public int compare(AudioData o1, AudioData o2) {
            Long timeStamp1 = o1.getTimeStamp();
            Long timeStamp2 = o2.getTimeStamp();
            return timeStamp1.compareTo(timeStamp2);
        }
    };

    private void insertSorted(AudioData data) {

        if (data.getTimeStamp() > lastGotTimeStamp) {

            expireTime = System.currentTimeMillis() + delayMs;

            // More than ten times maxCacheSize queued, for example over 200 when max is 20,
            // empties the queue before the new packet is added.
            if (cachedData.size() > maxCacheSize * 10) {
                MLog.i("cache too many data, clear");
                cachedData.clear();
            }

            cachedData.add(data);

            // Sorting again after each add keeps the oldest timestamp at index 0, where get takes
            // from.
            Collections.sort(cachedData, timeStampComparator);

        } else {
            //  时间戳不大于上次取出的时间戳，清空cache
            MLog.d("pass user :" + data.getContext() + ",lastGotTimeStamp = " + lastGotTimeStamp + ", curTimeStamp : " + data.getTimeStamp());

            // A packet not newer than the last one handed out clears the queue and resets
            // lastGotTimeStamp to 0, so the next packet with a positive timestamp starts a fresh
            // run; this packet itself is not kept.
            lastGotTimeStamp = 0;
            cachedData.clear();
        }
    }

    private void appendData(AudioData data) {

        expireTime = System.currentTimeMillis() + delayMs;

        cachedData.add(data);

    }

    @Override
    public void add(AudioData data) {
        synchronized (this) {

            if (cachedData == null) {
                cachedData = new ArrayList<>();
            }

            lastContext = data.getContext();

            if(param.audioBufferSortFlag) {
                insertSorted(data);
            } else {
                appendData(data);
            }

        }
    }

    @Override
    public AudioData get() {

        synchronized (this) {

            // Example at 16000 unsorted (min 4, max 20): three queued packets are released only
            // within 200 ms of the last add, while 21 queued packets are all discarded and null is
            // returned.
            if (cachedData != null && (cachedData.size() >= minCacheSize || System.currentTimeMillis() <= expireTime)) {

                if (cachedData.size() > maxCacheSize) {

                    MLog.d("clear  user :" + lastContext + ", cache size：" + cachedData.size());

                    cachedData.clear();

                    return null;

                } else if (cachedData.size() > 0) {

                    AudioData data = cachedData.remove(0);

                    lastGotTimeStamp = data.getTimeStamp();

                    lastGetTime = System.currentTimeMillis();

                    return data;
                }

            }
            return null;

        }

    }

    @Override
    public void setParam(AudioParam param) {

        this.param = param;

        updateCacheParams();
    }
}
