package com.norletix.audio.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.model.AudioParam;
import com.smart.audio.SmartCodecJni;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordPlayTest {

    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Before
    public void initCodec() {
        CodecParam param = new CodecParam();
        param.sampleSizeInHz = 8000;
        param.framesPerBuffer = 160;
        CodecManager.getInstance().setCodecParam(param);
        CodecManager.getInstance().setJniSoName("smartvoice");
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
        CodecManager.getInstance().init();
    }

    @After
    public void release() {
        CodecManager.getInstance().release();
        ShadowAudioRecord.clearSource();
    }

    private static void waitFor(AtomicInteger count, int n) throws InterruptedException {
        for (int i = 0; i < 300 && count.get() < n; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void fileTaskRecordsAmrFile() throws Exception {
        // 16 kHz 400 Hz tone from the microphone, at real-time pace
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInShortArray(short[] buf, int off, int len, boolean blocking) {
                for (int i = 0; i < len; i++, t++) {
                    buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * t / 16000));
                }
                try {
                    Thread.sleep(len / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return len;
            }
        });
        CodecManager.getInstance().openEncodeHandler("file", 1, 1);
        // the voice-file service's part: 16 kHz -> 8 kHz, then AMR-NB
        AudioRecordFileTaskImpl task = new AudioRecordFileTaskImpl() {
            @Override
            protected int resample(short[] input, short[] output) {
                for (int i = 0; i < input.length / 2; i++) {
                    output[i] = input[2 * i];
                }
                return input.length / 2;
            }
        };
        task.setAudioDataTransform((in, out) -> CodecManager.getInstance().encode("file", in, out));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.amr");
        task.setFilePath(file.getPath());
        AtomicInteger encoded = new AtomicInteger();
        task.setAudioDataCallback((type, data, level) -> {
            if (type == 4) {
                encoded.incrementAndGet();
            }
        });
        task.setAudioStatusCallback((state, info, name) -> states.add(state));
        task.start();
        waitFor(encoded, 10);
        task.stop();

        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals("#!AMR\n", new String(bytes, 0, 6));
        int frames = (bytes.length - 6) / 32;
        assertTrue(frames >= 10);
        assertEquals(6 + 32 * frames, bytes.length);
        for (int i = 0; i < frames; i++) {
            assertEquals(0x3C, bytes[6 + 32 * i]); // ToC of a 12.2 kbit/s frame
        }
        assertEquals(Arrays.asList(0, 1), states);
    }

    @Test
    public void jniRecorderDeliversEmulatedCapture() throws Exception {
        AudioParam param = new AudioParam();
        AudioRecordJniImpl2 record = new AudioRecordJniImpl2();
        record.setParam(param);
        AtomicInteger frames = new AtomicInteger();
        record.setAudioDataCallback((type, data, level) -> {
            if (type == 2 && ((short[]) data).length == param.framesPerBuffer) {
                frames.incrementAndGet();
            }
        });
        record.setAudioStatusCallback((state, info, name) -> states.add(state));
        record.start();
        waitFor(frames, 5);
        record.stop();
        int delivered = frames.get();
        assertTrue(delivered >= 5);
        Thread.sleep(100);
        assertEquals(delivered, frames.get());
        assertEquals(Arrays.asList(0, 1), states);
    }

    @Test
    public void playerWritesObtainedFramesToAudioTrack() throws Exception {
        List<short[]> frames = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            short[] f = new short[160];
            for (int i = 0; i < f.length; i++) {
                f[i] = (short) (1000 * k + i - 300);
            }
            frames.add(f);
        }
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        AtomicInteger writes = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
            }
            writes.incrementAndGet();
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        AudioPlayerImpl player = new AudioPlayerImpl();
        player.setParam(new AudioParam());
        List<short[]> queue = new CopyOnWriteArrayList<>(frames);
        player.setAudioDataObtain(() -> queue.isEmpty() ? null : queue.remove(0));
        player.setAudioStatusCallback((state, info, name) -> states.add(state));
        player.start();
        waitFor(writes, 3);
        player.stop();
        ShadowAudioTrack.removeAudioDataListener(listener);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (short[] f : frames) {
            for (short s : f) {
                expected.write(s & 0xff);
                expected.write((s >> 8) & 0xff);
            }
        }
        assertArrayEquals(expected.toByteArray(), written.toByteArray());
        assertEquals(Arrays.asList(0, 1), states);
    }
}
