/*
 * Exercises voice files end to end through the static methods of GtVoiceRealTimeVoiceLuaWrapper.
 * These cover recording from a microphone source fed with a generated PCM tone, upload to a local
 * VoiceFileServer, recognition, local and online playback, and cache trimming. Each test gets a
 * fresh activity and an SDK initialised to write recordings under filesDir/records. Results are
 * read as the JSON strings the wrapper sends to Lua callbacks, which LuaCalls collects. The
 * recorded AMR file is decoded again with the codec to check that it holds the tone, with the
 * right frequency before and after the tone changes.
 */
package com.lanvoro.voice.lib.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.core.VoiceFileCache;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lanvoro.voice.stub.Microphone;
import com.lanvoro.voice.stub.VoiceFileServer;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;

import org.cocos2dx.lib.LuaCalls;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GtVoiceRealTimeVoiceLuaWrapper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Voice files through the Lua wrapper's statics, as the console calls them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceFileServiceTest {

    /**
     * Prefix of every Lua callback name awaited here; each wait is for this prefix followed by the
     * event name.
     */
    private static final String LUA = "__G__GtVoiceRealTime__";

    private PrintStream out;
    private LuaCalls lua;
    private File recordDir;

    @BeforeClass
    public static void startServer() throws Exception {
        VoiceFileServer.start();
    }

    @AfterClass
    public static void leaveAsFound() throws Exception {
        // The ShadowAudioRecord source is cleared so later classes don't read this tone.
        VoiceFileServer.stop();
        ShadowAudioRecord.clearSource();
        // later classes in this JVM share the SDK's singletons
        Field wrapper = GtVoiceRealTimeVoiceLuaWrapper.class.getDeclaredField("instance");
        wrapper.setAccessible(true);
        MessageDispatch.getInstance().removeMessageCallback((MessageCallback) wrapper.get(null));
        AppConfig.getInstance().setAppId("");
    }

    @Before
    public void setUp() throws Exception {
        // 2 s at 16 kHz, little-endian: a 400 Hz tone, 800 Hz from 0.4 s on
        File pcm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.pcm");
        byte[] bytes = new byte[64000];
        for (int i = 0; i < bytes.length / 2; i++) {
            // Sample i sits at time i/16000 s, so i < 6400 covers the first 0.4 s. An amplitude of
            // 8000 keeps every value well inside a short.
            short s = (short) (8000 * Math.sin(2 * Math.PI * (i < 6400 ? 400 : 800) * i / 16000));
            // Low byte first, then the high byte from an arithmetic shift: the little-endian
            // layout the existing comment describes.
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        Files.write(pcm.toPath(), bytes);
        Microphone.install(pcm.getPath());
        // System.out is saved before LuaCalls and the activity are set up and restored in
        // tearDown, so a stream replaced during a test does not outlive it.
        out = System.out;
        lua = LuaCalls.install();
        Robolectric.buildActivity(AppActivity.class).setup();
        recordDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "records");
        // recordDir is passed with a trailing slash; recordUploadAndRecognize then checks that the
        // recording's parent directory is exactly recordDir.
        GtVoiceRealTimeVoiceLuaWrapper.initSDK("1075", 0, recordDir.getPath() + "/", 0, 0);
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /** Records until the file holds the given number of frames. */
    private JSONObject record(int frames) throws Exception {
        GtVoiceRealTimeVoiceLuaWrapper.startRecord("");
        // An AMR file is a 6-byte header plus 32 bytes per frame, so 40 frames means waiting for
        // 1286 bytes. The loop gives up after 1000 sleeps of 10 ms, about 10 s.
        for (int i = 0; i < 1000 && recorded() < 6 + 32 * frames; i++) {
            Thread.sleep(10);
        }
        GtVoiceRealTimeVoiceLuaWrapper.stopRecord();
        // Stopping the recording leads to the upload, whose result JSON is awaited for up to 5 s.
        return new JSONObject(lua.await(LUA + "onUploadCompleteWithResult__", 5000));
    }

    private long recorded() {
        File[] files = recordDir.listFiles();
        // Measures only the first file listed, and returns 0 while the directory is absent or
        // empty.
        return files == null || files.length == 0 ? 0 : files[0].length();
    }

    /** Frequency of 8 kHz PCM between two times in ms, from its sign changes. */
    private static double hertz(short[] pcm, int fromMs, int toMs) {
        int changes = 0;
        // At 8 kHz a millisecond is 8 samples. Starting one past fromMs*8 lets each sample be
        // compared with the one before it.
        for (int i = fromMs * 8 + 1; i < toMs * 8; i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                changes++;
            }
        }
        // A sine changes sign twice per cycle, so changes/2 cycles over (toMs-fromMs)/1000 s gives
        // changes*500/(toMs-fromMs) Hz. For example, 256 changes over 320 ms give 400 Hz.
        return changes * 500.0 / (toMs - fromMs);
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void recordUploadAndRecognize() throws Exception {
        GtVoiceRealTimeVoiceLuaWrapper.setRecognizeEnable(true);
        JSONObject upload = record(40);
        // The record and recognize callbacks must carry the same JSON as the upload result, which
        // the two assertions below compare.
        String recorded = lua.await(LUA + "onRecordCompleteWithVoiceData__", 1000);
        String recognized = lua.await(LUA + "onRecognizeCompleteWithResult__", 1000);
        assertEquals(upload.toString(), new JSONObject(recorded).toString());
        assertEquals(upload.toString(), new JSONObject(recognized).toString());

        File file = new File(upload.getString("filePath"));
        assertEquals(recordDir, file.getParentFile());
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The frame count is derived from the file length; the next-but-one assertion then rejects
        // a partial trailing frame.
        int frames = (bytes.length - 6) / 32;
        assertEquals("#!AMR\n", new String(bytes, 0, 6));
        assertEquals(6 + 32 * frames, bytes.length);
        assertTrue(frames >= 40);
        for (int i = 0; i < frames; i++) {
            assertEquals(0x3C, bytes[6 + 32 * i]); // ToC of a 12.2 kbit/s frame
        }
        // the tone is in the file, not silence
        CodecJni jni = CodecManager.getInstance().getCodecJni();
        long decoder = jni.AMRDecodeCreate();
        // Each AMR-NB frame decodes to 160 samples at 8 kHz, which is 20 ms.
        short[] pcm = new short[160 * frames];
        jni.AMRDecodeRun(decoder, Arrays.copyOfRange(bytes, 6, bytes.length), pcm, new int[1]);
        jni.AMRDecodeClose(decoder);
        long energy = 0;
        for (short s : pcm) {
            energy += s * s;
        }
        // A mean square above one million means an rms above 1000, which silence would not reach.
        assertTrue(energy / pcm.length > 1000000);
        // and follows the capture from where each read ended
        assertEquals(400, hertz(pcm, 40, 360), 40);
        assertEquals(800, hertz(pcm, 480, 800), 40);

        // Each frame is 20 ms, so 40 frames must report a voiceDuration of 800.
        assertEquals(frames * 20, upload.getInt("voiceDuration"));
        assertEquals("用户添加", upload.getString("ext1"));
        // The URL is built from the returned fileId, and fetching it must return exactly the bytes
        // of the local file.
        assertEquals("http://127.0.0.1:19301/files/" + upload.getString("fileId") + ".amr", upload.getString("voiceUrl"));
        assertArrayEquals(bytes, get(upload.getString("voiceUrl")));
        // If the recognized text does not start with the frame count, the assertion message shows
        // that text.
        assertTrue(upload.getString("text"), upload.getString("text").startsWith("AMR-NB " + frames + " frames"));
    }

    @Test
    public void isRecordingBetweenStartAndStop() throws Exception {
        assertFalse(GtVoiceRealTimeVoiceLuaWrapper.isRecording());
        GtVoiceRealTimeVoiceLuaWrapper.startRecord("");
        assertTrue(GtVoiceRealTimeVoiceLuaWrapper.isRecording());
        // The flag must still hold while capture is running, not only right after startRecord.
        Thread.sleep(300);
        assertTrue(GtVoiceRealTimeVoiceLuaWrapper.isRecording());
        GtVoiceRealTimeVoiceLuaWrapper.stopRecord();
        assertFalse(GtVoiceRealTimeVoiceLuaWrapper.isRecording());
        // Even this short recording is still uploaded and reported through the callback.
        assertNotNull(lua.await(LUA + "onUploadCompleteWithResult__", 5000));
    }

    @Test
    public void playFileToTheEndOrUntilStopped() throws Exception {
        JSONObject rec = record(25);
        AtomicInteger written = new AtomicInteger();
        // Sums every byte written to AudioTrack, for comparison with the file's length in frames.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        long start = System.currentTimeMillis();
        assertEquals(0, GtVoiceRealTimeVoiceLuaWrapper.playAudio(rec.getString("filePath")));
        assertTrue(GtVoiceRealTimeVoiceLuaWrapper.isPlaying());
        assertEquals("{\"result\":0,\"playSequenceId\":0}", lua.await(LUA + "onPlayComplete__", 5000));
        // Playback must last at least as many milliseconds as the recording's voiceDuration.
        assertTrue(System.currentTimeMillis() - start >= rec.getInt("voiceDuration"));
        assertFalse(GtVoiceRealTimeVoiceLuaWrapper.isPlaying());
        // Each 20 ms frame plays as 160 16-bit samples, 320 bytes; for example, 25 frames (500 ms)
        // give 8000 bytes.
        assertEquals(rec.getInt("voiceDuration") / 20 * 320, written.get());

        GtVoiceRealTimeVoiceLuaWrapper.playAudio(rec.getString("filePath"));
        Thread.sleep(200);
        assertTrue(GtVoiceRealTimeVoiceLuaWrapper.isPlaying());
        GtVoiceRealTimeVoiceLuaWrapper.stopPlayAudio();
        assertFalse(GtVoiceRealTimeVoiceLuaWrapper.isPlaying());
        // After stopPlayAudio, no completion may arrive within the recording's whole duration plus
        // 500 ms.
        assertNull(lua.await(LUA + "onPlayComplete__", rec.getInt("voiceDuration") + 500));
    }

    @Test
    public void cacheTrimmedTwiceKeepsTenFiles() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trim");
        VoiceFileCache cache = new VoiceFileCache();
        cache.setFilePath(dir.getPath());
        for (int i = 0; i < 11; i++) {
            new File(dir, i + ".amr").createNewFile();
        }
        // Two trims are started back to back and given 500 ms. Of the 11 files, exactly 10 must
        // remain, so the overlapping runs together remove only one.
        cache.cleanCacheAsync();
        cache.cleanCacheAsync();
        Thread.sleep(500);
        assertEquals(10, dir.list().length);
    }

    @Test
    public void playOnlineDownloadsIntoCacheOrFails() throws Exception {
        JSONObject rec = record(25);
        GtVoiceRealTimeVoiceLuaWrapper.playOnlineAudio(rec.getString("voiceUrl"));
        assertNotNull(lua.await(LUA + "onPlayComplete__", 5000));
        // Online playback downloads into cacheDir/voice: exactly one file must be there,
        // byte-identical to the recording.
        File[] cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice").listFiles();
        assertEquals(1, cached.length);
        assertArrayEquals(Files.readAllBytes(new File(rec.getString("filePath")).toPath()), Files.readAllBytes(cached[0].toPath()));

        String missing = "http://127.0.0.1:19301/files/none.amr";
        GtVoiceRealTimeVoiceLuaWrapper.playOnlineAudio(missing);
        // For a URL the server doesn't have, no completion arrives within 1.5 s and nothing plays.
        // A log line starting with "download " and the URL is written.
        assertNull(lua.await(LUA + "onPlayComplete__", 1500));
        assertFalse(GtVoiceRealTimeVoiceLuaWrapper.isPlaying());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("download " + missing)));
    }
}
