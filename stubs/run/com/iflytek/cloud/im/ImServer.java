// Stand-in for the IM servers that the IM client (IMClientCore) talks to, on loopback only, all state in memory:
//   push-service.example:80  POST /login.do            device login {did} -> {ret, sid, accessKey}
//   im.example:1208          POST /im/v1/<api>.do      REST API (JSON body with appid, uid, token, sid)
//                            POST /im/v1/pushnode.do   push node: op auth / poll (long poll) / send / dvcLogin /
//                                                      dvcLogout / close
// Port 1208 is shared with the file store (StorageServer): the /im/v1/ handlers are mounted into that server.
// One global sequence numbers every stored message; each user has a queue (direct messages, read notices, group
// notices) and groups keep their own message lists. The server itself plays the other users through as(uid, ...).
package com.iflytek.cloud.im;

import com.iflytek.cloud.storage.StorageServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ImServer {
    public static final int USER_HAS_IMPORTED = IMClientError.USER_HAS_IMPORTED;
    public static final int ERROR_TOKEN = IMClientError.ERROR_TOKEN;
    public static final int ERROR_SESSION = 10103;
    public static final int ERROR_NOT_FOUND = 10104;
    public static final int ERROR_PERMISSION = 10105;
    public static final int ERROR_BAD_REQUEST = 10106;
    private static final int PAGE = 20;
    private static final long POLL_MS = 20000;
    private static ImServer instance;

    /** Set by a test: the push node stops acknowledging sent messages. */
    public volatile boolean holdAcks;

    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** Group notices that wait for an answer (invitations, join requests), by cMsgID. */
    private final Map<String, JSONObject> requests = new HashMap<>();
    private long seq;
    private int nextGid;

    private static class User {
        String token;
        boolean loggedIn;
        final Set<String> online = new HashSet<>();
        final List<JSONObject> queue = new ArrayList<>();
        final List<JSONObject> push = new ArrayList<>();
        final Map<String, Long> groupRead = new HashMap<>();
    }

    private static class Group {
        String gid, name, avatar, owner;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> managers = new LinkedHashSet<>();
        final List<JSONObject> msgs = new ArrayList<>();

        JSONObject json() throws JSONException {
            return new JSONObject().put("gid", gid).put("name", name).put("avatar", avatar).put("owner", owner)
                    .put("members", new JSONArray(members)).put("managers", new JSONArray(managers));
        }
    }

    /** Starts both listeners once; later calls return the running server. */
    public static synchronized ImServer start() throws IOException {
        if (instance == null) {
            ImServer server = new ImServer();
            HttpServer login = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            login.createContext("/login.do", ex -> server.serve(ex, null));
            login.setExecutor(Executors.newCachedThreadPool());
            login.start();
            StorageServer.mount("/im/v1/", ex -> {
                String path = ex.getRequestURI().getPath();
                server.serve(ex, path.substring(path.lastIndexOf('/') + 1).replace(".do", ""));
            });
            instance = server;
        }
        return instance;
    }

    private void serve(HttpExchange ex, String api) throws IOException {
        byte[] answer;
        int code = 200;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = (api == null ? deviceLogin(req) : handle(api, req)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | InterruptedException e) {
            code = 400;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private static JSONObject ret(int code) throws JSONException {
        return new JSONObject().put("ret", code);
    }

    private synchronized JSONObject deviceLogin(JSONObject req) throws JSONException {
        if (req.optString("did").isEmpty()) {
            return ret(ERROR_BAD_REQUEST);
        }
        String sid = UUID.randomUUID().toString();
        String accessKey = UUID.randomUUID().toString();
        devices.put(sid, accessKey);
        return ret(0).put("sid", sid).put("accessKey", accessKey);
    }

    private synchronized JSONObject handle(String api, JSONObject req) throws JSONException, InterruptedException {
        String uid = req.optString("uid");
        String token = req.optString("token");
        User u = users.get(uid);
        if (api.equals("importUser")) {
            if (uid.isEmpty() || token.isEmpty()) {
                return ret(ERROR_BAD_REQUEST);
            }
            boolean known = u != null;
            user(uid).token = token;
            return ret(known ? USER_HAS_IMPORTED : 0);
        }
        if (u == null || !token.equals(u.token)) {
            return ret(ERROR_TOKEN);
        }
        if (api.equals("login")) {
            if (!devices.containsKey(req.optString("sid"))) {
                return ret(ERROR_SESSION);
            }
            u.loggedIn = true;
            return ret(0);
        }
        if (api.equals("pushnode")) {
            return node(uid, u, req);
        }
        return api(uid, u, api, req);
    }

    /** Runs an API call or a push-node send as user uid (importing it if new), as that user's own client would. */
    public synchronized JSONObject as(String uid, String api, JSONObject req) throws JSONException {
        User u = user(uid);
        return api.equals("send") ? send(uid, req.getJSONObject("msg")) : api(uid, u, api, req);
    }

    /** Forgets every device, user and group (a test's fresh start). */
    public synchronized void reset() {
        devices.clear();
        for (User u : users.values()) {
            u.online.clear();
        }
        users.clear();
        groups.clear();
        requests.clear();
        holdAcks = false;
        notifyAll();
    }

    /** What the server has queued for a user (its sync queue), as message envelopes. */
    public synchronized List<JSONObject> queue(String uid) {
        return new ArrayList<>(user(uid).queue);
    }

    public synchronized JSONObject group(String gid) throws JSONException {
        Group g = groups.get(gid);
        return g == null ? null : g.json();
    }

    public synchronized boolean online(String uid) {
        return !user(uid).online.isEmpty();
    }

    private User user(String uid) {
        User u = users.get(uid);
        if (u == null) {
            u = new User();
            users.put(uid, u);
        }
        return u;
    }

    private JSONObject node(String uid, User u, JSONObject req) throws JSONException, InterruptedException {
        String op = req.optString("op");
        String dvc = req.optString("dvcType", "phone");
        String accessKey = devices.get(req.optString("sid"));
        if (accessKey == null || !u.loggedIn && !op.equals("dvcLogout") && !op.equals("close")) {
            return ret(ERROR_SESSION);
        }
        switch (op) {
            case "auth":
                if (!accessKey.equals(req.optString("accessKey"))) {
                    return ret(ERROR_SESSION);
                }
                u.online.add(dvc);
                return ret(0);
            case "poll":
                if (!u.online.contains(dvc)) {
                    return ret(ERROR_SESSION);
                }
                long end = System.currentTimeMillis() + POLL_MS;
                while (u.push.isEmpty() && u.online.contains(dvc) && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                JSONArray msgs = new JSONArray(u.push);
                u.push.clear();
                return ret(0).put("msgs", msgs);
            case "send":
                return u.online.isEmpty() ? ret(ERROR_SESSION) : send(uid, req.getJSONObject("msg"));
            case "dvcLogin":
                u.online.add(dvc);
                return ret(0);
            case "dvcLogout":
            case "close":
                u.online.remove(dvc);
                notifyAll();
                return ret(0);
            default:
                return ret(ERROR_BAD_REQUEST);
        }
    }

    private static JSONObject envelope(int serviceType, int cmd, JSONObject content) throws JSONException {
        return new JSONObject().put("serviceType", serviceType).put("cmd", cmd).put("content", content);
    }

    /** Stores a message under the next sequence number and pushes it if the user is connected. */
    private void deliver(String uid, int serviceType, int cmd, JSONObject content) throws JSONException {
        User u = users.get(uid);
        if (u == null) {
            return;
        }
        JSONObject c = new JSONObject(content.toString()).put("seqID", ++seq).put("receiver",
                content.optString("receiver", uid));
        if (!c.has("cMsgID")) {
            c.put("cMsgID", UUID.randomUUID().toString()).put("sendTime", System.currentTimeMillis());
        }
        JSONObject env = envelope(serviceType, cmd, c);
        u.queue.add(env);
        push(u, env);
        if (serviceType == 2 && (cmd == 1 || cmd == 2)) {
            requests.put(c.getString("cMsgID"), env);
        }
    }

    private void push(User u, JSONObject env) {
        if (!u.online.isEmpty()) {
            u.push.add(env);
            notifyAll();
        }
    }

    private JSONObject send(String uid, JSONObject msg) throws JSONException {
        JSONObject c = msg.getJSONObject("content");
        String to = c.optString("receiver");
        if (msg.optInt("serviceType") != 1) {
            return ret(ERROR_BAD_REQUEST);
        }
        if (msg.optInt("cmd") == 3) {
            long read = c.optLong("seqID");
            if (c.optInt("recvType") == 1) {
                users.get(uid).groupRead.merge(to, read, Math::max);
            } else if (users.containsKey(to)) {
                deliver(to, 1, 4, new JSONObject().put("sender", uid).put("updateSeqID", read));
            }
            return ret(0);
        }
        if (msg.optInt("cmd") != 1) {
            return ret(ERROR_BAD_REQUEST);
        }
        c.put("sender", uid).put("seqID", ++seq).put("sendTime", System.currentTimeMillis());
        JSONObject env = envelope(1, 1, c);
        if (c.optInt("recvType") == 1) {
            Group g = groups.get(to);
            if (g == null || !g.members.contains(uid)) {
                return ret(ERROR_NOT_FOUND);
            }
            g.msgs.add(env);
            for (String m : g.members) {
                if (!m.equals(uid)) {
                    push(users.get(m), env);
                }
            }
        } else {
            User r = users.get(to);
            if (r == null) {
                return ret(ERROR_NOT_FOUND);
            }
            r.queue.add(env);
            push(r, env);
            users.get(uid).queue.add(env);
        }
        if (!holdAcks) {
            push(users.get(uid), envelope(1, 2, new JSONObject().put("cMsgID", c.optString("cMsgID"))
                    .put("seqID", c.getLong("seqID")).put("sendTime", c.getLong("sendTime"))));
        }
        return ret(0);
    }

    /** A list parameter: JSON array or comma-separated string. */
    private static List<String> names(JSONObject req, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = req.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        if (array == null && !req.optString(key).isEmpty()) {
            for (String s : req.optString(key).split(",")) {
                list.add(s.trim());
            }
        }
        return list;
    }

    /** Sends group notice type to each user in to, except the actor. */
    private void notice(Group g, int type, Collection<String> to, String actor, Object... kv) throws JSONException {
        for (String m : new ArrayList<>(to)) {
            if (m.equals(actor)) {
                continue;
            }
            JSONObject c = new JSONObject().put("gid", g.gid).put("sender", actor);
            for (int i = 0; i < kv.length; i += 2) {
                c.put((String) kv[i], kv[i + 1]);
            }
            deliver(m, 2, type, c);
        }
    }

    private JSONObject api(String uid, User u, String api, JSONObject req) throws JSONException {
        if (api.equals("isOnline")) {
            return ret(0).put("dvcstate", new JSONObject().put("pad", u.online.contains("pad") ? 1 : 0)
                    .put("phone", u.online.contains("phone") ? 1 : 0));
        }
        if (api.equals("logout")) {
            u.loggedIn = false;
            return ret(0);
        }
        if (api.equals("sync")) {
            return sync(uid, u, req);
        }
        if (api.equals("groupReadSeqIds")) {
            return ret(0).put("groupsSeqIDs", new JSONObject(u.groupRead));
        }
        if (api.equals("groupList") || api.equals("searchGroup")) {
            String kw = req.optString("keywords");
            JSONArray list = new JSONArray();
            for (Group g : groups.values()) {
                if (api.equals("groupList") ? g.members.contains(uid)
                        : !kw.isEmpty() && (g.gid.equals(kw) || g.name.contains(kw))) {
                    list.put(g.json());
                }
            }
            return ret(0).put("groupList", list);
        }
        if (api.equals("createGroup")) {
            Group g = new Group();
            g.gid = "g" + (++nextGid);
            g.name = req.optString("name", g.gid);
            g.avatar = req.optString("avatar");
            g.owner = uid;
            g.members.add(uid);
            for (String m : names(req, "members")) {
                if (users.containsKey(m)) {
                    g.members.add(m);
                }
            }
            groups.put(g.gid, g);
            return ret(0).put("gid", g.gid);
        }
        if (api.equals("handleRequest")) {
            return handleRequest(uid, req);
        }
        Group g = groups.get(req.optString("gid"));
        if (g == null) {
            return ret(ERROR_NOT_FOUND);
        }
        if (api.equals("joinGroup")) {
            if (!g.members.contains(uid)) {
                notice(g, 2, List.of(g.owner), uid, "applicant", uid);
            }
            return ret(0);
        }
        if (!g.members.contains(uid)) {
            return ret(ERROR_PERMISSION);
        }
        boolean owner = uid.equals(g.owner);
        boolean admin = owner || g.managers.contains(uid);
        switch (api) {
            case "groupInfo":
                return g.json().put("ret", 0);
            case "exitGroup":
                if (owner) {
                    return ret(ERROR_PERMISSION);
                }
                g.members.remove(uid);
                g.managers.remove(uid);
                notice(g, 6, g.members, uid, "exitMember", uid);
                return ret(0);
            case "addMembers":
                if (!admin) {
                    return ret(ERROR_PERMISSION);
                }
                for (String m : names(req, "members")) {
                    if (users.containsKey(m) && !g.members.contains(m)) {
                        notice(g, 1, List.of(m), uid, "inviter", uid);
                    }
                }
                return ret(0);
            case "kickMembers":
                List<String> kicked = names(req, "members");
                if (!admin || kicked.contains(g.owner) || !g.members.containsAll(kicked)) {
                    return ret(ERROR_PERMISSION);
                }
                for (String m : kicked) {
                    g.members.remove(m);
                    g.managers.remove(m);
                    List<String> told = new ArrayList<>(g.members);
                    told.add(m);
                    notice(g, 7, told, uid, "kicker", uid, "kicked", m);
                }
                return ret(0);
            case "appointManager":
            case "revokeManager":
                List<String> mgrs = names(req, "managers");
                if (!owner || !g.members.containsAll(mgrs) || mgrs.contains(uid)) {
                    return ret(ERROR_PERMISSION);
                }
                boolean appoint = api.equals("appointManager");
                for (String m : mgrs) {
                    if (appoint ? g.managers.add(m) : g.managers.remove(m)) {
                        notice(g, appoint ? 9 : 10, List.of(m), uid, "operator", uid);
                    }
                }
                return ret(0);
            case "transferOwner":
                String to = req.optString("newOwner");
                if (!owner || !g.members.contains(to) || to.equals(uid)) {
                    return ret(ERROR_PERMISSION);
                }
                g.owner = to;
                g.managers.remove(to);
                notice(g, 14, List.of(to), uid, "oldOwner", uid, "newOwner", to);
                List<String> others = new ArrayList<>(g.members);
                others.remove(to);
                notice(g, 11, others, uid, "oldOwner", uid);
                return ret(0);
            case "removeGroup":
                if (!owner) {
                    return ret(ERROR_PERMISSION);
                }
                groups.remove(g.gid);
                notice(g, 12, g.members, uid, "operator", uid);
                return ret(0);
            default:
                return ret(ERROR_BAD_REQUEST);
        }
    }

    /** Answers an invitation (type 1, by the invitee) or a join request (type 2, by the owner). */
    private JSONObject handleRequest(String uid, JSONObject req) throws JSONException {
        JSONObject env = requests.get(req.optString("cMsgID"));
        if (env == null || !uid.equals(env.getJSONObject("content").optString("receiver"))) {
            return ret(ERROR_NOT_FOUND);
        }
        JSONObject c = env.getJSONObject("content");
        Group g = groups.get(c.optString("gid"));
        if (g == null) {
            return ret(ERROR_NOT_FOUND);
        }
        requests.remove(c.getString("cMsgID"));
        boolean accept = req.optBoolean("accept");
        int oper = accept ? 1 : 0;
        if (env.getInt("cmd") == 1) {
            if (accept) {
                g.members.add(uid);
            }
            notice(g, 4, List.of(c.getString("inviter")), uid, "invitee", uid, "oper", oper);
        } else {
            String applicant = c.getString("applicant");
            if (accept) {
                g.members.add(applicant);
            }
            notice(g, 5, List.of(applicant), uid, "identifier", applicant, "oper", oper);
        }
        return ret(0);
    }

    /**
     * First request: the user's queue above seqId. Groups: for {gid:[local]} or {gid:[local, lowest]} the newest
     * PAGE messages between the two, "empty" 0 while older ones remain, else 1 (a group with nothing new gets an
     * empty page); groups not asked for are left out, so the client stops at "groupsMsgs":{}.
     */
    private JSONObject sync(String uid, User u, JSONObject req) throws JSONException {
        JSONObject resp = new JSONObject();
        if (req.optBoolean("firstRequest")) {
            JSONArray msgs = new JSONArray();
            for (JSONObject env : u.queue) {
                if (env.getJSONObject("content").getLong("seqID") > req.optLong("seqId")) {
                    msgs.put(env);
                }
            }
            if (msgs.length() > 0) {
                resp.put("userMsgs", new JSONObject().put("msgs", msgs));
            }
        }
        JSONObject groupsMsgs = new JSONObject();
        JSONObject groupSeq = req.optJSONObject("groupSeq");
        for (Iterator<String> it = groupSeq == null ? null : groupSeq.keys(); it != null && it.hasNext(); ) {
            String gid = it.next();
            Group g = groups.get(gid);
            JSONArray range = groupSeq.getJSONArray(gid);
            long low = range.getLong(0);
            long high = range.length() > 1 && range.getLong(1) > 0 ? range.getLong(1) : Long.MAX_VALUE;
            if (g == null || !g.members.contains(uid)) {
                continue;
            }
            JSONArray page = new JSONArray();
            int left = 0;
            for (int i = g.msgs.size() - 1; i >= 0; i--) {
                long s = g.msgs.get(i).getJSONObject("content").getLong("seqID");
                if (s > low && s < high && page.length() < PAGE) {
                    page.put(g.msgs.get(i));
                } else if (s > low && s < high) {
                    left++;
                }
            }
            groupsMsgs.put(gid, new JSONObject().put("msgs", page).put("empty", left > 0 ? 0 : 1));
        }
        return ret(0).put("syncResponse", resp.put("groupsMsgs", groupsMsgs));
    }
}
