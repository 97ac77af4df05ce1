/*
 * Robolectric tests that drive the DatabaseManager singleton directly. setUp releases any manager
 * left from before and creates one for user "me". msg builds a CommonMsgContent whose body text,
 * "t" plus its seq, lets later assertions recognise it, and seqs maps a list to its seq ids.
 */
package com.iflytek.cloud.im.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.im.entity.conversation.Conversation;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.ACKMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.utils.ParseMsg;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private DatabaseManager db;

    @Before
    public void setUp() {
        if (DatabaseManager.getInstance() != null) {
            DatabaseManager.getInstance().release();
        }
        DatabaseManager.createInstance(RuntimeEnvironment.getApplication(), "me");
        db = DatabaseManager.getInstance();
    }

    static CommonMsgContent msg(String sender, String receiver, long seq, long time) {
        CommonMsgContent m = new CommonMsgContent();
        m.setSender(sender);
        m.setReceiver(receiver);
        m.setSeqID(seq);
        m.setSendTime(time);
        m.setMsgBody("{\"text\":\"t" + seq + "\"}");
        return m;
    }

    static List<Long> seqs(List<MessageContent> list) {
        return list.stream().map(MessageContent::getSeqID).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void conversationsPagingReadStateAckAndDeletes() throws Exception {
        // Seqs 5, 10, 15, 20 and 25 go from "me" to bob and the other 20 come from bob, which
        // gives the 20 unread messages and the last seq of 25 asserted below.
        for (int i = 1; i <= 25; i++) {
            db.saveMessage(i % 5 == 0 ? msg("me", "bob", i, 1000 + i) : msg("bob", "me", i, 1000 + i));
        }
        CommonMsgContent mine = msg("me", "ann", 0, 5000);
        db.saveMessage(mine);
        List<Conversation> convs = db.getConversations();
        assertEquals(2, convs.size());
        // The order of the conversations is not asserted here, so bob is picked by title.
        Conversation bob = convs.get(0).getConversationTitle().equals("bob") ? convs.get(0) : convs.get(1);
        assertEquals(20, bob.getNumOfNotReadMsg());
        assertEquals(25, bob.getLastMsg().getSeqID());
        assertEquals(0, bob.getConversationType());

        // With no anchor the page holds the newest 20 messages, seqs 6 to 25. Anchoring at seq 6
        // with 0 gives the five older seqs, and anchoring at seq 5 with 1 gives the 20 newer ones.
        List<MessageContent> page = db.getMessagesAfter("bob", 0, null);
        assertEquals(6L, (long) seqs(page).get(0));
        assertEquals(20, page.size());
        List<MessageContent> older = db.getMessagesAfter("bob", 0, page.get(0));
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), seqs(older));
        assertEquals(20, db.getMessagesAfter("bob", 1, older.get(4)).size());

        // Reading up to seq 10 leaves 12 unread: seqs 11 to 25 are 15 messages, minus the user's
        // own seqs 15, 20 and 25.
        db.updateSeqForConversation("bob", 10);
        assertEquals(12, db.getUnreadMessages("bob").size());
        // The user's own messages up to seq 10 become peer-read: index 4 is seq 5, so it reads 1,
        // while index 14 is seq 15, so it reads 0.
        db.updateSeqId("bob", 10);
        List<MessageContent> all = db.getMessages("bob");
        assertEquals(1, all.get(4).getPeerRead());
        assertEquals(0, all.get(14).getPeerRead());

        // The ack finds the message to ann by its cMsgID and gives it seq 30 and state 2, leaving
        // its body text unchanged.
        db.saveAckMsg(new ACKMsg(new JSONObject().put("cMsgID", mine.getCMsgID()).put("seqID", 30).put("sendTime", 6000)));
        MessageContent acked = db.getLastMessage("ann");
        assertEquals(30, acked.getSeqID());
        assertEquals(2, acked.getState());
        assertEquals("t0", ParseMsg.parse2TextMsg((CommonMsgContent) acked).getText());

        assertTrue(db.hasUnread(bob));
        assertEquals(0, db.getMessages("bob").size());
        // Once ann's conversation is gone no conversation remains, and getConversations reports
        // that as null rather than as an empty list.
        db.deleteConversation("ann");
        assertNull(db.getConversations());
        db.saveMessage(msg("bob", "me", 40, 7000));
        db.clearAll();
        assertEquals(0, db.getContactIds().size());
    }

    @Test
    public void emptyUidKeepsSessionUsersMessages() {
        ImSession.setUserId("me");
        db.saveMessage(msg("bob", "me", 1, 100));
        DatabaseManager.createInstance(RuntimeEnvironment.getApplication(), "");
        assertEquals(1, DatabaseManager.getInstance().getMessages("bob").size());
    }

    @Test
    public void groupsAndGroupNotices() throws Exception {
        db.saveGroup(new Group(new JSONObject("{\"gid\":\"g1\",\"name\":\"G1\",\"owner\":\"me\"}")));
        db.saveGroup(new Group(new JSONObject("{\"gid\":\"g2\",\"name\":\"G2\",\"owner\":\"bob\"}")));
        assertEquals(2, db.getAllGroups().size());
        // Joined and owned groups are split by owner: g2 belongs to bob and g1 to "me".
        // deleteGroupMember on g2 then removes that group from the list.
        assertEquals("g2", db.getJoinedGroups().get(0).getGid());
        assertEquals("g1", db.getOwnedGroups().get(0).getGid());
        assertEquals("G1", db.getGroupName("g1"));
        db.deleteGroupMember("g2");
        assertEquals(1, db.getAllGroups().size());

        // The second argument becomes each notice's gMsgType, as the final assertion of 6 shows;
        // deleting n1 with type 2 leaves only n2.
        db.saveGroupNotifyMsg(ParseMsg.parse2GroupMsgContent("{\"cMsgID\":\"n1\",\"gid\":\"g1\",\"applicant\":\"bob\",\"sendTime\":10}", 2));
        db.saveGroupNotifyMsg(ParseMsg.parse2GroupMsgContent("{\"cMsgID\":\"n2\",\"gid\":\"g1\",\"exitMember\":\"ann\",\"sendTime\":20}", 6));
        assertEquals("n2", db.getSystemConversation().getLastMsgID());
        assertEquals(2, db.getNotifyMsgs().size());
        assertTrue(db.hasGroupNotify());
        db.deleteByType("n1", 2);
        assertEquals(List.of("n2"), db.getGroupNotifyMsgs().stream().map(MessageContent::getCMsgID)
                .collect(java.util.stream.Collectors.toList()));
        assertEquals(6, db.getGroupNotifyMsgs().get(0).getgMsgType());
    }

    @Test
    public void systemNoticeConversationListedWithTitle() {
        db.saveMessage(msg("bob", "me", 1, 100));
        db.saveGroupNotifyMsg(ParseMsg.parse2GroupMsgContent("{\"cMsgID\":\"n1\",\"gid\":\"g1\",\"inviter\":\"bob\",\"sendTime\":50}", 1));
        List<Conversation> convs = db.getConversations();
        assertEquals(2, convs.size());
        // The system notice conversation comes second, after bob's, with type 2, one unread notice
        // and n1 as its last message.
        Conversation sys = convs.get(1);
        assertEquals("\u7fa4\u901a\u77e5", sys.getConversationTitle());
        assertEquals(2, sys.getConversationType());
        assertEquals(1, sys.getNumOfNotReadMsg());
        assertEquals("n1", sys.getLastMsg().getCMsgID());
    }
}
