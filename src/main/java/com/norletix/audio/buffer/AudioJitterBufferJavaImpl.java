/*
 * Keeps one AudioSortCache per context string, passes each byte packet that has data to the cache
 * for its context, and on every getData call collects at most one packet per cache into a list
 * reused between calls. Packets given back through cache are pooled and handed out again by
 * obtain, which creates a new ByteAudioData only when the pool is empty. addData ignores input
 * until init has run. setParam changes nothing here, so this class never gives the caches a param.
 */
package com.norletix.audio.buffer;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioJitterBufferJavaImpl implements IAudioBuffer<ByteAudioData, List<ByteAudioData>, ByteAudioData, AudioParam> {

    private boolean initialized = false;

    private Map<String, Byte> voiceEncodeTypes = new ConcurrentHashMap<>();

    /**
     * Concurrent map, so getData can iterate it while other threads add or remove contexts.
     */
    private Map<String, AudioCache<ByteAudioData, ByteAudioData, AudioParam>> caches = new ConcurrentHashMap<>();

    private AudioStrorageImpl storage = new AudioStrorageImpl();

    private BlockingQueue<ByteAudioData> dataPool = new LinkedBlockingQueue<>();

    private ArrayList<ByteAudioData> outputData = new ArrayList<>();

    public void addBuffer(String context) {

        // Adding a context twice keeps the first cache and its contents.
        if (!caches.containsKey(context)) {

            MLog.i("add buffer : " + context);

            caches.put(context, new AudioSortCache());

        }
    }

    public void removeBuffer(String context) {

        if (caches.containsKey(context)) {

            MLog.i("remove buffer : " + context);

            caches.remove(context);
        }
    }

    public void addData(ByteAudioData data) {

        if (!initialized) {
            return;
        }

        Object audioBytes = data.getData();

        // The encode type is stored per context even when the packet has no data or no cache.
        voiceEncodeTypes.put(data.getContext(), data.getVoiceEncodeType());

        if (audioBytes != null) {

            AudioCache<ByteAudioData, ByteAudioData, AudioParam> cache = caches.get(data.getContext());
            if (cache != null) {
                cache.add(data);
            }
        }

    }

    public void cache(ByteAudioData data) {

        dataPool.offer(data);
    }

    public List<ByteAudioData> getData() {

        // The returned list is this same field, cleared and refilled on each call.
        outputData.clear();

        try {

            Iterator<String> iterator = caches.keySet().iterator();

            String tag = "";

            while (iterator.hasNext()) {

                String key = iterator.next();

                AudioCache<ByteAudioData, ByteAudioData, AudioParam> cache = caches.get(key);

                if (cache != null) {

                    ByteAudioData data = cache.get();

                    if (data != null) {

                        outputData.add(data);
                    }
                }
            }

            Iterator<ByteAudioData> userIterator = outputData.iterator();

            tag = "";

            while (userIterator.hasNext()) {

                ByteAudioData data = userIterator.next();

                if (data != null) {
                    tag += ": " + data.getContext();
                }
            }

            if (!TextUtils.isEmpty(tag)) {
            }


        } catch (Exception e) {

            e.printStackTrace();
            MLog.e("mix data error " + e.getMessage());
            // A failure anywhere in the round yields null rather than a partial list.
            return null;
        }

        return outputData;

    }

    public void init() {

        try {

            initialized = true;
        } catch (Exception e) {

            e.printStackTrace();
            initialized = false;
        }

    }

    public ByteAudioData obtain() {

        ByteAudioData data = dataPool.poll();

        if (data == null) {
            data = new ByteAudioData();
        }

        return data;
    }

    public void release() {

        MLog.d("jitter buffer release");

        // Before init this does nothing; afterwards the caches are cleared but the pool is kept,
        // so later addData calls find no cache and drop their packets.
        if (initialized) {

            storage.close();

            caches.clear();

        }
    }

    @Override
    public void setParam(AudioParam param) {

    }
}
