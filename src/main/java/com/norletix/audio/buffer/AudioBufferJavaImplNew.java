/*
 * Buffers audio per context. Each context added through addBuffer gets its own AudioCacheImpl set
 * up from the current param, addData queues packets into the matching cache, and getData collects
 * one ready packet from each cache into a single reusable list. Because addBuffer and obtain both
 * read param, setParam has to be called first. addData ignores input until init has been called.
 * Packets passed to cache are pooled and handed out again by obtain.
 */
package com.norletix.audio.buffer;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;
import com.norletix.audio.model.ShortAudioData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioBufferJavaImplNew implements IAudioBuffer<AudioData, List<AudioData>, AudioData, AudioParam> {

    private AudioParam param;

    private boolean initialized = false;

    /**
     * Last voice encode type seen for each context.
     */
    private Map<String, Byte> voiceEncodeTypes = new ConcurrentHashMap<>();

    /**
     * Concurrent map, so the key walk in getData tolerates contexts being added or removed from
     * other threads.
     */
    private Map<String, AudioCache<AudioData, AudioData, AudioParam>> caches = new ConcurrentHashMap<>();

    private AudioStrorageImpl storage = new AudioStrorageImpl();

    private BlockingQueue<AudioData> dataPool = new LinkedBlockingQueue<>();

    /**
     * Shared output list; callers must be done with it before the next getData clears it.
     */
    private ArrayList<AudioData> mixedData = new ArrayList<>();

    public void addBuffer(String context) {

        if (!caches.containsKey(context)) {

            MLog.i("add buffer : " + context);

            AudioCache<AudioData, AudioData, AudioParam> cache = new AudioCacheImpl();
            // The cache reads the param at once to size itself, so param must not be null here.
            cache.setParam(param);

            caches.put(context, cache);
        }
    }

    public void removeBuffer(String context) {

        if (caches.containsKey(context)) {

            MLog.i("remove buffer : " + context);

            caches.remove(context);
        }
    }

    public void addData(AudioData data) {

        if (!initialized) {
            return;
        }

        Object audioBytes = data.getData();

        voiceEncodeTypes.put(data.getContext(), data.getVoiceEncodeType());

        // Only packets that carry data and whose context has a cache are queued.
        if (audioBytes != null) {

            AudioCache<AudioData, AudioData, AudioParam> cache = caches.get(data.getContext());
            if (cache != null) {
                cache.add(data);
            }
        }

    }

    public void cache(AudioData data) {

        dataPool.offer(data);
    }

    public List<AudioData> getData() {

        mixedData.clear();

        try {

            Iterator<String> iterator = caches.keySet().iterator();

            String tag = "";

            while (iterator.hasNext()) {

                String key = iterator.next();

                AudioCache<AudioData, AudioData, AudioParam> cache = caches.get(key);

                if (cache != null) {

                    // AudioCacheImpl returns null until it holds enough packets or is inside its
                    // delay window, so such contexts are skipped this round.
                    AudioData data = cache.get();

                    if (data != null) {

                        mixedData.add(data);
                    }
                }
            }

            Iterator<AudioData> userIterator = mixedData.iterator();

            tag = "";

            while (userIterator.hasNext()) {

                AudioData data = userIterator.next();

                if (data != null) {
                    tag += ": " + data.getContext();
                }
            }

            if (!TextUtils.isEmpty(tag)) {
            }

        } catch (Exception e) {

            e.printStackTrace();
            MLog.e("mix data error " + e.getMessage());
            // On any exception the partly filled round is dropped and null is returned.
            return null;
        }

        return mixedData;

    }

    public void init() {

        try {

            initialized = true;
        } catch (Exception e) {

            e.printStackTrace();
            initialized = false;
        }

    }

    public AudioData obtain() {

        AudioData data = dataPool.poll();

        if (data == null) {

            // When the pool is empty, -1 selects ShortAudioData and any other value selects
            // ByteAudioData.
            if (this.param.bufferCacheAudioFomat == -1) {
                data = new ShortAudioData();

            } else {
                data = new ByteAudioData();
            }
        }

        return data;
    }


    public void release() {

        MLog.d("jitter buffer release");

        // Calls before init do nothing; afterwards the pool is kept, and with the caches cleared,
        // further addData calls are dropped.
        if (initialized) {

            storage.close();

            caches.clear();

        }
    }

    public void setParam(AudioParam param) {
        this.param = param;
    }
}
