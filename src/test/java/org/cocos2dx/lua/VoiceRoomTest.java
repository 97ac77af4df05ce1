/*
 * Drives the Lua-facing voice wrapper end to end. Each test calls static methods of
 * GtVoiceRealTimeVoiceLuaWrapper, VoiceRoomServer and VoicePeer play the far side of the room, and
 * LuaCalls captures the JSON each Lua callback receives. Tests run in name order (j1 to j7, then
 * k1 to k6, so k5 runs before k6) because SDK state is process-wide, and k6 relies on what k4 left
 * behind. Every test that logs in also logs out, waiting for both logout replies. The k tests
 * judge audio by the RMS of frames u1 pushes and of blocks the shadowed AudioTrack plays.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lanvoro.voice.lib.audio.VoiceEngine;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.tlv.protocol.SendMessageReq;
import com.lanvoro.voice.stub.VoicePeer;
import com.lanvoro.voice.stub.VoiceRoomServer;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.norletix.audio.codec.CodecManager;

import org.cocos2dx.lib.LuaCalls;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/** Real-time voice room jobs, from the Lua-side calls to the room server stand-in and back. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoiceRoomTest {

    /**
     * Each awaited name is this prefix plus the callback name and a trailing double underscore,
     * for example __G__GtVoiceRealTime__onLoginRespWithResult__.
     */
    static final String LUA = "__G__GtVoiceRealTime__";
    /**
     * await(name, ms) gives the argument of the next call to that Lua function; j7's loop treats a
     * null result as no call yet.
     */
    LuaCalls lua;
    /**
     * Holds the real System.out so tearDown can restore it after j1 redirects output.
     */
    PrintStream out;

    @Before
    public void setUp() throws Exception {
        VoiceRoomServer.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        out = System.out;
        lua = LuaCalls.install();
    }

    @After
    public void tearDown() {
        // This restores output even when j1 fails between its redirect and its own restore.
        System.setOut(out);
    }

    /** The SDK is process-wide: take the wrapper's callback and the app id back out for the other test classes. */
    @AfterClass
    public static void leaveSdkAsFound() throws Exception {
        // The wrapper keeps its callback in the private static field instance, which is read here
        // by reflection.
        Field wrapper = GtVoiceRealTimeVoiceLuaWrapper.class.getDeclaredField("instance");
        wrapper.setAccessible(true);
        MessageDispatch.getInstance().removeMessageCallback((MessageCallback) wrapper.get(null));
        AppConfig.getInstance().setAppId("");
        // This deletes the sine file that feedCapture wrote to the path named by the
        // SMARTVOICE_CAPTURE_PCM environment variable.
        Files.deleteIfExists(Paths.get(System.getenv("SMARTVOICE_CAPTURE_PCM")));
    }

    void login(String user, String room) throws Exception {
        // initSDK runs before every login, so a test does not depend on an earlier one having
        // initialised the SDK.
        GtVoiceRealTimeVoiceLuaWrapper.initSDK("1234", 1, "/tmp/", 0, 0);
        GtVoiceRealTimeVoiceLuaWrapper.loginRoomWithUserId(user, room);
        assertEquals("{\"result\":0,\"msg\":\"\"}", lua.await(LUA + "onLoginRespWithResult__", 20000));
    }

    /** Lua hears of the logout at once and again when the service has torn down; the next test needs the latter. */
    void logout() throws Exception {
        GtVoiceRealTimeVoiceLuaWrapper.logout();
        assertEquals("{\"result\":0,\"msg\":\"\"}", lua.await(LUA + "onLogoutRespWithResult__", 5000));
        assertEquals("{\"result\":0,\"msg\":\"\"}", lua.await(LUA + "onLogoutRespWithResult__", 5000));
    }

    @Test
    public void j1_initSdkStartsEngineAndRefusesEmptyAppId() throws Exception {
        PrintStream out = System.out;
        // The empty app id is refused only by printing a message, so stdout is captured to find
        // that text.
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        GtVoiceRealTimeVoiceLuaWrapper.initSDK("", 1, "/tmp/", 0, 0);
        System.setOut(out);
        assertTrue(said.toString().contains("appId is null"));

        GtVoiceRealTimeVoiceLuaWrapper.initSDK("1234", 1, "/tmp/", 0, 0);
        // Idling the SDK's background looper runs the start-up work it queued, so the app id and
        // the engine's AudioRecord are in place before the checks.
        shadowOf(CommonLib.getInstance().getBackLooper()).idle();
        assertEquals("1234", AppConfig.getInstance().getAppId());
        assertNotNull(VoiceEngine.getInstance().getAudioRecord());
    }

    @Test
    public void j2_loginAndLogout() throws Exception {
        GtVoiceRealTimeVoiceLuaWrapper.initSDK("1234", 1, "/tmp/", 0, 0);
        GtVoiceRealTimeVoiceLuaWrapper.loginRoomWithUserId("", "room1"); // refused before sending; Lua still hears it
        assertEquals("{\"result\":10000,\"msg\":\"useId and roomId can not be null\"}", lua.await(LUA + "onLoginRespWithResult__", 5000));
        login("u1", "room1");
        logout();
    }

    @Test
    public void j3_otherMemberJoinsAndLeaves() throws Exception {
        login("u1", "room3");
        // The peer leaves right after joining, yet Lua must get both notices in order: msgType 100
        // for the join, then 101 for the leave.
        VoicePeer.join("u2", "room3").leave();
        assertEquals("{\"userId\":\"u2\",\"msgType\":100,\"voiceDuration\":0}", lua.await(LUA + "onMsgNotify__", 5000));
        assertEquals("{\"userId\":\"u2\",\"msgType\":101,\"voiceDuration\":0}", lua.await(LUA + "onMsgNotify__", 5000));
        logout();
    }

    @Test
    public void j4_micUpAndDown() throws Exception {
        login("u1", "room4");
        // The second argument is 0 in every mic call in this class.
        GtVoiceRealTimeVoiceLuaWrapper.chatMicWithMicType(true, 0);
        assertEquals("{\"result\":0,\"msg\":\"\",\"status\":true}", lua.await(LUA + "onChatMicRespWithResult__", 5000));
        assertTrue(GtVoiceRealTimeVoiceLuaWrapper.getCurrentMicState());
        GtVoiceRealTimeVoiceLuaWrapper.chatMicWithMicType(false, 0);
        assertTrue(lua.await(LUA + "onChatMicRespWithResult__", 5000).contains("\"status\":false"));
        logout();
    }

    @Test
    public void j5_micListHasUsersHeard() throws Exception {
        login("u1", "room5");
        GtVoiceRealTimeVoiceLuaWrapper.getChatMicList();
        // No one has been heard yet, so the list is an empty JSON array.
        assertEquals("[]", lua.await(LUA + "onChatMicList__", 5000));

        VoicePeer peer = VoicePeer.join("u2", "room5");
        CodecManager.getInstance().openEncodeHandler("peer", 1, 1);
        byte[] amr = new byte[640];
        // encode returns the length of the encoded frame, and copyOf trims the 640-byte buffer to
        // that length.
        int len = CodecManager.getInstance().encode("peer", new short[320], amr);
        // Twenty frames of encoded silence, 320 samples (20 ms at 16 kHz) each, are sent 50 ms
        // apart, about one second in all, before u2 appears in the list.
        for (int i = 0; i < 20; i++) {
            peer.sendAudio(Arrays.copyOf(amr, len), 16000, (byte) 1);
            Thread.sleep(50);
        }
        GtVoiceRealTimeVoiceLuaWrapper.getChatMicList();
        assertEquals("[\"u2\"]", lua.await(LUA + "onChatMicList__", 5000));
        peer.leave();
        logout();
    }

    @Test
    public void j6_chatMessagesBothWays() throws Exception {
        login("u1", "room6");
        VoicePeer peer = VoicePeer.join("u2", "room6");
        GtVoiceRealTimeVoiceLuaWrapper.sendMessageWithType(1, "hello", "", 0, "e1", "e2");
        // The peer receives u1's chat as a SendMessageReq; only the sender, the text and ext1 are
        // checked.
        SendMessageReq got = peer.await(SendMessageReq.class, 5000);
        assertEquals("u1 hello e1", got.getUserId() + " " + got.getTextMsg() + " " + got.getExt1());

        peer.say("hi", "x1", "x2");
        lua.await(LUA + "onMsgNotify__", 5000); // u2 joined
        String msg = lua.await(LUA + "onMsgNotify__", 5000);
        assertTrue(msg, msg.contains("\"userId\":\"u2\",\"roomId\":\"room6\",\"msgType\":1,\"textMsg\":\"hi\",\"ext1\":\"x1\",\"ext2\":\"x2\""));
        peer.leave();
        logout();
    }

    @Test
    public void j7_reconnectsAndLogsInAgainWhenServerReturns() throws Exception {
        login("u1", "room7");
        // The 500 ms outage drops the client's connection. Each round below moves the Robolectric
        // clock 1 s and waits 300 ms for a new login reply, so the test gives up after 60 virtual
        // seconds, about 18 real ones.
        VoiceRoomServer.stop();
        Thread.sleep(500);
        VoiceRoomServer.start();
        String again = null;
        for (int i = 0; i < 60 && again == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the client retries after 5 s
            again = lua.await(LUA + "onLoginRespWithResult__", 300);
        }
        assertEquals("{\"result\":0,\"msg\":\"\"}", again);
        logout();
    }

    // ---- live audio (u1 = this app; u2 = VoicePeer) ----

    final List<Double> played = Collections.synchronizedList(new ArrayList<>());

    /** Writes a 440 Hz sine for the capture stand-in and grants the microphone. */
    void feedCapture() throws Exception {
        // 16000 samples × 2 bytes × 3 s = 96000 bytes, written in native byte order.
        ByteBuffer pcm = ByteBuffer.allocate(16000 * 2 * 3).order(ByteOrder.nativeOrder());
        for (int i = 0; i < 16000 * 3; i++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        }
        Files.write(Paths.get(System.getenv("SMARTVOICE_CAPTURE_PCM")), pcm.array());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** u2 speaks a sine of the amplitude, one AMR-WB frame per 20 ms, until the flag drops. */
    Thread speak(VoicePeer peer, AtomicBoolean on) {
        // Each call adds one more listener, so in k6 every played block is recorded twice; heard()
        // takes only the maximum, so the duplicates do not change the result.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> played.add(rms(ByteBuffer.wrap(bytes)
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer())));
        String enc = "u2-enc-" + System.nanoTime(); // an encoder per thread, and at most 10 s if a test fails early
        Thread t = new Thread(() -> {
            CodecManager.getInstance().openEncodeHandler(enc, 1, 1);
            short[] pcm = new short[320];
            byte[] amr = new byte[640];
            for (int n = 0; on.get() && n < 500; n++) {
                for (int i = 0; i < 320; i++) {
                    // The index n*320+i carries the phase on from frame to frame, so the tone has
                    // no jump at frame borders.
                    pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 320 + i) / 16000));
                }
                peer.sendAudio(Arrays.copyOf(amr, CodecManager.getInstance().encode(enc, pcm, amr)), 16000, (byte) 1);
                // A 20 ms pause after each frame paces sending near real time, one frame per frame
                // length.
                LockSupport.parkNanos(20_000_000);
            }
            CodecManager.getInstance().closeEncodeHandler(enc);
        });
        t.start();
        return t;
    }

    /** The loudest frame this app played during the next ms. */
    double heard(long ms) throws InterruptedException {
        Thread.sleep(300); // lets what was queued drain
        played.clear();
        Thread.sleep(ms);
        // Streaming a synchronizedList must happen under its lock, or the listener thread could
        // add entries during the read.
        synchronized (played) {
            return played.stream().mapToDouble(Double::doubleValue).max().orElse(0);
        }
    }

    /**
     * Reads the buffer from its position to its limit and uses it up. Math.max(n, 1) makes an
     * empty buffer give 0 rather than NaN. A sine of amplitude 8000 has an RMS near 8000/√2 ≈
     * 5657, well above the 3000 the tests require.
     */
    static double rms(ShortBuffer s) {
        double sum = 0;
        int n = s.remaining();
        while (s.hasRemaining()) {
            double v = s.get();
            sum += v * v;
        }
        return Math.sqrt(sum / Math.max(n, 1));
    }

    VoicePeer micUp() throws Exception {
        // The capture file and the microphone permission are in place before login and mic-up. k1
        // and k5 both use room8 with u2 as the listener.
        feedCapture();
        login("u1", "room8");
        VoicePeer peer = VoicePeer.join("u2", "room8");
        GtVoiceRealTimeVoiceLuaWrapper.chatMicWithMicType(true, 0);
        assertTrue(lua.await(LUA + "onChatMicRespWithResult__", 5000).contains("\"status\":true"));
        return peer;
    }

    @Test
    public void k1_micUpSendsFedSignalAndListenerPlays() throws Exception {
        VoicePeer peer = micUp();
        CodecManager.getInstance().openDecodeHandler("u1-at-u2", 1);
        short[] pcm = new short[640];
        // crossings counts sign changes in frames 10 to 19. 200 ms of 440 Hz is 88 cycles, about
        // 176 sign changes, and the check below allows 162 to 190. Sign changes at frame borders
        // are not counted because j starts at 1.
        int crossings = 0;
        double loud = 0;
        for (int i = 0; i < 20; i++) {
            // peer.audio queues the audio messages u1 pushes into the room.
            SendMessageReq frame = peer.audio.poll(5, TimeUnit.SECONDS);
            assertEquals("u1", frame.getUserId());
            // decode returns the number of samples written into pcm, and only those are measured.
            int len = CodecManager.getInstance().decode("u1-at-u2", frame.getMsgBody(), pcm);
            for (int j = 1; i >= 10 && j < len; j++) { // past the codec's start-up
                crossings += (pcm[j - 1] < 0) != (pcm[j] < 0) ? 1 : 0;
            }
            loud = Math.max(loud, rms(ShortBuffer.wrap(pcm, 0, len)));
        }
        assertTrue("rms " + loud, loud > 3000);
        assertTrue("crossings " + crossings, Math.abs(crossings - 176) < 15); // 440 Hz over 10 frames of 20 ms
        // The mic goes down without waiting for the reply; the rest of the test checks playback of
        // u2's voice.
        GtVoiceRealTimeVoiceLuaWrapper.chatMicWithMicType(false, 0);

        AtomicBoolean on = new AtomicBoolean(true);
        Thread t = speak(peer, on);
        assertTrue(heard(500) > 3000);
        on.set(false);
        t.join();
        peer.leave();
        logout();
    }

    @Test
    public void k2_shieldStopsOneSpeaker() throws Exception {
        login("u1", "room9");
        VoicePeer peer = VoicePeer.join("u2", "room9");
        AtomicBoolean on = new AtomicBoolean(true);
        Thread t = speak(peer, on);
        assertTrue(heard(500) > 3000);
        GtVoiceRealTimeVoiceLuaWrapper.addShieldWithUserId("u2");
        // While u2 is shielded nothing is played at all, so the loudest frame must be exactly 0.
        assertEquals(0, heard(500), 0);
        GtVoiceRealTimeVoiceLuaWrapper.removeShieldWithUserId("u2");
        assertTrue(heard(500) > 3000);
        on.set(false);
        t.join();
        peer.leave();
        logout();
    }

    @Test
    public void k3_pauseStopsAllIncomingAudio() throws Exception {
        login("u1", "room10");
        VoicePeer peer = VoicePeer.join("u2", "room10");
        AtomicBoolean on = new AtomicBoolean(true);
        Thread t = speak(peer, on);
        assertTrue(heard(500) > 3000);
        // Pausing silences every incoming speaker, so with u2 as the only speaker the result
        // matches the shield case.
        GtVoiceRealTimeVoiceLuaWrapper.setPausePlayRealAudio(true);
        assertEquals(0, heard(500), 0);
        GtVoiceRealTimeVoiceLuaWrapper.setPausePlayRealAudio(false);
        assertTrue(heard(500) > 3000);
        on.set(false);
        t.join();
        peer.leave();
        logout();
    }

    @Test
    public void k4_userVolumeReachesLuaAndScalesSamples() throws Exception {
        login("u1", "room11");
        VoicePeer peer = VoicePeer.join("u2", "room11");
        AtomicBoolean on = new AtomicBoolean(true);
        Thread t = speak(peer, on);
        double full = heard(500);
        GtVoiceRealTimeVoiceLuaWrapper.setUserVolumeLevel("u2", 0.5f);
        assertEquals("{\"result\":0,\"msg\":\"Success\",\"userId\":\"u2\",\"volume\":0.5}",
                lua.await(LUA + "volumeValueChangeWithResult__", 5000));
        double half = heard(500);
        // Volume 0.5 should halve each sample, so the RMS ratio must fall between 0.4 and 0.6.
        assertTrue(full + " -> " + half, Math.abs(half / full - 0.5) < 0.1);
        on.set(false);
        t.join();
        peer.leave();
        logout();
    }

    @Test
    public void k6_longerMessageAfterShorterOnesPlays() throws Exception {
        login("u1", "room12");
        VoicePeer peer = VoicePeer.join("u3", "room12"); // k4 left u2 at half volume
        AtomicBoolean on = new AtomicBoolean(true);
        Thread t = speak(peer, on);
        assertTrue(heard(500) > 3000);
        on.set(false);
        t.join();
        CodecManager.getInstance().openEncodeHandler("u3-two", 1, 1);
        byte[] amr = new byte[640];
        int len = CodecManager.getInstance().encode("u3-two", new short[320], amr);
        // copyOf makes a 2×len array with the first frame and zero padding, and arraycopy then
        // copies the same frame into the second half.
        byte[] two = Arrays.copyOf(amr, 2 * len);
        System.arraycopy(amr, 0, two, len, len);
        peer.sendAudio(two, 16000, (byte) 1); // two frames: twice the samples of each message before
        // The previous speaker thread has already been joined, so the flag is raised again for a
        // new thread.
        on.set(true);
        t = speak(peer, on);
        assertTrue(heard(500) > 3000);
        on.set(false);
        t.join();
        peer.leave();
        logout();
    }

    @Test
    public void k5_micDownStopsPush() throws Exception {
        VoicePeer peer = micUp();
        // One frame confirms u1 is pushing before the mic goes down.
        assertNotNull(peer.audio.poll(5, TimeUnit.SECONDS));
        GtVoiceRealTimeVoiceLuaWrapper.chatMicWithMicType(false, 0);
        assertTrue(lua.await(LUA + "onChatMicRespWithResult__", 5000).contains("\"status\":false"));
        // Frames already in flight get 300 ms to arrive and are then discarded, so any frame
        // within the next 500 ms would mean push had not stopped.
        Thread.sleep(300);
        peer.audio.clear();
        assertNull(peer.audio.poll(500, TimeUnit.MILLISECONDS));
        peer.leave();
        logout();
    }
}
