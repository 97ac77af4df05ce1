/*
 * Converts JSON text received from the server into message entity objects. String-based parsers
 * build a JSONObject, pass it to the matching entity constructor and return null for null input.
 * Content-based parsers take an already parsed CommonMsgContent and check its numeric message
 * type, and its post type for post results. They parse the body or post-result string only when
 * the types match and return null otherwise. Group notifications are chosen by a caller-supplied
 * code from 1 to 14, and the built object is stamped with that code. Most methods pass
 * JSONException on to the caller; the ACK and group parsers catch it and return null.
 */
package com.iflytek.cloud.im.utils;

import com.iflytek.cloud.im.entity.msg.ACKMsg;
import com.iflytek.cloud.im.entity.msg.AVControlMessageContent;
import com.iflytek.cloud.im.entity.msg.AudioMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupAppointMgrMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupExitMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupNewOwnerNotifyMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupNotifyKickMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOpMgrMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteRespMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteVerifyRespMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperJoinMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperJoinRespMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperVerifyMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupRemoveGroupMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupRevokeMgrMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupTransferOwnerMsg;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.ImageMsg;
import com.iflytek.cloud.im.entity.msg.OtherSideReadedNotifyMsg;
import com.iflytek.cloud.im.entity.msg.PostRltText;
import com.iflytek.cloud.im.entity.msg.PostRltVoice;
import com.iflytek.cloud.im.entity.msg.ReadedReceiptMsg;
import com.iflytek.cloud.im.entity.msg.SystemMsgContent;
import com.iflytek.cloud.im.entity.msg.TextMsg;
import com.iflytek.cloud.im.entity.msg.TipMsg;
import com.iflytek.cloud.im.entity.msg.VideoMsg;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseMsg {

	/**
	 * The private helpers guard against a null object, but their callers here always pass a
	 * freshly constructed JSONObject.
	 */
	private static TextMsg toTextMsg(JSONObject pJson) throws JSONException {
		if (pJson == null) {
			return null;
		}
		return new TextMsg(pJson);
	}

	private static VideoMsg toVideoMsg(JSONObject pJson) throws JSONException {
		if (pJson == null) {
			return null;
		}
		return new VideoMsg(pJson);
	}

	private static ImageMsg toImageMsg(JSONObject pJson) throws JSONException {
		if (pJson == null) {
			return null;
		}
		return new ImageMsg(pJson);
	}

	private static AudioMsg toAudioMsg(JSONObject pJson) throws JSONException {
		if (pJson == null) {
			return null;
		}
		return new AudioMsg(pJson);
	}

	/**
	 * Catches JSONException from the ACKMsg constructor and returns null, so parse2Ack and other
	 * callers get null rather than an exception for a malformed ACK.
	 */
	public static ACKMsg getAck(JSONObject pJson) {
		try {
			return new ACKMsg(pJson);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 将服务器回传的数据转换为语音通话消息实体类。
	 */
	public static AVControlMessageContent parse2AVMsgContent(String pJsonString) throws JSONException {

		if (pJsonString == null) {
			return null;
		}
		JSONObject json = new JSONObject(pJsonString);
		return new AVControlMessageContent(json);
	}

	/**
	 * Never throws: a null string gives null, and invalid JSON is printed and also gives null.
	 */
	public static ACKMsg parse2Ack(String pJsonString) {
		if (pJsonString == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(pJsonString);
			return getAck(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * In this class type code 2 selects audio. Any other type, or a missing body, yields null, and
	 * a body that is not valid JSON throws JSONException. pContent itself must be non-null.
	 */
	public static AudioMsg parse2AudioMsg(CommonMsgContent pContent) throws JSONException {
		if (pContent.getMsgType() != 2) {
			return null;
		}
		String msgBody = pContent.getMsgBody();
		if (msgBody == null) {
			return null;
		}
		JSONObject audioJson = new JSONObject(msgBody);
		return toAudioMsg(audioJson);
	}

	/**
	 * 将服务器的数据转化为通用消息类
	 * */
	public static CommonMsgContent parse2CommonContent(String pJsonString) throws JSONException {
		if (pJsonString == null) {
			return null;
		}
		JSONObject json = new JSONObject(pJsonString);
		return new CommonMsgContent(json);
	}

	/**
	 * 见String转为群组消息类
	 * 
	 * @param json
	 * @param pType
	 *            类型
	 */
	public static GroupMsgContent parse2GroupMsgContent(String json, int pType) {
		if (json == null) {
			return null;
		}
		JSONObject jObject = null;
		// JSON errors are caught here, so unlike the other string parsers this one never throws
		// for malformed input.
		try {
			jObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		GroupMsgContent content = null;
		// Each code maps to one notification class; for example, pType 7 builds a
		// GroupNotifyKickMsg. Codes outside 1 to 14 leave content null, and null is returned
		// without setting a type.
		switch (pType) {
		case 1:
			content = new GroupOperInviteMsg(jObject);
			break;
		case 2:
			content = new GroupOperJoinMsg(jObject);
			break;
		case 3:
			content = new GroupOperVerifyMsg(jObject);
			break;
		case 4:
			content = new GroupOperInviteRespMsg(jObject);
			break;
		case 5:
			content = new GroupOperJoinRespMsg(jObject);
			break;
		case 6:
			content = new GroupExitMsg(jObject);
			break;
		case 7:
			content = new GroupNotifyKickMsg(jObject);
			break;
		case 8:
			content = new GroupOperInviteVerifyRespMsg(jObject);
			break;
		case 9:
			content = new GroupAppointMgrMsg(jObject);
			break;
		case 10:
			content = new GroupRevokeMgrMsg(jObject);
			break;
		case 11:
			content = new GroupTransferOwnerMsg(jObject);
			break;
		case 12:
			content = new GroupRemoveGroupMsg(jObject);
			break;
		case 13:
			content = new GroupOpMgrMsg(jObject);
			break;
		case 14:
			content = new GroupNewOwnerNotifyMsg(jObject);
			break;
		default:
			break;
		}
		// The dispatch code is copied into the entity, so the pType passed in can be read back
		// from the returned object.
		if (content != null) {
			content.setgMsgType(pType);
		}
		return content;
	}

	/**
	 * Type code 1 selects images, with the same null and exception rules as parse2AudioMsg.
	 */
	public static ImageMsg parse2ImageMsg(CommonMsgContent pContent) throws JSONException {
		if (pContent.getMsgType() != 1) {
			return null;
		}
		String msgBody = pContent.getMsgBody();
		if (msgBody == null) {
			return null;
		}
		JSONObject imgJson = new JSONObject(msgBody);
		return toImageMsg(imgJson);
	}

	/**
	 * 解析新的消息格式
	 * */
	public static ImMessage parse2MsgFromJson(String pMsgJson) throws JSONException {
		// There is no null check here: pMsgJson goes straight to the JSONObject constructor.
		// ImMessage is filled by getMessageObject after it is constructed.
		JSONObject jObject = new JSONObject(pMsgJson);
		ImMessage message = new ImMessage();
		message.getMessageObject(jObject);
		return message;
	}

	/**
	 * 对方已读回执通知的解析
	 * */
	public static OtherSideReadedNotifyMsg parse2OtherSideReadedNotifyMsg(String pJsonString) throws JSONException {
		if (pJsonString == null) {
			return null;
		}
		JSONObject json = new JSONObject(pJsonString);
		return new OtherSideReadedNotifyMsg(json);
	}

	/**
	 * A text post result is read only when the message type is 2 and the post type is 2. The
	 * post-result string, not the body, is parsed by PostRltText.parseJson into a new object.
	 */
	public static PostRltText parse2PostTextRlt(CommonMsgContent pContent) throws JSONException {
		if (pContent.getMsgType() != 2 || pContent.getPostType() != 2) {
			return null;
		}
		String rlt = pContent.getPostRlt();
		if (rlt == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(rlt);
		PostRltText rltText = new PostRltText();
		rltText.parseJson(jsonObject);
		return rltText;
	}

	/**
	 * A voice post result needs message type 0 and post type 1; here too the post-result string,
	 * not the body, is parsed.
	 */
	public static PostRltVoice parse2PostVoiceRlt(CommonMsgContent pContent) throws JSONException {
		if (pContent.getMsgType() != 0 || pContent.getPostType() != 1) {
			return null;
		}
		String rlt = pContent.getPostRlt();
		if (rlt == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject(rlt);
		PostRltVoice rltVoice = new PostRltVoice();
		rltVoice.parseJson(jsonObject);
		return rltVoice;
	}

	/**
	 * 已读回执消息通知的解析
	 * */
	public static ReadedReceiptMsg parse2ReadedReceiptMsg(String pJsonString) throws JSONException {
		if (pJsonString == null) {
			return null;
		}
		JSONObject json = new JSONObject(pJsonString);
		return new ReadedReceiptMsg(json);
	}

	public static SystemMsgContent parse2SystemMsgContent(String pJsonString) throws JSONException {

		if (pJsonString == null) {
			return null;
		}
		JSONObject json = new JSONObject(pJsonString);
		return new SystemMsgContent(json);
	}

	/**
	 * Type code 0 selects text; other types or a missing body yield null.
	 */
	public static TextMsg parse2TextMsg(CommonMsgContent pContent) throws JSONException {
		if (pContent.getMsgType() != 0) {
			return null;
		}
		String msgBody = pContent.getMsgBody();
		if (msgBody == null) {
			return null;
		}
		JSONObject txtJson = new JSONObject(msgBody);
		return toTextMsg(txtJson);
	}

	public static TipMsg parse2TipMsg(String pJsonString) throws JSONException {
		if (pJsonString == null) {
			return null;
		}
		JSONObject json = new JSONObject(pJsonString);
		return new TipMsg(json);
	}

	/**
	 * Type code 3 selects video; other types or a missing body yield null.
	 */
	public static VideoMsg parse2VideoMsg(CommonMsgContent pContent) throws JSONException {
		if (pContent.getMsgType() != 3) {
			return null;
		}
		String msgBody = pContent.getMsgBody();
		if (msgBody == null) {
			return null;
		}
		JSONObject videoJson = new JSONObject(msgBody);
		return toVideoMsg(videoJson);
	}

	/**
	 * Null input, invalid JSON and JSON without a ret key each end in a null result, and parse
	 * errors are swallowed rather than thrown.
	 */
	public static List<ImageMsg> parseSyncMsg(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject jObject = new JSONObject(json);
			if (!jObject.has("ret")) {
				return null;
			}
			jObject.optInt("ret");
		} catch (JSONException e) {
			// invalid JSON yields no messages
		}
		return null;
	}

}
