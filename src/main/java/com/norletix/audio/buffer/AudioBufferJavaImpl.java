/*
 * Keeps one AudioSortDecodeCache per context string, built with this buffer's transform field and
 * the buffer itself. Each incoming packet goes into the cache for its context, and every getData
 * call gathers at most one packet per cache into a shared list. cache() splits by type: byte
 * packets go to the reuse pool behind obtain, while short packets are pushed into the cache of
 * their own context. init must run before addData accepts anything, and setParam has no effect
 * here.
 */
package com.norletix.audio.buffer;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.interfaces.AudioDataTransform;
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

public class AudioBufferJavaImpl implements IAudioBuffer<AudioData, List<AudioData>, AudioData, AudioParam> {

    private AudioDataTransform transform;

    private boolean initialized = false;

    private Map<String, Byte> voiceEncodeTypes = new ConcurrentHashMap<>();

    /**
     * Keyed by context; concurrent so getData can iterate while contexts are added or removed
     * elsewhere.
     */
    private Map<String, AudioCache<AudioData, AudioData, AudioParam>> caches = new ConcurrentHashMap<>();

    private AudioStrorageImpl storage = new AudioStrorageImpl();

    private BlockingQueue<AudioData> dataPool = new LinkedBlockingQueue<>();

    private ArrayList<AudioData> mixedData = new ArrayList<>();

    public void addBuffer(String context) {

        if (!caches.containsKey(context)) {

            MLog.i("add buffer : " + context);

            // Every cache gets the same transform reference and this buffer instance.
            caches.put(context, new AudioSortDecodeCache(transform, this));

        }
    }

    public void removeBuffer(String context) {

        if (caches.containsKey(context)) {

            MLog.i("remove buffer : " + context);

            caches.remove(context);
        }
    }

    /**
     * Packets for a context with no cache, or with null data, are dropped after their encode type
     * is recorded.
     */
    public void addData(AudioData data) {

        if (!initialized) {
            return;
        }

        Object audioBytes = data.getData();

        voiceEncodeTypes.put(data.getContext(), data.getVoiceEncodeType());

        if (audioBytes != null) {

            AudioCache<AudioData, AudioData, AudioParam> cache = caches.get(data.getContext());
            if (cache != null) {
                cache.add(data);
            }
        }

    }

    public void cache(AudioData data) {

        // Only ByteAudioData is pooled for obtain; ShortAudioData goes to the cache of its context
        // instead, and any other type is ignored.
        if (data instanceof ByteAudioData) {
            dataPool.offer(data);
        } else if (data instanceof ShortAudioData) {

            // A short packet whose context has no cache is dropped.
            AudioCache<AudioData, AudioData, AudioParam> cache = caches.get(data.getContext());
            if (cache != null) {
                cache.add(data);
            }
        }

    }

    public List<AudioData> getData() {

        // The same list is returned on every call, so its contents are replaced by the next
        // getData.
        mixedData.clear();

        try {

            Iterator<String> iterator = caches.keySet().iterator();

            String tag = "";

            while (iterator.hasNext()) {

                String key = iterator.next();

                AudioCache<AudioData, AudioData, AudioParam> cache = caches.get(key);

                if (cache != null) {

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
            // Any failure while gathering throws away the partial round and returns null.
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

        // Reuses a pooled byte packet; when the pool is empty a new ByteAudioData is made,
        // whatever the param.
        AudioData data = dataPool.poll();

        if (data == null) {
            data = new ByteAudioData();
        }

        return data;
    }


    public void release() {

        MLog.d("jitter buffer release");

        // The pool and the initialized flag survive release; since the caches are cleared, later
        // addData calls find no cache and drop their data.
        if (initialized) {

            storage.close();

            caches.clear();

        }
    }

    @Override
    public void setParam(AudioParam param) {

    }
}
