package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanvoro.voice.lib.audio.VoiceEngine;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.tlv.protocol.SendMessageReq;
import com.lanvoro.voice.stub.VoicePeer;
import com.lanvoro.voice.stub.VoiceRoomServer;
import com.lib.commonlib.CommonLib;
import com.norletix.audio.codec.CodecManager;

import org.cocos2dx.lib.LuaCalls;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;

/** Real-time voice room jobs, from the Lua-side calls to the room server stand-in and back. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VoiceRoomTest {

    static final String LUA = "__G__GtVoiceRealTime__";
    LuaCalls lua;

    @Before
    public void setUp() throws Exception {
        VoiceRoomServer.start();
        Robolectric.buildActivity(AppActivity.class).setup();
        lua = LuaCalls.install();
    }

    void login(String user, String room) throws Exception {
        GtVoiceRealTimeVoiceLuaWrapper.initSDK("1234", 1, "/tmp/", 0, 0);
        GtVoiceRealTimeVoiceLuaWrapper.loginRoomWithUserId(user, room);
        assertEquals("{\"result\":0,\"msg\":\"\"}", lua.await(LUA + "onLoginRespWithResult__", 20000));
    }

    @Test
    public void j1_initSdkStartsEngineAndRefusesEmptyAppId() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        GtVoiceRealTimeVoiceLuaWrapper.initSDK("", 1, "/tmp/", 0, 0);
        System.setOut(out);
        assertTrue(said.toString().contains("appId is null"));

        GtVoiceRealTimeVoiceLuaWrapper.initSDK("1234", 1, "/tmp/", 0, 0);
        shadowOf(CommonLib.getInstance().getBackLooper()).idle();
        assertEquals("1234", AppConfig.getInstance().getAppId());
        assertNotNull(VoiceEngine.getInstance().getAudioRecord());
    }

    @Test
    public void j2_loginAndLogout() throws Exception {
        login("u1", "room1");
        GtVoiceRealTimeVoiceLuaWrapper.logout();
        assertEquals("{\"result\":0,\"msg\":\"\"}", lua.await(LUA + "onLogoutRespWithResult__", 5000));
    }

    @Test
    public void j3_otherMemberJoinsAndLeaves() throws Exception {
        login("u1", "room3");
        VoicePeer.join("u2", "room3").leave();
        assertEquals("{\"userId\":\"u2\",\"msgType\":100,\"voiceDuration\":0}", lua.await(LUA + "onMsgNotify__", 5000));
        assertEquals("{\"userId\":\"u2\",\"msgType\":101,\"voiceDuration\":0}", lua.await(LUA + "onMsgNotify__", 5000));
        GtVoiceRealTimeVoiceLuaWrapper.logout();
    }

    @Test
    public void j4_micUpAndDown() throws Exception {
        login("u1", "room4");
        GtVoiceRealTimeVoiceLuaWrapper.chatMicWithMicType(true, 0);
        assertEquals("{\"result\":0,\"msg\":\"\",\"status\":true}", lua.await(LUA + "onChatMicRespWithResult__", 5000));
        assertTrue(GtVoiceRealTimeVoiceLuaWrapper.getCurrentMicState());
        GtVoiceRealTimeVoiceLuaWrapper.chatMicWithMicType(false, 0);
        assertTrue(lua.await(LUA + "onChatMicRespWithResult__", 5000).contains("\"status\":false"));
        GtVoiceRealTimeVoiceLuaWrapper.logout();
    }

    @Test
    public void j5_micListHasUsersHeard() throws Exception {
        login("u1", "room5");
        GtVoiceRealTimeVoiceLuaWrapper.getChatMicList();
        assertEquals("[]", lua.await(LUA + "onChatMicList__", 5000));

        VoicePeer peer = VoicePeer.join("u2", "room5");
        CodecManager.getInstance().openEncodeHandler("peer", 1, 1);
        byte[] amr = new byte[640];
        int len = CodecManager.getInstance().encode("peer", new short[320], amr);
        for (int i = 0; i < 20; i++) {
            peer.sendAudio(Arrays.copyOf(amr, len), 16000, (byte) 1);
            Thread.sleep(50);
        }
        GtVoiceRealTimeVoiceLuaWrapper.getChatMicList();
        assertEquals("[\"u2\"]", lua.await(LUA + "onChatMicList__", 5000));
        peer.leave();
        GtVoiceRealTimeVoiceLuaWrapper.logout();
    }

    @Test
    public void j6_chatMessagesBothWays() throws Exception {
        login("u1", "room6");
        VoicePeer peer = VoicePeer.join("u2", "room6");
        GtVoiceRealTimeVoiceLuaWrapper.sendMessageWithType(1, "hello", "", 0, "e1", "e2");
        SendMessageReq got = peer.await(SendMessageReq.class, 5000);
        assertEquals("u1 hello e1", got.getUserId() + " " + got.getTextMsg() + " " + got.getExt1());

        peer.say("hi", "x1", "x2");
        lua.await(LUA + "onMsgNotify__", 5000); // u2 joined
        String msg = lua.await(LUA + "onMsgNotify__", 5000);
        assertTrue(msg, msg.contains("\"userId\":\"u2\",\"roomId\":\"room6\",\"msgType\":1,\"textMsg\":\"hi\",\"ext1\":\"x1\",\"ext2\":\"x2\""));
        peer.leave();
        GtVoiceRealTimeVoiceLuaWrapper.logout();
    }

    @Test
    public void j7_reconnectsAndLogsInAgainWhenServerReturns() throws Exception {
        login("u1", "room7");
        VoiceRoomServer.stop();
        Thread.sleep(500);
        VoiceRoomServer.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6)); // the client retries after 5 s
        assertEquals("{\"result\":0,\"msg\":\"\"}", lua.await(LUA + "onLoginRespWithResult__", 20000));
        GtVoiceRealTimeVoiceLuaWrapper.logout();
    }
}
