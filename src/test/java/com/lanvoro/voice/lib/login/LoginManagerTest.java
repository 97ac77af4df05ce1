/*
 * Drives LoginManager's v1 login against a local V1LoginServer. The server is started once for the
 * class, records the name of each request it receives, and keeps the accounts and troops it hands
 * out. Each test clears that request list and logs in through a helper that captures whichever
 * callback fires. It then checks the request sequence and the values left in the AppConfig
 * singleton. The last test builds outgoing signals with MessageConverter and round-trips each
 * through TlvManagerV1. It also checks that completing a pending message is reported exactly once
 * through MessageDispatch.
 */
package com.lanvoro.voice.lib.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.model.msgv1.Login;
import com.lanvoro.voice.lib.model.msgv1.LoginRes;
import com.lanvoro.voice.lib.model.msgv1.Logout;
import com.lanvoro.voice.lib.model.msgv1.MicReq;
import com.lanvoro.voice.lib.model.msgv1.ModeSettingReq;
import com.lanvoro.voice.lib.model.msgv1.MultiMessage;
import com.lanvoro.voice.lib.model.msgv1.ShutupReq;
import com.lanvoro.voice.lib.model.msgv1.ThirdUser;
import com.lanvoro.voice.lib.tlv.protocolv1.LogoutReq;
import com.lanvoro.voice.lib.tlv.protocolv1.message.TextMessageReq;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.http.HttpRequestCallback;
import com.renvatec.tlv.v1.TlvManagerV1;
import com.renvatec.tlv.v1.TlvSignal;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The v1 login path, against the V1LoginServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Shared by every test; setUp clears its request list so each test's assertions see only the
     * requests that test caused.
     */
    static V1LoginServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = V1LoginServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        CommonLib.getInstance().init(RuntimeEnvironment.getApplication());
        server.requests.clear();
    }

    private static Object login(Login login) {
        // A one-element array lets the anonymous callback store its value. login() reads it right
        // after LoginManager.login returns, so it holds a value only if a callback fired before
        // that return, and is null otherwise.
        Object[] out = new Object[1];
        new LoginManager().login(login, new HttpRequestCallback() {
            @Override
            public void onResult(Object result) {
                out[0] = result;
            }

            @Override
            public void onError(Exception e) {
                // Errors are returned, not thrown, so a caller that casts the result to LoginRes
                // gets a ClassCastException when the login failed.
                out[0] = e;
            }
        });
        return out[0];
    }

    /**
     * The Login built here has a room and a third-party user but no password, so the first login
     * for a uid is the one that fetches the account.
     */
    private static Login thirdLogin(String uid, String nickname, String room) {
        Login login = new Login();
        login.setRoomId(room);
        login.setThirdUser(new ThirdUser(uid, nickname));
        return login;
    }

    @Test
    public void firstThirdPartyLoginGetsAccountAndTroops() {
        LoginRes res = (LoginRes) login(thirdLogin("u1", "Ann", "room1"));

        assertEquals(0, res.getResult());
        // A first third-party login asks for the account and then the troop, in that order. The
        // expected yunvaId is the id the server stored under the key "/u1".
        assertEquals(Arrays.asList("GetGmgcUserInfoReq", "GetTroopsInfoReq"), server.requests);
        AppConfig config = AppConfig.getInstance();
        assertEquals("room1", config.getSessionId());
        assertEquals(server.thirdUsers.get("/u1"), Long.valueOf(config.getYunvaId()));
        assertEquals(server.troops.get("room1"), config.getTroopsId());
        assertEquals("Ann", config.getNickname());
    }

    @Test
    public void secondThirdPartyLoginTakesStoredPath() {
        Login login = thirdLogin("u2", "Bob", "room2");
        login(login);
        // The nickname is cleared so the next assertion shows that the second login writes "Bob"
        // again from the Login's third user.
        AppConfig.getInstance().setNickname("");
        server.requests.clear();

        LoginRes res = (LoginRes) login(login);

        assertEquals(0, res.getResult());
        // Only the troop request is sent the second time, because the same Login object now
        // carries what the first login set on it.
        assertEquals(Arrays.asList("GetTroopsInfoReq"), server.requests);
        assertEquals(String.valueOf(server.thirdUsers.get("/u2")), AppConfig.getInstance().getYunvaId());
        assertEquals("Bob", AppConfig.getInstance().getNickname());
        assertEquals(login.getPassword(), AppConfig.getInstance().getUserId()); // the stored password, as the first login set it
    }

    @Test
    public void nullUserInfoReachesCallerAsError() {
        List<Object> got = new ArrayList<>();
        // A null user info must become exactly one onError call, not an onResult with null and not
        // an exception thrown out of onResult.
        new LoginUserInfoCallback(null, null, new HttpRequestCallback() {
            public void onResult(Object result) {
                got.add(result);
            }

            public void onError(Exception e) {
                got.add(e);
            }
        }).onResult(null);
        assertEquals(1, got.size());
        assertTrue(got.get(0) instanceof Exception);
    }

    @Test
    public void authRefusedGivesServerResult() {
        // With neither a third user nor a password, the login registers an account, authenticates
        // it and then fetches the troop.
        Login login = new Login();
        login.setRoomId("room3");
        assertEquals(0, ((LoginRes) login(login)).getResult());
        assertEquals(Arrays.asList("RegisterReq", "AuthReq", "GetTroopsInfoReq"), server.requests);
        // The same Login now carries a password the server refuses, so the second login yields a
        // LoginRes holding the server's code and message rather than an error.
        login.setPassword("wrong");

        LoginRes res = (LoginRes) login(login);

        assertEquals(1001, res.getResult());
        assertEquals("yunvaId or password error", res.getMsg());
    }

    /**
     * Encodes and then decodes the signal, so the assertions see the fields that survive the wire
     * format rather than those of the built object.
     */
    private static TlvSignal roundTrip(TlvSignal signal) {
        return TlvManagerV1.getInstance().decode(TlvManagerV1.getInstance().encodeData(signal));
    }

    @Test
    public void converterBuildsSignalsAndCompletesThroughDispatch() {
        // buildSignal copies these config values into the signals: yunvaId "42" arrives as Long
        // 42, troopsId as given, and the nickname lands in the mode request.
        AppConfig.getInstance().setYunvaId("42");
        AppConfig.getInstance().setTroopsId("t9");
        AppConfig.getInstance().setNickname("Ann");
        MessageConverter converter = new MessageConverter();
        // Called before any buildSignal, so the MicReq built below can later be found by its
        // serial number in completeMessage.
        converter.ensurePendingMap();

        LogoutReq logout = (LogoutReq) roundTrip(converter.buildSignal(new Logout()));
        assertEquals("t9", logout.getTroopsId());
        assertEquals(Long.valueOf(42), logout.getYunvaId());
        MultiMessage multi = new MultiMessage();
        multi.setMsgType((byte) 2);
        multi.setTextMsg("hi");
        multi.setVoiceUrl("http://v/1.amr");
        // Message type 2 puts the voice URL into the rich text and leaves the text field null,
        // even though a text message is set.
        TextMessageReq text = (TextMessageReq) roundTrip(converter.buildSignal(multi));
        assertNull(text.getText());
        assertEquals("http://v/1.amr", text.getRichText());
        MicReq mic = new MicReq();
        mic.setMicType((byte) 1);
        // The byte mic type 1 reaches the wire as the string "1".
        assertEquals("1", ((com.lanvoro.voice.lib.tlv.protocolv1.MicReq) roundTrip(converter.buildSignal(mic))).getActionType());
        ModeSettingReq mode = new ModeSettingReq();
        mode.setMicMode(1);
        mode.setLeaderMode(2);
        com.lanvoro.voice.lib.tlv.protocolv1.ModeSettingReq modeReq =
                (com.lanvoro.voice.lib.tlv.protocolv1.ModeSettingReq) roundTrip(converter.buildSignal(mode));
        assertEquals(Arrays.asList((byte) 1, 2, "Ann"), Arrays.asList(modeReq.getMode(), modeReq.getLeaderMode(), modeReq.getNickname()));
        ShutupReq shutup = new ShutupReq();
        shutup.setTargetUserId("7");
        shutup.setTimeout(60);
        com.lanvoro.voice.lib.tlv.protocolv1.ShutupReq shutupReq =
                (com.lanvoro.voice.lib.tlv.protocolv1.ShutupReq) roundTrip(converter.buildSignal(shutup));
        // The string target id "7" becomes the long 7, and the timeout stays 60.
        assertEquals(Arrays.asList(7L, 60), Arrays.asList(shutupReq.getTargetYunvaId(), shutupReq.getTimeout()));

        List<Object> sent = new ArrayList<>();
        MessageCallback callback = new MessageCallback() {
            public void onError(int msgType, Object msg) {}
            public void onMessage(int msgType, Object msg) {}
            public void onStatus(int msgType, Object msg) {}
            public void onSend(boolean isSuc, int msgType, Object msg) {
                sent.addAll(Arrays.asList(isSuc, msgType, msg));
            }
        };
        // MessageDispatch is a singleton, so the callback is removed in finally to stop it from
        // seeing sends made by later tests.
        MessageDispatch.getInstance().addMessageCallback(callback);
        try {
            // Completing the same serial twice yields one onSend, carrying the first call's false
            // and the original MicReq object. The size check of three shows the second call found
            // nothing left to report.
            converter.completeMessage(mic.getMessageSerialNum(), false);
            converter.completeMessage(mic.getMessageSerialNum(), true);
        } finally {
            MessageDispatch.getInstance().removeMessageCallback(callback);
        }
        assertEquals(Arrays.asList(false, 5), sent.subList(0, 2));
        assertSame(mic, sent.get(2));
        assertEquals(3, sent.size());
    }
}
