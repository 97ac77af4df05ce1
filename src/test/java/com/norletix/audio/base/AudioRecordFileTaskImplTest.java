/*
 * Checks that AudioRecordFileTaskImpl cuts audio into 320-sample frames no matter how many samples
 * each AudioRecord read returns. The shadow source yields a running counter, and resampling is
 * replaced by a plain copy. The transform stage stores a copy of each frame it is handed, so the
 * frames must hold the counter without gaps or repeats.
 */
package com.norletix.audio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norletix.audio.interfaces.AudioDataTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordFileTaskImplTest {

    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    /** Reads of 256 samples (a counter) still fill whole 320-sample frames, in order. */
    @Test
    public void encodesFramesFromReadsOfOtherLengths() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Persists across reads, so each read continues the sequence. As a short it would wrap
            // only after 32767, far beyond the 1280 samples checked.
            short next;

            @Override
            public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
                for (int i = 0; i < len; i++) {
                    buf[off + i] = next++;
                }
                return len;
            }
        });
        final List<short[]> frames = new ArrayList<>();
        AudioRecordFileTaskImpl task = new AudioRecordFileTaskImpl() {
            @Override
            protected int resample(short[] input, short[] output) {
                System.arraycopy(input, 0, output, 0, input.length);
                return input.length;
            }
        };
        task.setAudioDataTransform(new AudioDataTransform<short[], byte[]>() {
            @Override
            public int transform(short[] input, byte[] output) {
                // Guarded because the test thread polls the list's size while the task is still
                // adding frames.
                synchronized (frames) {
                    frames.add(input.clone());
                }
                // Stops the stage to see the frames only; the returned length is not checked here.
                return 1;
            }
        });
        // Reads of 256 samples don't divide 320, so frame 1 (samples 320–639) spans the reads
        // covering 256–511 and 512–767.
        task.getAudioParam().framesPerBuffer = 256;
        task.setFilePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "r.amr").getPath());
        task.start();
        // Polls for up to 2 s until four frames have arrived.
        for (int i = 0; i < 200 && frames.size() < 4; i++) {
            Thread.sleep(10);
        }
        task.stop();
        assertTrue(frames.size() >= 4);
        for (int i = 0; i < 4 * 320; i++) {
            // Sample i must be at index i % 320 of frame i / 320; for example, sample 700 is index
            // 60 of frame 2.
            assertEquals((short) i, frames.get(i / 320)[i % 320]);
        }
    }
}
