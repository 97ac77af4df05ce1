/*
 * Builds JSON request bodies for the IM service's HTTP endpoints. Each request starts from base(),
 * which fills appid, uid, token and sid from ImSession at build time. Per-call parameters are then
 * merged over it, and the result is wrapped with its endpoint address in a RequestPacket. Send,
 * device login and device logout share the PUSH_NODE address and are told apart by an op field.
 * buildConnectBody returns the bare body that ConnectCore posts for its own operations.
 */
package com.iflytek.cloud.im.core.entity;

import com.iflytek.cloud.im.core.context.ContextHolder;
import com.iflytek.cloud.im.core.entity.packet.RequestPacket;
import com.iflytek.cloud.im.core.service.ImSession;
import com.iflytek.cloud.im.core.util.DeviceUtil;
import com.iflytek.cloud.im.entity.User;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.ImMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IM服务请求：HTTP接口 http://im.example:1208/im/v1/*.do，长连接请求发往 pushnode.do。
 * 请求体为JSON，都带 appid、uid、token、sid。
 */
public class RequestBuilder {
    /**
     * Base path; each endpoint name is appended to it.
     */
    private static final String API = "http://im.example:1208/im/v1/";
    /**
     * Shared address for operations selected by the op field.
     */
    public static final String PUSH_NODE = API + "pushnode.do";

    private static Map<String, Object> base() {
        Map<String, Object> body = new LinkedHashMap<>();
        // Values are read when the request is built, so a request carries whatever session values
        // were set at that moment.
        body.put("appid", ImSession.getAppId());
        body.put("uid", ImSession.getUserId());
        body.put("token", ImSession.getToken());
        body.put("sid", ImSession.getSessionId());
        return body;
    }

    private static RequestPacket build(String url, Map<String, ?> params) {
        Map<String, Object> body = base();
        if (params != null) {
            // A caller's key replaces a base field with the same name; buildCreateGroupRequest
            // relies on this to send its own appid, token and uid.
            body.putAll(params);
        }
        return new RequestPacket(url, new JSONObject(body).toString());
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments are read as alternating key and value pairs; for example, params("a", 1, "b",
        // true) gives {a=1, b=true}. Keys must be Strings and the count must be even, otherwise a
        // ClassCastException or ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Maps the device kind to the dvcType string sent to the server.
     */
    private static String dvcType(boolean isPad) {
        return isPad ? "pad" : "phone";
    }

    public static RequestPacket buildImportUserRequest(User user) {
        return build(API + "importUser.do", params("userInfo", user.getUserInfo()));
    }

    public static RequestPacket buildLoginRequest(boolean isPad, boolean needSync) {
        return build(API + "login.do", params("dvcType", dvcType(isPad), "needSync", needSync));
    }

    public static RequestPacket buildLogoutRequest(boolean useContinue, boolean isPad) {
        return build(API + "logout.do", params("dvcType", dvcType(isPad), "useContinue", useContinue));
    }

    /**
     * @param groupSeq {gid:[本地seq]} 或 {gid:[本地seq, 已收到的最小seq]}
     */
    public static RequestPacket buildSyncRequest(long seqId, JSONObject groupSeq, boolean firstRequest) {
        return build(API + "sync.do", params("seqId", seqId, "groupSeq", groupSeq,
                "firstRequest", firstRequest));
    }

    public static RequestPacket buildQueryGroupReadedSeqIDsRequst() {
        return build(API + "groupReadSeqIds.do", null);
    }

    public static RequestPacket isOnlineRequest() {
        return build(API + "isOnline.do", null);
    }

    public static RequestPacket getGroupListRequest() {
        return build(API + "groupList.do", null);
    }

    public static RequestPacket searchGroupRequest(String keywords) {
        return build(API + "searchGroup.do", params("keywords", keywords));
    }

    public static RequestPacket getGroupInfoRequest(Map<String, String> info) {
        // The caller's map supplies every endpoint-specific field; a null map sends only the base
        // fields.
        return build(API + "groupInfo.do", info);
    }

    public static RequestPacket buildCreateGroupRequest(String appId, String token, String uid,
            Map<String, String> info) {
        // The explicit appid, token and uid override the session values, and info is merged last,
        // so its keys override even these.
        Map<String, Object> body = params("appid", appId, "token", token, "uid", uid);
        body.putAll(info);
        return build(API + "createGroup.do", body);
    }

    public static RequestPacket joinGroupRequest(Map<String, String> info) {
        return build(API + "joinGroup.do", info);
    }

    public static RequestPacket exitGroupRequest(Map<String, String> info) {
        return build(API + "exitGroup.do", info);
    }

    public static RequestPacket removeGroupRequest(Map<String, String> info) {
        return build(API + "removeGroup.do", info);
    }

    public static RequestPacket kickGroupers(Map<String, String> info) {
        return build(API + "kickMembers.do", info);
    }

    public static RequestPacket addMemberRequest(Map<String, String> info) {
        return build(API + "addMembers.do", info);
    }

    public static RequestPacket transferGroupOwnerRequest(Map<String, String> info) {
        return build(API + "transferOwner.do", info);
    }

    public static RequestPacket appointGroupManagerRequest(Map<String, Object> info) {
        return build(API + "appointManager.do", info);
    }

    public static RequestPacket removeGroupManagerRequest(Map<String, Object> info) {
        return build(API + "revokeManager.do", info);
    }

    /**
     * 处理群通知（邀请、入群申请）：服务器按通知的cMsgID找到原通知
     */
    public static RequestPacket handleGroupRequest(boolean isAccept, GroupMsgContent content) {
        // accept carries the user's decision; gid and gMsgType are sent along with the
        // notification id.
        return build(API + "handleRequest.do", params("accept", isAccept, "cMsgID", content.getCMsgID(),
                "gid", content.getGid(), "gMsgType", content.getgMsgType()));
    }

    /**
     * 经长连接发送消息
     */
    public static RequestPacket buildMsgRequest(ImMessage message) throws JSONException {
        // The message is serialized and re-parsed so it nests as a JSON object rather than a
        // quoted string. Malformed output throws JSONException to the caller.
        return build(PUSH_NODE, params("op", "send", "msg", new JSONObject(message.json2String())));
    }

    public static RequestPacket buildDeviceLoginRequest() {
        // The device type comes from passing ContextHolder.get() to DeviceUtil.isPad, so
        // ContextHolder.init must have run.
        return build(PUSH_NODE, params("op", "dvcLogin", "did", ImSession.getDeviceId(),
                "dvcType", dvcType(DeviceUtil.isPad(ContextHolder.get()))));
    }

    public static RequestPacket buildDeviceLogoutRequest() {
        return build(PUSH_NODE, params("op", "dvcLogout", "did", ImSession.getDeviceId(),
                "dvcType", dvcType(DeviceUtil.isPad(ContextHolder.get()))));
    }

    /**
     * 长连接自身的请求（认证、拉取推送、关闭）
     */
    public static String buildConnectBody(String op, boolean isPad) {
        // Returns a string rather than a RequestPacket because ConnectCore posts it to its own
        // url. op and accessKey are added over the base fields, and dvcType comes from the caller.
        Map<String, Object> body = base();
        body.put("op", op);
        body.put("accessKey", ImSession.getAccessKey());
        body.put("dvcType", dvcType(isPad));
        return new JSONObject(body).toString();
    }
}
