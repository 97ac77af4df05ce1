// Stand-in for the pay server that the pay SDK (com.weldatra.paysdk) posts its orders to, on
// loopback. It checks the sign (upper-case MD5 of the key-sorted params plus "&key=" and the sign
// key), the token and the price, issues order numbers and answers every pay as unpaid: an H5 or
// scan order's pay link (/pay/cashier) shows "未支付" and a platform-coin pay fails for want of
// balance.
package com.weldatra.paysdk;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer {

    private final HttpServer server;
    private final String signKey;
    private final AtomicLong nextOrderNo = new AtomicLong(System.currentTimeMillis() % 1000000 * 1000);
    private final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();

    public PayServer(String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/h5", ex -> order(ex, "ALI_H5", "WX_H5"));
        server.createContext("/pay/scan", ex -> order(ex, "ALI_QR", "WX_QR"));
        server.createContext("/pay/ptb", ex -> order(ex, "1", "2"));
        server.createContext("/pay/xzf", this::xzf);
        server.createContext("/pay/cashier", this::cashier);
        server.start();
    }

    /** Base address for paysdk_address. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every order issued so far: its request params plus "order_no". */
    public List<Map<String, String>> orders() {
        return orders;
    }

    public void stop() {
        server.stop(0);
    }

    private void order(HttpExchange ex, String... payTypes) throws IOException {
        Map<String, String> params = form(ex);
        String payType = params.get("pay_type");
        String error = check(params);
        if (error == null && !Arrays.asList(payTypes).contains(payType)) {
            error = "不支持的支付方式：" + payType;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (error != null) {
            reply.put("code", 1);
            reply.put("msg", error);
            send(ex, 200, "application/json", new Gson().toJson(reply));
            return;
        }
        String orderNo = issue(params);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mchOrderNo", orderNo);
        reply.put("code", 0);
        if (ex.getHttpContext().getPath().endsWith("/ptb")) {
            // the platform-coin balance here is always 0, so the new order stays unpaid
            data.put("status", "0");
            reply.put("msg", "平台币余额不足");
        } else {
            data.put("payData", "http://" + ex.getRequestHeaders().getFirst("Host") + "/pay/cashier?orderNo=" + orderNo);
            reply.put("wayCode", payType);
        }
        reply.put("data", data);
        send(ex, 200, "application/json", new Gson().toJson(reply));
    }

    /** XZF replies: {"state":{"code":200},"data":{"port","key"}}, errors with a top-level msg. */
    private void xzf(HttpExchange ex) throws IOException {
        Map<String, String> params = form(ex);
        String error = check(params);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (error != null) {
            reply.put("state", Map.of("code", 400));
            reply.put("msg", error);
        } else {
            reply.put("state", Map.of("code", 200));
            reply.put("data", Map.of("port", String.valueOf(server.getAddress().getPort()), "key", issue(params)));
        }
        send(ex, 200, "application/json", new Gson().toJson(reply));
    }

    private void cashier(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String orderNo = query == null ? "" : query.replaceFirst("^.*orderNo=([^&]*).*$", "$1");
        boolean known = orders.stream().anyMatch(o -> orderNo.equals(o.get("order_no")));
        String state = !known ? "订单不存在" : "未支付";
        send(ex, known ? 200 : 404, "text/html; charset=utf-8",
                "<html><body>订单 " + orderNo + "：" + state + "</body></html>");
    }

    private String check(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        sb.append("key=").append(signKey);
        if (sign == null || !sign.equals(md5(sb.toString()))) {
            return "签名错误";
        }
        if (params.getOrDefault("token", "").isEmpty()) {
            return "未登录";
        }
        try {
            if (Double.parseDouble(params.get("price")) <= 0) {
                return "金额错误";
            }
        } catch (RuntimeException e) {
            return "金额错误";
        }
        return null;
    }

    private String issue(Map<String, String> params) {
        String orderNo = "PAY" + nextOrderNo.incrementAndGet();
        Map<String, String> order = new LinkedHashMap<>(params);
        order.put("order_no", orderNo);
        orders.add(order);
        return orderNo;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
