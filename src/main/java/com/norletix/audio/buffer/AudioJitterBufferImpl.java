/*
 * Feeds the packets of each context into its own native jitter buffer through the JitterBuffer
 * interface. On each getData call it pulls one frame per context back out, stages it in a
 * per-context ByteAudioCacheData, and polls one frame per context into the returned list. Native
 * handles live in bufferHandles and are checked again before every native call. Byte arrays and
 * output objects go back into pools at the end of getData, so the returned list and its arrays
 * stay valid only until the next call. init must run before addData accepts packets.
 */
package com.norletix.audio.buffer;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.interfaces.JitterBuffer;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioCacheData;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AudioJitterBufferImpl 使用原生的Jitter操作
 */

public class AudioJitterBufferImpl implements IAudioBuffer<ByteAudioData, List<ByteAudioData>, ByteAudioData, AudioParam> {

    /**
     * Single package object reused for every put; its fields are overwritten on each addData.
     */
    private JitterBuffer.JitterBufferPackage pendingPackage;

    /**
     * Context to native handle; a context counts as live only while it has an entry here.
     */
    private Map<String, Long> bufferHandles = new ConcurrentHashMap<>();

    /**
     * All native buffer calls lock on this one string, so put, get, update, tick and destroy are
     * serialised across contexts. A handle is used only while bufferHandles still holds it.
     */
    private volatile String syncLock = "lock";

    private boolean initialized = false;

    private Map<String, Byte> voiceEncodeTypes = new ConcurrentHashMap<>();

    private Map<String, Integer> frameLengths = new ConcurrentHashMap<>();

    private Map<String, ByteAudioCacheData> audioCaches = new ConcurrentHashMap<>();

    private AudioStrorageImpl storage = new AudioStrorageImpl();

    /**
     * Passed to audio_buffer_init and used as the timestamp step; it is 0 until the first
     * addBuffer sets it to 320.
     */
    private int frameSize = 0;

    private volatile int lastPackageLength = 0;

    private JitterBuffer jitterBuffer;


    int pendingCount = 0;
    JitterBuffer.JitterBufferPackage readPackage;

    public AudioJitterBufferImpl(JitterBuffer jni) {
        this.jitterBuffer = jni;
    }

    //  设置buffer长度
    public void addBuffer(String context) {

        // A context that already has a handle keeps it; otherwise a new native buffer is made and
        // configured before it is published in bufferHandles, so no put or get sees it half set
        // up.
        if (bufferHandles.get(context) == null) {

            frameSize = 320;

            MLog.d("initJitterWithId : " + context + " ,frameSize : " + frameSize);

            long handle = jitterBuffer.audio_buffer_init(frameSize);

            // Control 0 is given frameSize * 10, which is 3200, as a one-element array.
            int[] margin = {frameSize * 10};

            jitterBuffer.audio_buffer_ctl(handle, 0, margin);

            bufferHandles.put(context, handle);

        }
    }

    //  Buffer内存重复分配、使用、回收
    private Map<Integer, ArrayList<byte[]>> freeBuffers = new HashMap<>();

    private void recycleBuffer(int length, byte[] buffer) {

        ArrayList<byte[]> bufferList = freeBuffers.get(length);

        if (bufferList == null) {
            bufferList = new ArrayList<>();

            freeBuffers.put(length, bufferList);
        }

        bufferList.add(buffer);
    }

    public void removeBuffer(String context) {
        // Destroys the native buffer, but frames already staged in audioCaches for this context
        // are kept and still polled by getData.
        destroyBuffer(context);
    }

    public void addData(ByteAudioData data) {

        Long handle;

        if (!initialized) {
            return;
        }

        if ((handle = bufferHandles.get(data.getContext())) != null) {

            putPackage(handle, data);
        }
    }

    public void cache(ByteAudioData data) {
    }

    /**
     * The payload length is used as both len and span, and the timestamp steps one frame size per
     * sequence value. The encode type and frame length are stored per context.
     */
    private void putPackage(long handle, ByteAudioData data) {

        if (pendingPackage == null) {
            pendingPackage = new JitterBuffer.JitterBufferPackage();
        }

        pendingPackage.data = data.getData();

        pendingPackage.len = pendingPackage.data.length;

        lastPackageLength = pendingPackage.data.length;

        // The cast applies to the timestamp before the multiply, so the product is int arithmetic:
        // sequence 7 gives 7 * 320 = 2240, and values above 6710886 overflow and wrap.
        pendingPackage.timestamp = (int) data.getTimeStamp() * frameSize;

        pendingPackage.span = pendingPackage.len;

        voiceEncodeTypes.put(data.getContext(), data.getVoiceEncodeType());

        frameLengths.put(data.getContext(), pendingPackage.data.length);

        synchronized (syncLock) {
            // Compared by value through Long.valueOf, since the map holds boxed Long values and ==
            // on boxes would compare identity.
            if (Long.valueOf(handle).equals(bufferHandles.get(data.getContext()))) {
                jitterBuffer.audio_buffer_put(handle, pendingPackage);
            }
        }

    }

    private void destroyBuffer(String context) {

        synchronized (syncLock) {
            if (bufferHandles.get(context) != null) {

                jitterBuffer.audio_buffer_destroy(bufferHandles.get(context));

                bufferHandles.remove(context);

                voiceEncodeTypes.remove(context);

                frameLengths.remove(context);
            }
        }
    }

    private byte[] obtainBuffer(int length) {

        ArrayList<byte[]> bufferList = freeBuffers.get(length);

        if (bufferList == null) {
            bufferList = new ArrayList<>();

            freeBuffers.put(length, bufferList);
        }

        return bufferList.size() > 0 ? bufferList.remove(0) : new byte[length];

    }

    private byte[] pullFrame(long handle, String context) {

        if (readPackage == null) {

            readPackage = new JitterBuffer.JitterBufferPackage();

            readPackage.data = new byte[320];

        }

        // len is set back to the array length, 320, before each get; after a get the code reads
        // len as the frame length.
        readPackage.len = readPackage.data.length;

        byte[] buffer = null;


        synchronized (syncLock) {

            if (!Long.valueOf(handle).equals(bufferHandles.get(context))) {
                return null;
            }

            // A zero result with a positive len counts as a frame; the copy is sized to len, so a
            // 160-byte frame yields a 160-byte array from the pool.
            if (jitterBuffer.audio_buffer_get(handle, readPackage, readPackage.len, null) == 0
                    && readPackage.len > 0) {

                buffer = obtainBuffer(readPackage.len);

                System.arraycopy(readPackage.data, 0, buffer, 0, buffer.length);
            }

            // update_delay runs on every pull, whether or not a frame came out.
            jitterBuffer.audio_buffer_update_delay(handle, null, null);
        }

        // The tick sits in a separate locked block with its own handle check, so a buffer removed
        // in between is not ticked.
        synchronized (syncLock) {
            if (Long.valueOf(handle).equals(bufferHandles.get(context))) {
                jitterBuffer.audio_buffer_tick(handle);
            }
        }

        return buffer;
    }

    public List<ByteAudioData> getData() {

        outputData.clear();

        try {

            Iterator<Map.Entry<String, Long>> iterator = bufferHandles.entrySet().iterator();

            String tag = "";

            while (iterator.hasNext()) {

                Map.Entry<String, Long> entry = iterator.next();

                byte[] data = pullFrame(entry.getValue(), entry.getKey());

                if (data != null) {

                    // Frames are staged per context before output, so a context keeps its entry
                    // here even after removeBuffer.
                    ByteAudioCacheData audioCache = audioCaches.get(entry.getKey());

                    if (audioCache == null) {
                        audioCache = new ByteAudioCacheData();
                        audioCaches.put(entry.getKey(), audioCache);
                    }

                    audioCache.put(data);
                }

            }

            // The second pass takes at most one frame per staged context and reuses ByteAudioData
            // objects from recycledData.
            Iterator<String> iteratorCaches = audioCaches.keySet().iterator();

            while (iteratorCaches.hasNext()) {

                String key = iteratorCaches.next();

                ByteAudioCacheData audioCache = audioCaches.get(key);

                if (audioCache != null) {

                    byte[] data = audioCache.poll();

                    if (data != null) {

                        ByteAudioData audioData;
                        if (recycledData.size() > 0) {
                            audioData = recycledData.remove(0);
                        } else {
                            audioData = new ByteAudioData();
                        }

                        audioData.setData(data);
                        audioData.setContext(key);
                        audioData.setVoiceEncodeType(voiceEncodeTypes.get(key));

                        outputData.add(audioData);
                    }
                }

            }


            Iterator<ByteAudioData> outputIterator = outputData.iterator();

            tag = "";

            while (outputIterator.hasNext()) {
                ByteAudioData audioData = outputIterator.next();

                // Each returned object and its array go back to the pools right away, so the next
                // getData may overwrite data the caller still holds.
                recycledData.add(audioData);

                recycleBuffer(audioData.getData().length, audioData.getData());

                tag += ": " + audioData.getContext();
            }

            if(!TextUtils.isEmpty(tag)) {
                MLog.d("users " + tag);
            }

        } catch (Exception e) {

            e.printStackTrace();
            MLog.e("mix data error " + e.getMessage());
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

    //  Buffer内存重复分配、使用、回收
    private ArrayList<ByteAudioData> outputData = new ArrayList<>();

    private ArrayList<ByteAudioData> recycledData = new ArrayList<>();

    /**
     * Always allocates; packets passed to cache are not kept.
     */
    public ByteAudioData obtain() {

        return new ByteAudioData();
    }


    public void release() {

        MLog.d("jitter buffer release");

        if (initialized) {

            storage.close();

            // All handles are destroyed and the map is cleared under one lock; voiceEncodeTypes,
            // frameLengths, the pools and the initialized flag are left as they are.
            synchronized (syncLock) {
                Iterator<Map.Entry<String, Long>> iterator = bufferHandles.entrySet().iterator();

                while (iterator.hasNext()) {

                    Map.Entry<String, Long> entry = iterator.next();

                    jitterBuffer.audio_buffer_destroy(entry.getValue());
                }

                bufferHandles.clear();
            }

            audioCaches.clear();

        }
    }

    @Override
    public void setParam(AudioParam param) {

    }
}
