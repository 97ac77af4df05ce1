// Stand-in for the v1 account server (TLV over HTTP at config.ServerConfig.getServerUrl()), which can't be had.
package com.lanvoro.voice.lib.login;

import com.lanvoro.voice.lib.config.ServerConfig;
import com.lanvoro.voice.lib.model.msgv1.ThirdUser;
import com.lanvoro.voice.lib.tlv.MessageBuilderV1;
import com.lanvoro.voice.lib.tlv.protocolv1.info.AuthReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.AuthResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsInfoReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsInfoResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.RegisterReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.RegisterResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.ResultSignal;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.renvatec.tlv.v1.TlvManagerV1;
import com.renvatec.tlv.v1.TlvSignal;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The request body is a TLV body; moduleId, msgCode and msgId travel as HTTP headers both ways (as
 * TlvHttpSender sends and reads them). Register issues a yunvaId and a password, auth checks them,
 * third-party user info registers an unknown (appId, uid) once and answers its account, troops info
 * answers a registered user with one troops id per room. State lives as long as the object.
 * Use {@link #start()} alone, or mount the object as a handler at the URL's path in another server.
 */
public class V1LoginServer implements HttpHandler {

    /** yunvaId → {password, nickname} */
    final Map<Long, String[]> users = new ConcurrentHashMap<>();
    final Map<String, Long> thirdUsers = new ConcurrentHashMap<>();
    final Map<String, String> troops = new ConcurrentHashMap<>();
    /** Simple class names of the requests answered, in order. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(100001);
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public static V1LoginServer start() throws IOException {
        URI uri = URI.create(ServerConfig.getInstance().getServerUrl());
        V1LoginServer server = new V1LoginServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.http.createContext(uri.getPath(), server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Class.forName(MessageBuilderV1.class.getName()); // registers the v1 signal classes
            Headers in = ex.getRequestHeaders();
            TlvSignal req = TlvManagerV1.getInstance().decode(Integer.parseInt(in.getFirst("moduleId")),
                    Integer.parseInt(in.getFirst("msgCode")), ex.getRequestBody().readAllBytes());
            TlvSignal resp = req == null ? null : answer(in.getFirst("appId"), req);
            if (resp == null) {
                ex.sendResponseHeaders(400, -1);
                return;
            }
            requests.add(req.getClass().getSimpleName());
            byte[] body = TlvManagerV1.getInstance().encodeTlvSignalBody(resp);
            ex.getResponseHeaders().add("moduleId", String.valueOf(resp.getModuleId()));
            ex.getResponseHeaders().add("msgCode", String.valueOf(resp.getMsgCode()));
            ex.getResponseHeaders().add("msgId", in.getFirst("msgId"));
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException | ClassNotFoundException e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    private TlvSignal answer(String appId, TlvSignal req) {
        if (req instanceof RegisterReq) {
            long id = register("user" + nextId.get());
            RegisterResp resp = result(new RegisterResp(), 0, "");
            resp.setYunvaId(id);
            resp.setPassword(users.get(id)[0]);
            return resp;
        }
        if (req instanceof AuthReq) {
            AuthReq auth = (AuthReq) req;
            String[] user = auth.getYunvaId() == null ? null : users.get(auth.getYunvaId());
            if (user == null || !user[0].equals(auth.getPassword())) {
                return result(new AuthResp(), 1001, "yunvaId or password error");
            }
            AuthResp resp = result(new AuthResp(), 0, "");
            resp.setNickname(user[1]);
            return resp;
        }
        if (req instanceof GetGmgcUserInfoReq) {
            ThirdUser third = DataJsonTranslation.jsonToObject(((GetGmgcUserInfoReq) req).getThirdUserInfo(), ThirdUser.class);
            if (third == null || third.getUid() == null || third.getUid().isEmpty()) {
                return result(new GetGmgcUserInfoResp(), 1002, "third user uid empty");
            }
            long id = thirdUsers.computeIfAbsent(appId + "/" + third.getUid(), k -> register(third.getNickname()));
            users.get(id)[1] = third.getNickname();
            GetGmgcUserInfoResp resp = result(new GetGmgcUserInfoResp(), 0, "");
            resp.setYunvaId(id);
            resp.setPassword(users.get(id)[0]);
            resp.setNickname(third.getNickname());
            resp.setThirdUserId(third.getUid());
            resp.setThirdUserName(third.getNickname());
            return resp;
        }
        if (req instanceof GetTroopsInfoReq) {
            GetTroopsInfoReq get = (GetTroopsInfoReq) req;
            if (get.getYunvaId() == null || !users.containsKey(get.getYunvaId())) {
                return result(new GetTroopsInfoResp(), 1003, "user not registered");
            }
            GetTroopsInfoResp resp = result(new GetTroopsInfoResp(), 0, "");
            resp.setTroopsId(troops.computeIfAbsent(String.valueOf(get.getRoomId()), k -> "troops" + nextId.getAndIncrement()));
            return resp;
        }
        return null;
    }

    private long register(String nickname) {
        long id = nextId.getAndIncrement();
        users.put(id, new String[]{Long.toHexString(random.nextLong()), nickname});
        return id;
    }

    private static <T extends ResultSignal> T result(T resp, long result, String msg) {
        resp.setResult(result);
        resp.setMsg(msg);
        return resp;
    }
}
