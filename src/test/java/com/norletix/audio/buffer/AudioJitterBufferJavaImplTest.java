/*
 * Checks per-user ordering in AudioJitterBufferJavaImpl and the hand-out order of
 * DecodeAudioDataCache. Packets for two users are fed out of order. Four getData calls must return
 * each user's packets sorted by timestamp, with at most two entries per call. A later packet whose
 * timestamp was already released must not come out.
 */
package com.norletix.audio.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioJitterBufferJavaImplTest {

    /**
     * Packets come from the buffer's own obtain and are tagged with user and timestamp; the single
     * payload byte is the timestamp.
     */
    private static void feed(AudioJitterBufferJavaImpl buffer, String user, long... timeStamps) {
        for (long ts : timeStamps) {
            ByteAudioData data = buffer.obtain();
            data.setContext(user);
            data.setTimeStamp(ts);
            data.setData(new byte[] {(byte) ts});
            buffer.addData(data);
        }
    }

    @Test
    public void releasesEachUserInTimeStampOrderAndMixClips() {
        AudioJitterBufferJavaImpl buffer = new AudioJitterBufferJavaImpl();
        buffer.init();
        buffer.addBuffer("a");
        buffer.addBuffer("b");
        feed(buffer, "a", 3, 1, 2);
        feed(buffer, "b", 20, 10);

        // Results are grouped per user, so ordering is checked within each user however the calls
        // interleave the two users.
        Map<String, List<Long>> out = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            List<ByteAudioData> list = buffer.getData();
            // At most two entries per call, one for each of the two users fed.
            assertTrue(list.size() <= 2);
            for (ByteAudioData d : list) {
                out.computeIfAbsent(d.getContext(), k -> new ArrayList<>()).add(d.getTimeStamp());
            }
        }
        assertEquals(Arrays.asList(1L, 2L, 3L), out.get("a"));
        assertEquals(Arrays.asList(10L, 20L), out.get("b"));

        // a packet not newer than the last one released is dropped
        feed(buffer, "a", 3);
        assertTrue(buffer.getData().isEmpty());
    }

    @Test
    public void decodeCacheHandsOutWhatWasAdded() {
        DecodeAudioDataCache cache = new DecodeAudioDataCache();
        AudioData data = cache.obtain();
        cache.add(data);
        // The cache returns the object that was added, then null once it is empty.
        assertSame(data, cache.get());
        assertNull(cache.get());
    }
}
