/*
 * Stand-in for the NorsaDex game-SDK HTTP server (/initReport, /login, /orderPay, /roleReport) on
 * loopback, at the port of base_url in src/main/assets/norsadex_sdk_config.json. It checks ch_sign
 * with that file's sign_key (MD5 of the key-sorted body "k=v&...&key=<sign_key>", upper case) and
 * answers {"code","msg","data"}: a bad signature gets code 1001, a request without a token it issued
 * 1002. /login gives each channel user a member id and a fresh user token; /orderPay creates an order
 * id; /roleReport keeps the role. got(path) gives the accepted request bodies (orders with their
 * order_id).
 */
package com.norsadex.gamesdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsadex.gamesdk.core.http.common.NorsaDexRespType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SdkServer {
    public static final String CONFIG = "src/main/assets/norsadex_sdk_config.json";

    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static String signKey;
    private static final Map<String, List<JsonObject>> got = new HashMap<>();
    private static final Map<String, String> members = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>();
    private static int orders;

    private SdkServer() {
    }

    /** Starts the server once per class loader; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        JsonObject config = JsonParser.parseString(Files.readString(Paths.get(CONFIG))).getAsJsonObject();
        signKey = config.get("sign_key").getAsString();
        int port = URI.create(config.get("base_url").getAsString()).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
    }

    /** The accepted request bodies sent to path, oldest first. */
    public static synchronized List<JsonObject> got(String path) {
        return new ArrayList<>(got.getOrDefault(path, new ArrayList<>()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = JsonParser.parseReader(in).getAsJsonObject();
            reply = answer(exchange.getRequestURI().getPath(), body, exchange.getRequestHeaders().getFirst("HS-Token"));
        } catch (Exception e) {
            reply = result(400, "bad request: " + e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized JsonObject answer(String path, JsonObject body, String token) throws Exception {
        if (!body.has("ch_sign") || !sign(body).equals(body.get("ch_sign").getAsString())) {
            return result(1001, "sign error");
        }
        JsonElement data = null;
        switch (path) {
            case "/initReport":
                data = new JsonArray();
                break;
            case "/login":
                if (!body.has("sdk_mem_id") || !body.has("sdk_token")) {
                    return result(1003, "channel user missing");
                }
                String sdkMemId = body.get("sdk_mem_id").getAsString();
                if (!members.containsKey(sdkMemId)) {
                    members.put(sdkMemId, String.valueOf(100001 + members.size()));
                }
                String userToken = UUID.randomUUID().toString().replace("-", "");
                tokens.add(userToken);
                JsonObject login = new JsonObject();
                login.addProperty("mem_id", members.get(sdkMemId));
                login.addProperty("ch_id", body.get("ch_id").getAsString());
                login.addProperty("subchid", body.get("sub_ch_id").getAsString());
                login.addProperty("user_token", userToken);
                data = login;
                break;
            case "/orderPay":
            case "/roleReport":
                if (token == null || !tokens.contains(token)) {
                    return result(1002, "not logged in");
                }
                if (path.equals("/orderPay")) {
                    JsonObject order = new JsonObject();
                    order.addProperty("order_id", "ND" + System.currentTimeMillis() + String.format("%04d", ++orders));
                    order.addProperty("pay_token", UUID.randomUUID().toString().replace("-", ""));
                    body.add("order_id", order.get("order_id"));
                    data = order;
                }
                break;
            default:
                return result(404, "unknown path " + path);
        }
        got.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
        JsonObject reply = result(NorsaDexRespType.CODE_SUCCESS, "ok");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String sign(JsonObject body) throws Exception {
        List<String> keys = new ArrayList<>(body.keySet());
        keys.remove("ch_sign");
        keys.sort(Collator.getInstance(Locale.ENGLISH));
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            JsonElement value = body.get(key);
            sb.append(key).append('=').append(value.isJsonPrimitive() ? value.getAsString() : GSON.toJson(value)).append('&');
        }
        sb.append("key=").append(signKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }

    private static JsonObject result(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }
}
