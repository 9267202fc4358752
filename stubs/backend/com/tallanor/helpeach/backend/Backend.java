package com.tallanor.helpeach.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's server (test scope, used by the start and the tests): one HTTP server on
 * loopback (NanoHTTPD) for every path of both API hosts, the uploads, the stored files and the
 * offline-message fetch, plus the push socket (Push). The areas' handlers live in Accounts, Orders,
 * Questions, Topics, Wallet and Push; all state in Store.
 *
 * <pre>
 *   Backend b = Backend.start();   // or Backend.shared() for one per JVM
 *   b.pointAppHere();              // helpeach.server, helpeach.push.host, helpeach.push.port
 *   b.lastSmsCode("13800000000");  b.markPaid(orderId);
 * </pre>
 */
public class Backend {

    /** A refusal: answered with HTTP 200 and {"status":status,"message":message}. */
    static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Route {
        Object handle(Req r);
    }

    /** One JSON request: its body fields and the user its access_token stands for. */
    class Req {
        final JsonObject body;

        Req(JsonObject body) {
            this.body = body;
        }

        String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
        }

        String need(String key, String message) {
            String v = s(key);
            if (v == null || v.trim().isEmpty()) {
                throw new Refused(400, message);
            }
            return v.trim();
        }

        Store.User user() {
            String token = s("access_token");
            String id = token == null ? null : store.tokens.get(token);
            if (id == null) {
                throw new Refused(401, token == null || token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
            }
            return store.users.get(id);
        }
    }

    private static Backend shared;

    Store store;
    final Push push;
    final Accounts accounts;
    final Orders orders;
    final Questions questions;
    final Wallet wallet;
    private final Map<String, Route> routes = new HashMap<>();
    private final Server http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private Backend() throws java.io.IOException {
        store = new Store();
        push = new Push(this);
        accounts = new Accounts(this);
        orders = new Orders(this);
        questions = new Questions(this);
        wallet = new Wallet(this);
        accounts.register(routes);
        orders.register(routes);
        questions.register(routes);
        wallet.register(routes);
        new Topics(this).register(routes);
        push.register(routes);
        http = new Server();
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    // ---------------------------------------------------------------- public API for tests and the start

    /** Starts both servers on free loopback ports (daemon threads) with a fresh store. */
    public static Backend start() {
        try {
            return new Backend();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** One backend per JVM, started on first use (its store is shared until reset()). */
    public static synchronized Backend shared() {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    public String httpBase() {
        return "http://127.0.0.1:" + http.getListeningPort();
    }

    public String pushHost() {
        return "127.0.0.1";
    }

    public int pushPort() {
        return push.port();
    }

    /** Points the app here: System properties helpeach.server, helpeach.push.host and helpeach.push.port. */
    public Backend pointAppHere() {
        System.setProperty("helpeach.server", httpBase());
        System.setProperty("helpeach.push.host", pushHost());
        System.setProperty("helpeach.push.port", String.valueOf(pushPort()));
        return this;
    }

    /** Forgets every user, order, question, message and file stored since the start. */
    public synchronized void reset() {
        store = new Store();
        push.reset();
    }

    /** The last SMS code sent to a phone (any type), or null. */
    public synchronized String lastSmsCode(String phone) {
        return store.lastCodes.get(phone);
    }

    /** The SMS code of a phone and type ("1" register ... "5" bank card) still waiting to be used, or null. */
    public synchronized String lastSmsCode(String phone, String type) {
        String[] c = store.codes.get(phone + "|" + type);
        return c == null ? null : c[0];
    }

    /** Adds a user as registration would (password in plain text; kept as its MD5); returns the user id. */
    public synchronized String addUser(String phone, String password, String nickname) {
        if (store.userByPhone(phone) != null) {
            throw new IllegalArgumentException("phone already registered: " + phone);
        }
        return store.addUser(phone, Store.md5(password), nickname).id;
    }

    /** Sets a user's wallet balance, e.g. setBalance("13800000000", "100"). */
    public synchronized void setBalance(String phone, String amount) {
        store.userByPhone(phone).balance = new BigDecimal(amount);
    }

    public synchronized String balance(String phone) {
        return Store.money(store.userByPhone(phone).balance);
    }

    /** The billing services' answer: the online (Alipay/WeChat) payment of an order is made. */
    public synchronized void markPaid(String orderId) {
        orders.settle(store.orders.get(orderId));
    }

    /** The same for a question's reward. */
    public synchronized void markQuestionPaid(String questionId) {
        questions.settle(store.questions.get(questionId));
    }

    /** Moves the server's clock on (SMS codes expire after 5 minutes, orders after their wait time). */
    public synchronized void advanceClock(long millis) {
        store.clockOffset += millis;
        orders.sweep();
    }

    /** The version the version check answers (the app compares it with its versionCode). */
    public synchronized void setAppVersion(int version, String content) {
        store.appVersion = String.valueOf(version);
        store.appContent = content;
    }

    /** A push server outage: true cuts the push connections and refuses new ones, false ends it. */
    public void pushOutage(boolean down) {
        push.outage(down);
    }

    // ---------------------------------------------------------------- HTTP

    private class Server extends NanoHTTPD {
        Server() {
            super("127.0.0.1", 0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String path = session.getUri().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            try {
                if (path.startsWith("/files/")) {
                    return file(path.substring(7));
                }
                if (path.startsWith("/pages/") || path.equals("/protocols")) {
                    String name = path.startsWith("/pages/") ? path.substring(7) : "protocols";
                    return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                            "<html><body><h1>" + name.replaceAll("[^\\w-]", "") + "</h1></body></html>");
                }
                Map<String, String> files = new HashMap<>();
                if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                    session.parseBody(files);
                }
                if (path.endsWith("/upload")) {
                    return json(upload(session, files));
                }
                if (path.equals("/1/msg/get")) {
                    Map<String, String> q = session.getParms();
                    return json(push.offline(q.get("k"), q.get("m")));
                }
                JsonObject body = new JsonObject();
                String post = files.get("postData");
                if (post != null && post.trim().startsWith("{")) {
                    body = JsonParser.parseString(post).getAsJsonObject();
                } else {
                    for (Map.Entry<String, String> e : session.getParms().entrySet()) {
                        body.addProperty(e.getKey(), e.getValue());
                    }
                }
                return json(call(path, body));
            } catch (Exception e) {
                return json(Store.map("status", 500, "message", "服务器错误: " + e));
            }
        }
    }

    /** Runs one API call: the envelope {"status":200,"message":"ok","data":...} or a refusal. */
    Map<String, Object> call(String path, JsonObject body) {
        Route route = routes.get(path);
        if (route == null) {
            return Store.map("status", 404, "message", "没有这个接口: " + path);
        }
        synchronized (this) {
            try {
                orders.sweep();
                Object data = route.handle(new Req(body));
                return Store.map("status", 200, "message", "ok", "data", data == null ? new LinkedHashMap<>() : data);
            } catch (Refused r) {
                return Store.map("status", r.status, "message", r.getMessage());
            }
        }
    }

    private NanoHTTPD.Response json(Object o) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                "application/json; charset=utf-8", gson.toJson(o));
    }

    private synchronized NanoHTTPD.Response file(String name) {
        byte[] bytes = store.files.get(name);
        if (bytes == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no such file");
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                NanoHTTPD.getMimeTypeForFile(name), new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * Multipart upload (any file part name; the first file part is kept): answers
     * {"url": http://.../files/NAME} and, for images, "thumb_url" .../files/s_NAME (the same bytes),
     * or {"error": why}.
     */
    private synchronized Map<String, Object> upload(NanoHTTPD.IHTTPSession session, Map<String, String> files)
            throws java.io.IOException {
        String token = session.getParms().get("access_token");
        if (token != null && !token.isEmpty() && !store.tokens.containsKey(token)) {
            return Store.map("status", 401, "message", "登录已失效，请重新登录", "error", "登录已失效，请重新登录");
        }
        for (Map.Entry<String, String> e : files.entrySet()) {
            if (e.getKey().equals("postData")) {
                continue;
            }
            byte[] bytes = Files.readAllBytes(new File(e.getValue()).toPath());
            String original = session.getParms().get(e.getKey());
            String ext = original != null && original.contains(".")
                    ? original.substring(original.lastIndexOf('.')).toLowerCase().replaceAll("[^.\\w]", "") : "";
            String name = "u" + store.newId() + ext;
            store.files.put(name, bytes);
            Map<String, Object> answer = Store.map("status", 200, "message", "ok", "url", httpBase() + "/files/" + name);
            if (ext.matches("\\.(jpg|jpeg|png|gif)")) {
                store.files.put("s_" + name, bytes);
                answer.put("thumb_url", httpBase() + "/files/s_" + name);
            }
            return answer;
        }
        return Store.map("status", 400, "message", "没有上传文件", "error", "没有上传文件");
    }
}
