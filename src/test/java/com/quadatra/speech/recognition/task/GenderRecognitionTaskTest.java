/*
 * Runs gender recognition on a live recording and on a downloaded WAV file, each answering through
 * RecognitionCallback. The callback keeps only the first answer and notes whether it arrived on
 * the main looper. await pumps that looper until an answer arrives, and every answer must come on
 * the main thread. Recording reads a ShadowAudioRecord source that alternates voiced sound at a
 * chosen pitch with silence. The file case serves a generated WAV from a local HttpServer, checks
 * that the downloaded copy is removed on stop, and checks that a 404 yields error 1006.
 */
package com.quadatra.speech.recognition.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.commonlib.CommonLib;
import com.quadatra.speech.recognition.interfaces.RecognitionCallback;
import com.quadatra.speech.recognition.model.GenderRecognitionResult;
import com.quadatra.speech.recognition.model.RecognitionError;
import com.quadatra.speech.recognition.model.RecongnitionParam;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class GenderRecognitionTaskTest {

    private final RecongnitionParam param = new RecongnitionParam();
    private Object got;
    private boolean onMain;
    private HttpServer server;

    private final RecognitionCallback callback = new RecognitionCallback() {
        @Override
        public void onResult(GenderRecognitionResult result) {
            answer(result);
        }

        @Override
        public void onError(RecognitionError error) {
            answer(error);
        }
    };

    /**
     * Later answers are ignored, so a wait sees only the first result or error since got was last
     * cleared.
     */
    private void answer(Object answer) {
        if (got == null) {
            got = answer;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void setUp() {
        CommonLib.getInstance().init(RuntimeEnvironment.getApplication());
        // This ext value must come back unchanged in each result.
        param.setExt("tag");
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        if (server != null) {
            server.stop(0);
        }
    }

    /** A voiced sound: pitch f0 with two overtones, at 16 kHz. */
    private static short voice(double f0, long t) {
        // Time t is counted in samples at 16 kHz. The peak of 5000+2500+1200 stays below 8700,
        // inside the short range.
        double p = 2 * Math.PI * f0 * t / 16000;
        return (short) (5000 * Math.sin(p) + 2500 * Math.sin(2 * p) + 1200 * Math.sin(3 * p));
    }

    private Object await() throws InterruptedException {
        // Up to 1000 rounds of running queued main-looper tasks and then sleeping 10 ms, about 10
        // s in all.
        for (int i = 0; i < 1000 && got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(got);
        assertTrue(onMain);
        return got;
    }

    private int recordGender(final double f0) throws InterruptedException {
        // Cleared before each run, because answer keeps only the first value it sees.
        got = null;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // A sample counter that persists across reads, so the voice and silence pattern runs
            // on across read boundaries.
            long t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    // every other 0.1 s is silence, which VAD drops
                    data[offset + i] = t / 1600 % 2 == 0 ? voice(f0, t) : 0;
                }
                return size;
            }
        });
        // The task reads from the ShadowAudioRecord source set just above.
        RecordRecognitonTask task = new RecordRecognitonTask(param, callback);
        task.start();
        GenderRecognitionResult result = (GenderRecognitionResult) await();
        task.stop();
        // results posted before the stop are dropped here, so they don't reach the next task's wait
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, result.getResult());
        assertEquals("tag", result.getExt());
        return result.getGender();
    }

    @Test
    public void recordingGivesGenderByPitchOnMainThread() throws Exception {
        // A 110 Hz pitch must give gender 1 and a 230 Hz pitch gender 2.
        assertEquals(1, recordGender(110));
        assertEquals(2, recordGender(230));
        // with no engine library loaded (a failed load), a frame is dropped instead of throwing
        new RecordRecognitonTask(param, callback).onData(2, new short[320], 320);
    }

    @Test
    public void netFileIsRecognisedAndDeletedOnStopAndNotFoundIsError1006() throws Exception {
        // A 44-byte header plus 32000 data bytes: 16000 16-bit mono samples, one second at 16 kHz.
        ByteBuffer wav = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data size. The "fmt " fields are chunk size 16, PCM format
        // 1, one channel, 16000 Hz, 32000 bytes per second, 2-byte blocks and 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(32000);
        for (int t = 0; t < 16000; t++) {
            wav.putShort(voice(220, t));
        }
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/voice.wav")) {
                exchange.sendResponseHeaders(200, wav.capacity());
                exchange.getResponseBody().write(wav.array());
            } else {
                // A length of -1 sends no body, so any other path is a bare 404.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        got = null;
        NetFileRecognitionTask task = new NetFileRecognitionTask(base + "/voice.wav");
        task.setRecongnitionParam(param);
        task.setRecognitionCallback(callback);
        task.start();
        GenderRecognitionResult result = (GenderRecognitionResult) await();
        assertEquals(2, result.getGender());
        // The download is stored in filesDir under the URL's file name and must stay there until
        // stop.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.wav");
        assertTrue(file.exists());
        task.stop();
        assertFalse(file.exists());

        got = null;
        // No RecongnitionParam is set on this task, yet the 404 must still arrive as an error on
        // the main looper.
        task = new NetFileRecognitionTask(base + "/missing.wav");
        task.setRecognitionCallback(callback);
        task.start();
        assertEquals(1006, ((RecognitionError) await()).getErrorCode());
    }
}
