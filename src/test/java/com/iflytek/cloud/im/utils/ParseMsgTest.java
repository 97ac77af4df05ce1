/*
 * Checks ParseMsg against JSON written with single quotes. The first test parses a chat envelope
 * down to its image body, then an ACK, a read receipt, a tip and each of the fourteen group notice
 * types. The second checks that a message and its envelope survive a round trip through their
 * string forms. Group notices are checked by reading every input key back from the stored form, so
 * each field sent in must return under the same key with the same text.
 */
package com.iflytek.cloud.im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iflytek.cloud.im.entity.msg.ACKMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.*;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.ImageMsg;
import com.iflytek.cloud.im.entity.msg.PostRltVoice;
import com.iflytek.cloud.im.entity.msg.TipMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseMsgTest {

    /**
     * Turns single quotes into double quotes so JSON can be written inline; a nested body written
     * as \' becomes \" and so stays an escaped quote inside the outer JSON string.
     */
    static String j(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void parsesChatAckReadTipAndEachGroupNotice() throws Exception {
        // msgBody is a JSON object carried as a string, so it needs its own parse later, where the
        // w field becomes the width.
        ImMessage env = ParseMsg.parse2MsgFromJson(j("{'serviceType':1,'cmd':1,'content':{'cMsgID':'c1',"
                + "'sender':'bob','receiver':'me','seqID':7,'msgType':1,'msgBody':'{\\'fid\\':\\'f1\\',\\'w\\':3}'}}"));
        assertEquals(1, env.getServiceType());
        assertEquals(1, env.getCmd());
        // The envelope's content comes back as a string and is parsed a second time into the chat
        // fields.
        CommonMsgContent chat = ParseMsg.parse2CommonContent(env.getContent());
        assertEquals("bob", chat.getSender());
        assertEquals(7, chat.getSeqID());
        ImageMsg img = ParseMsg.parse2ImageMsg(chat);
        assertEquals("f1", img.getFid());
        assertEquals(3, img.getWidth());

        ACKMsg ack = ParseMsg.parse2Ack(j("{'cMsgID':'c1','seqID':8,'sendTime':99}"));
        assertEquals("c1", ack.getCMsgID());
        assertEquals(8, ack.getSeqID());
        assertEquals(99, ack.getSendTime());
        // Without cMsgID the ACK parse yields null, even though seqID is present.
        assertNull(ParseMsg.parse2Ack(j("{'seqID':8}")));
        assertEquals(5, ParseMsg.parse2OtherSideReadedNotifyMsg(j("{'sender':'bob','updateSeqID':5}")).getUpdateSeqID());
        TipMsg tip = ParseMsg.parse2TipMsg(j("{'tipType':2,'exContent':'x'}"));
        assertEquals(2, tip.getTipType());
        assertEquals("x", tip.getExContent());

        // Index t-1 of types and keys belongs to group message type t, so both arrays must stay in
        // the order of type numbers 1 to 14.
        Class<?>[] types = {GroupOperInviteMsg.class, GroupOperJoinMsg.class, GroupOperVerifyMsg.class,
                GroupOperInviteRespMsg.class, GroupOperJoinRespMsg.class, GroupExitMsg.class,
                GroupNotifyKickMsg.class, GroupOperInviteVerifyRespMsg.class, GroupAppointMgrMsg.class,
                GroupRevokeMgrMsg.class, GroupTransferOwnerMsg.class, GroupRemoveGroupMsg.class,
                GroupOpMgrMsg.class, GroupNewOwnerNotifyMsg.class};
        // Space-separated names of the fields each type carries besides cMsgID and gid.
        String[] keys = {"inviter", "applicant", "inviter invitee", "invitee oper", "identifier oper",
                "exitMember", "kicker kicked", "verifyType", "operator", "operator", "oldOwner", "operator",
                "modifyManager type", "oldOwner newOwner"};
        for (int t = 1; t <= 14; t++) {
            JSONObject in = new JSONObject().put("cMsgID", "n" + t).put("gid", "g1");
            for (String k : keys[t - 1].split(" ")) {
                // Fields named oper or type, or ending in Type, get the type number as an int; the
                // rest get their own name plus the number, e.g. for t=7 kicker becomes "kicker7".
                in.put(k, k.equals("oper") || k.endsWith("Type") || k.equals("type") ? t : k + t);
            }
            // The JSON carries no type field, so the second argument alone picks the concrete
            // class.
            GroupMsgContent g = ParseMsg.parse2GroupMsgContent(in.toString(), t);
            assertEquals(types[t - 1], g.getClass());
            assertEquals(t, g.getgMsgType());
            JSONObject stored = new JSONObject(g.local2String());
            // Recovers the input keys by stripping braces and quotes and splitting on commas and
            // colons, which works only because no value holds any of those characters. Comparing
            // toString results lets an int and its digits as a string count as equal.
            for (String k : in.toString().replaceAll("[{}\"]", "").split(",")) {
                String key = k.split(":")[0];
                assertEquals(key, in.get(key).toString(), stored.get(key).toString());
            }
        }
        // A type number past 14 yields null.
        assertNull(ParseMsg.parse2GroupMsgContent("{}", 15));
    }

    @Test
    public void storedAndWireFormsReadBackEqual() throws Exception {
        CommonMsgContent m = new CommonMsgContent();
        m.setSender("me");
        m.setReceiver("g1");
        m.setRecvType(1);
        m.setSeqID(3);
        m.setState(2);
        m.setHasRead(1);
        m.setMsgType(0);
        m.setPostType(1);
        m.setMsgBody(j("{'text':'hi'}"));
        // postRlt is kept as a JSON string, and the parsed voice result must print back to exactly
        // that string, key order included.
        m.setPostRlt(j("{'fid':'v1','localName':'a','dur':2}"));
        assertEquals("hi", ParseMsg.parse2TextMsg(m).getText());
        PostRltVoice voice = ParseMsg.parse2PostVoiceRlt(m);
        assertEquals("v1", voice.getPostRlt_fid());
        assertEquals(m.getPostRlt(), voice.toString());

        // The envelope's JSON must reparse to identical JSON, and its content must come back as
        // the very string the message printed.
        ImMessage env = MessageBuilder.buildGernalMessage(false, "app", m.toString());
        ImMessage back = ParseMsg.parse2MsgFromJson(env.json2String());
        assertEquals(env.json2String(), back.json2String());
        assertEquals(m.toString(), back.getContent());
    }
}
