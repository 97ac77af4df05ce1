/*
 * End-to-end tests that run an IMClientCore against an in-process ImServer. Results are checked
 * through callbacks, the DatabaseManager singleton, shared preferences and the server's per-user
 * queues. Every asynchronous call goes through Cb: ok asserts error 0 and returns the value, err
 * returns the code, and waitFor polls for effects that arrive without a callback. setUp resets the
 * server, pending messages, the database and two private statics before it builds a new client, so
 * no test reuses another test's session.
 */
package com.iflytek.cloud.im.core.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.ImServer;
import com.iflytek.cloud.im.core.util.SharedPrefUtil;
import com.iflytek.cloud.im.entity.User;
import com.iflytek.cloud.im.entity.conversation.Conversation;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperJoinMsg;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;
import com.iflytek.cloud.im.listener.SyncListener;
import com.iflytek.cloud.im.record.AudioPlayer;
import com.iflytek.cloud.im.record.PcmRecorder;
import com.iflytek.cloud.im.utils.MessageBuilder;
import com.iflytek.cloud.storage.StorageServer;
import com.iflytek.download.DownloadObserverInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class IMClientCoreTest {
    private ImServer server;
    private IMClientCore client;

    /** Every callback and listener of the client, recording the first answer. */
    static class Cb<T> implements ResultCallback<T>, SendMessageCallback<T>, SyncListener,
            PcmRecorder.PcmRecordListener, AudioPlayer.PlayerListener {
        /**
         * A latch of one means await returns after whichever callback fires first; later callbacks
         * still overwrite the volatile fields.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile T value;
        volatile int error;
        volatile MessageContent[] msgs;

        public void onSuccess(T v) {
            value = v;
            done.countDown();
        }

        public void onError(int code) {
            error = code;
            done.countDown();
        }

        /**
         * onFaile, onFailed and onRecordStarted all route through onError, so ok and err read
         * their code from the same field.
         */
        public void onFaile(String id, int code) {
            onError(code);
        }

        public void onMessages(MessageContent... m) {
            msgs = m;
            done.countDown();
        }

        public void onFailed(String reason, int code) {
            onError(code);
        }

        public void onRecordStarted(boolean ok) {
            // A successful start reports code 0, which lets ok treat the start of recording like
            // any other success; a failed start becomes -1.
            onError(ok ? 0 : -1);
        }

        public void onRecordReleased() {
        }

        public void onPrepared() {
        }

        /**
         * Release and prepare leave the latch alone; only completion ends a player wait.
         */
        public void onCompleted() {
            done.countDown();
        }

        Cb<T> await() throws InterruptedException {
            // Ten seconds bounds every wait, and a timeout fails the test with "no answer" instead
            // of hanging.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Lets each test pass a lambda that starts one client call with the supplied Cb and that may
     * throw checked exceptions.
     */
    interface Call<T> {
        void run(Cb<T> cb) throws Exception;
    }

    static <T> T ok(Call<T> call) throws Exception {
        Cb<T> cb = new Cb<>();
        call.run(cb);
        // error stays 0 when only onSuccess or onMessages fired, so a callback that carried no
        // value also passes, and null is returned.
        assertEquals("error code", 0, cb.await().error);
        return cb.value;
    }

    static <T> int err(Call<T> call) throws Exception {
        Cb<T> cb = new Cb<>();
        call.run(cb);
        return cb.await().error;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to ten seconds, for effects such as stored pushes that no
        // callback reports.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count fails on the last key with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Uses the same pairing as map, but values keep their type, so a boolean such as
            // accept stays a boolean in the JSON.
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static CommonMsgContent text(String to, int recvType, String text) {
        CommonMsgContent m = new CommonMsgContent();
        m.setSender("alice");
        m.setReceiver(to);
        m.setRecvType(recvType);
        // The sender is always alice. The text is spliced into JSON unescaped, so test texts must
        // avoid quotes and backslashes.
        m.setMsgBody("{\"text\":\"" + text + "\"}");
        return m;
    }

    /** A send through the push node as the server's other user would make it. */
    static JSONObject send(MessageContent m, boolean receipt) throws Exception {
        // The message's toString becomes the content of a built general or read-receipt message,
        // and that message's JSON is nested under "msg" for the server's send action.
        String content = m.toString();
        return obj("msg", new JSONObject((receipt ? MessageBuilder.buildReadReceiptMessage(false, "app", content)
                : MessageBuilder.buildGernalMessage(false, "app", content)).json2String()));
    }

    JSONObject lastOf(String uid) {
        // Returns the newest entry of that user's queue; an empty queue makes get(-1) throw.
        List<JSONObject> queue = server.queue(uid);
        return queue.get(queue.size() - 1);
    }

    static DatabaseManager db() {
        return DatabaseManager.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        // Any connection left by the previous test is disconnected before the statics below are
        // cleared.
        if (ConnectManager.getInstance() != null) {
            ConnectManager.getInstance().disconnect();
        }
        server = ImServer.start();
        server.reset();
        ImSession.pendingMessages.clear();
        if (db() != null) {
            db().release();
        }
        // Reflection nulls ConnectManager's instance and sets IMClientCore's initState back to -1,
        // so the new client does not inherit the previous test's state.
        for (Object[] f : new Object[][]{{ConnectManager.class, "instance", null}, {IMClientCore.class, "initState", -1}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        client = new IMClientCore(RuntimeEnvironment.getApplication());
        for (String other : new String[]{"bob", "carl"}) {
            // bob and carl announce themselves online through the server before each test, and
            // later assertions read what reaches their queues.
            server.as(other, "isOnline", new JSONObject());
        }
    }

    private void login(String uid) throws Exception {
        // Asserts that loginUser answers with the uid itself; every user logs in with the token
        // "tok-" plus the uid.
        assertEquals(uid, ok((Cb<Object> cb) -> client.loginUser(new User(uid, "{}"), false, "tok-" + uid, cb)));
    }

    @Test
    public void deviceLoginThenUserLoginGoesOnline() throws Exception {
        // A session id exists before any user logs in, so creating the client already performs the
        // device login.
        assertFalse(ImSession.getSessionId().isEmpty());
        login("alice");
        assertEquals("1", SharedPrefUtil.getInstance().getString("com.iflytek.cloud.im.current_user_state", "0"));
        assertTrue(server.online("alice"));
    }

    @Test
    public void sentMessageAcknowledgedOrTimedOut() throws Exception {
        login("alice");
        CommonMsgContent m = text("bob", 0, "hi");
        db().saveMessage(m);
        // The message is saved first so the ack can update its stored row. After the ack the row
        // has state 2 and a positive seq, and no message is left pending.
        assertEquals(m.getCMsgID(), ok((Cb<String> cb) -> client.sendMessage(m, 3000, cb)));
        MessageContent stored = db().getLastMessage("bob");
        assertEquals(2, stored.getState());
        assertTrue(stored.getSeqID() > 0);
        assertEquals(m.getCMsgID(), lastOf("bob").getJSONObject("content").getString("cMsgID"));
        assertTrue(ImSession.pendingMessages.isEmpty());

        // With acks withheld, the 1000 ms timeout elapses and the callback reports
        // ERROR_SEND_MSG_OVERTIME.
        server.holdAcks = true;
        assertEquals(IMClientError.ERROR_SEND_MSG_OVERTIME,
                err((Cb<String> cb) -> client.sendMessage(text("bob", 0, "again"), 1000, cb)));
    }

    @Test
    public void pushedMessageStoredAsUnreadConversation() throws Exception {
        login("alice");
        server.as("bob", "send", send(text("alice", 0, "hello"), false));
        // A push arrives without any callback, so the test polls until a conversation appears. The
        // pushed message is stored with state 3 and counts as one unread message.
        waitFor(() -> db().getConversations() != null);
        Conversation c = db().getConversations().get(0);
        assertEquals("bob", c.getConversationTitle());
        assertEquals(1, c.getNumOfNotReadMsg());
        assertEquals(3, c.getLastMsg().getState());
    }

    @Test
    public void readReceiptsReachPeerAndMarkOwnMessages() throws Exception {
        login("alice");
        server.as("bob", "send", send(text("alice", 0, "hello"), false));
        waitFor(() -> db().getLastMessage("bob") != null);
        MessageContent in = db().getLastMessage("bob");
        // The receipt is verified by polling bob's queue for cmd 4 carrying the incoming message's
        // seq as updateSeqID.
        client.sendReadReceiptFor(in, 1000);
        waitFor(() -> lastOf("bob").getInt("cmd") == 4);
        assertEquals(in.getSeqID(), lastOf("bob").getJSONObject("content").getLong("updateSeqID"));

        CommonMsgContent out = text("bob", 0, "seen?");
        db().saveMessage(out);
        ok((Cb<String> cb) -> client.sendMessage(out, 3000, cb));
        MessageContent sent = db().getLastMessage("bob");
        assertEquals(0, sent.getPeerRead());
        // A receipt needs only a receiver and a seq. bob's receipt for alice's latest seq flips
        // that stored message's peerRead from 0 to 1.
        CommonMsgContent receipt = new CommonMsgContent();
        receipt.setReceiver("alice");
        receipt.setSeqID(sent.getSeqID());
        server.as("bob", "send", send(receipt, true));
        waitFor(() -> db().getLastMessage("bob").getPeerRead() == 1);
    }

    @Test
    public void groupOperationsAnswerAndNotifyMembers() throws Exception {
        login("alice");
        String gid = ok((Cb<String> cb) -> client.createGroup(map("name", "Fans"), cb));
        assertEquals(gid, ok((Cb<List<Group>> cb) -> client.getGroupList(cb)).get(0).getGid());
        assertEquals("Fans", db().getGroupName(gid));
        assertEquals("alice", ok((Cb<Group> cb) -> client.getGroupInfo(map("gid", gid), cb)).getOwner());
        assertEquals(1, ok((Cb<List<Group>> cb) -> client.searchGroup("Fa", cb)).size());
        // With the active network removed, getGroupList still returns the created group; the
        // original network info is restored afterwards.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(gid, ok((Cb<List<Group>> cb) -> client.getGroupList(cb)).get(0).getGid());
        shadowOf(cm).setActiveNetworkInfo(net);

        server.as("bob", "joinGroup", obj("gid", gid));
        // bob's join request becomes a group notice in the local store. Accepting it clears
        // hasGroupNotify and leaves cmd 5 in bob's queue.
        waitFor(() -> db().hasGroupNotify());
        GroupMsgContent request = db().getGroupNotifyMsgs().get(0);
        assertEquals("bob", ((GroupOperJoinMsg) request).getApplicant());
        ok((Cb<String> cb) -> client.handleGroupRequest(request, true, cb));
        assertFalse(db().hasGroupNotify());
        assertEquals(5, lastOf("bob").getInt("cmd"));

        ok((Cb<String> cb) -> client.addMemberToGroup(map("gid", gid, "members", "carl"), cb));
        JSONObject invite = lastOf("carl");
        assertEquals(1, invite.getInt("cmd"));
        // carl answers the invite by echoing its cMsgID with accept set to true.
        server.as("carl", "handleRequest", obj("accept", true, "cMsgID", invite.getJSONObject("content").getString("cMsgID")));
        ok((Cb<Object> cb) -> client.kickGroupMembers(map("gid", gid, "members", "bob"), cb));
        assertEquals(7, lastOf("bob").getInt("cmd"));
        // The same managers map serves both appoint and remove. Each group operation is checked by
        // the cmd number it leaves in the affected user's queue.
        HashMap<String, Object> managers = new HashMap<>(map("gid", gid, "managers", "carl"));
        ok((Cb<String> cb) -> client.appointGroupManager(managers, cb));
        assertEquals(9, lastOf("carl").getInt("cmd"));
        ok((Cb<String> cb) -> client.removeGroupManager(managers, cb));
        assertEquals(10, lastOf("carl").getInt("cmd"));
        ok((Cb<String> cb) -> client.transferGroupOwner(map("gid", gid, "newOwner", "carl"), cb));
        assertEquals(14, lastOf("carl").getInt("cmd"));
        // After alice exits, her local copy of the group disappears, and only carl remains a
        // member on the server, because bob was kicked and carl became owner.
        ok((Cb<String> cb) -> client.exitGroup(map("gid", gid), cb));
        waitFor(() -> db().getGroup(gid) == null);
        assertEquals(6, lastOf("carl").getInt("cmd"));
        assertEquals("[\"carl\"]", server.group(gid).getJSONArray("members").toString());

        // A second group created with bob as a member is removed by its owner; its local row goes
        // away and bob's queue ends with cmd 12.
        String temp = ok((Cb<String> cb) -> client.createGroup(map("name", "Tmp", "members", "bob"), cb));
        ok((Cb<Group> cb) -> client.getGroupInfo(map("gid", temp), cb));
        ok((Cb<String> cb) -> client.removeGroup(map("gid", temp), cb));
        assertNull(db().getGroup(temp));
        assertEquals(12, lastOf("bob").getInt("cmd"));
    }

    @Test
    public void syncNeedsGroupListThenFetchesOfflineMessages() throws Exception {
        // Everything before login happens on the server side, so the client learns of it only
        // through sync.
        server.as("alice", "isOnline", new JSONObject());
        server.as("bob", "send", send(text("alice", 0, "while away"), false));
        String gid = server.as("bob", "createGroup", obj("name", "B", "members", "alice")).getString("gid");
        for (int i = 0; i < 25; i++) {
            server.as("bob", "send", send(text(gid, 1, "g" + i), false));
        }
        server.as("bob", "createGroup", obj("name", "Quiet", "members", "alice"));
        login("alice");
        // Sync refuses to run before the group list has been fetched and fails with
        // ERROR_NO_GROUPLIST.
        assertEquals(IMClientError.ERROR_NO_GROUPLIST, err((Cb<Object> cb) -> client.startSync(cb)));
        ok((Cb<List<Group>> cb) -> client.getGroupList(cb));
        Cb<Object> sync = new Cb<>();
        client.startSync(sync);
        // The 26 messages are the one direct message plus the 25 group messages; the Quiet group
        // has no messages, so it adds nothing.
        assertEquals(26, sync.await().msgs.length);
        assertEquals(25, db().getMessages(gid).size());
        // Only bob's direct message counts as unread in his conversation; the 25 group messages
        // are kept under the group id.
        assertEquals(1, db().getUnreadMessages("bob").size());
    }

    @Test
    public void checkOnlineTrueWhileConnected() throws Exception {
        login("alice");
        assertEquals(Boolean.TRUE, ok((Cb<Boolean> cb) -> client.checkOnline(cb)));
    }

    @Test
    public void downloadImageRenamedToMd5OrFails() throws Exception {
        login("alice");
        byte[] data = "image bytes".getBytes();
        CommonMsgContent m = text("alice", 0, "");
        m.setMsgType(1);
        // The picture bytes are stored on a StorageServer, and the returned fid becomes the
        // message body.
        m.setMsgBody(obj("fid", StorageServer.start().store("pic.png", data)).toString());
        DownloadObserverInfo info = ok((Cb<DownloadObserverInfo> cb) -> client.downloadFile(m, true, cb));
        File file = new File(info.getFilePath());
        // The saved file is named by the 32-digit lowercase hex MD5 of its bytes, zero-padded by
        // %032x, and it holds exactly the uploaded data.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))), file.getName());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // A fid that the storage server cannot serve makes downloadFile report
        // ERROR_DOWNLOAD_FAIL.
        m.setMsgBody(obj("fid", "3ff_missing").toString());
        assertEquals(IMClientError.ERROR_DOWNLOAD_FAIL, err((Cb<DownloadObserverInfo> cb) -> client.downloadFile(m, true, cb)));
    }

    @Test
    public void recordedPcmFileIsPlayedBack() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // The first three reads fill the buffer with a counting pattern and return the
                // full size; from the fourth read on, the source returns 0 bytes.
                if (reads.getAndIncrement() >= 3) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    buf[off + i] = (byte) (i + reads.get());
                }
                return size;
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.pcm");
        ok((Cb<Object> cb) -> client.startRecording(file.getPath(), cb));
        // Waits until a fourth read has happened, so all three full buffers were delivered before
        // stopRecord.
        waitFor(() -> reads.get() > 3);
        client.stopRecord();
        byte[] pcm = Files.readAllBytes(file.toPath());
        // This length means three full reads of 960 bytes each; reads that return 0 bytes add
        // nothing to the file.
        assertEquals(3 * 960, pcm.length);

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every buffer written to an AudioTrack is appended here, so the playback can be compared
        // byte for byte with the recorded file.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        Cb<Object> player = new Cb<>();
        client.startPlay(file.getPath(), player);
        // startPlay registers the player callback and startPcmPlay starts the output; the wait
        // ends on onCompleted.
        client.startPcmPlay();
        player.await();
        assertArrayEquals(pcm, played.toByteArray());
    }

    @Test
    public void logoutTakesUserOfflineAndGuardsCalls() throws Exception {
        login("alice");
        // logout answers with the user id, resets the stored state to "0" and takes alice off the
        // server. Afterwards a group call fails with ERROR_LOGIN_PARAMETER.
        assertEquals("alice", ok((Cb<String> cb) -> client.logout(cb, false)));
        assertEquals("0", SharedPrefUtil.getInstance().getString("com.iflytek.cloud.im.current_user_state", "0"));
        assertFalse(server.online("alice"));
        assertEquals(IMClientError.ERROR_LOGIN_PARAMETER, err((Cb<List<Group>> cb) -> client.getGroupList(cb)));
    }
}
