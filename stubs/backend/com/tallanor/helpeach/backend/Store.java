package com.tallanor.helpeach.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server (test scope): the in-memory store of the backend stand-in, its
 * model classes, the data file (stubs/backend-data/helpeach-backend.json) and the helpers that
 * the area handlers share. Every answer is computed from what is kept here.
 */
class Store {

    static final int PAGE_SIZE = 10;

    static class User {
        String id, phone, password, nickname, sex = "3", signature = "", headimgurl = "", groupId = "0";
        String channel, token, recommender, cardNo, cardName, cardBank;
        List<String> labels = new ArrayList<>();
        BigDecimal balance = BigDecimal.ZERO;
        String lat, lng;
        long locTime;
    }

    static class Follower {
        String userId;
        long time;
        String evalScore = "", evalContent = "", beEvalScore = "", beEvalContent = "";
    }

    static class Reply {
        String userId, replyUserId, content;
        long time;
    }

    static class Comment {
        String id, userId, content;
        long time;
        List<Reply> replies = new ArrayList<>();
    }

    static class Order {
        String id, creatorId, content, lat, lng, cityCode, addressName, addressInfo, payType, state = "1";
        int addressType, number, fee, distance, waitTime;
        long time;
        List<Follower> followers = new ArrayList<>();
        String originatorId;
        Map<String, Boolean> responders = new LinkedHashMap<>();
        long disagreeTime;
        boolean paid, evaluationed;
        String paidWith, pendingPay;
        Set<String> hiddenFor = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
        List<Map<String, Object>> chats = new ArrayList<>();
    }

    static class Answer {
        String id, userId, content;
        long time;
        boolean best;
    }

    static class Question {
        String id, userId, content, description, pendingPay;
        long time;
        boolean open = true, paid, deleted;
        List<Answer> answers = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        Set<String> answerHiddenFor = new LinkedHashSet<>();
    }

    static class Topic {
        String id, category, content;
        long time;
        List<Comment> comments = new ArrayList<>();
    }

    final JsonObject data;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();          // access_token -> user id
    final Map<String, String[]> codes = new LinkedHashMap<>();         // phone|type -> {code, expiry}
    final Map<String, String> lastCodes = new LinkedHashMap<>();       // phone -> last code sent
    final Map<String, Long> resetAllowed = new LinkedHashMap<>();      // phone -> expiry (after #5)
    final Map<String, Long> oldPhoneChecked = new LinkedHashMap<>();   // user id -> expiry (after #17)
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Question> questions = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final List<Map<String, Object>> complaints = new ArrayList<>();
    final List<Map<String, Object>> withdrawals = new ArrayList<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    String appVersion, appContent;
    long clockOffset;
    private long nextId = 1;

    Store() {
        data = loadData();
        appVersion = data.getAsJsonObject("app").get("version").getAsString();
        appContent = data.getAsJsonObject("app").get("content").getAsString();
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = new Topic();
            t.id = o.get("topic_id").getAsString();
            t.category = o.get("category_name").getAsString();
            t.content = o.get("content").getAsString();
            t.time = Long.parseLong(o.get("time").getAsString()) * 1000;
            topics.put(t.id, t);
        }
        JsonObject images = data.getAsJsonObject("images");
        JsonObject avatars = data.getAsJsonObject("avatars");
        for (int i = 1; i <= avatars.get("each").getAsInt(); i++) {
            files.put("avatar_m_" + i + ".png", image(images, "avatar_m"));
            files.put("avatar_f_" + i + ".png", image(images, "avatar_f"));
        }
        for (int i = 1; i <= 3; i++) {
            files.put("ad_" + i + ".png", image(images, "ad"));
        }
        files.put(data.getAsJsonObject("app").get("apk").getAsString(),
                "helpeach placeholder package".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] image(JsonObject images, String key) {
        return java.util.Base64.getDecoder().decode(images.get(key).getAsString());
    }

    private static JsonObject loadData() {
        try (InputStream in = Store.class.getResourceAsStream("/helpeach-backend.json")) {
            String text;
            if (in != null) {
                text = new String(readAll(in), StandardCharsets.UTF_8);
            } else {
                text = new String(Files.readAllBytes(new File("stubs/backend-data/helpeach-backend.json").toPath()),
                        StandardCharsets.UTF_8);
            }
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend data file helpeach-backend.json not readable", e);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Seconds since the epoch as a digit string: the "time" members of every answer. */
    static String time(long millis) {
        return String.valueOf(millis / 1000);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static String md5(String plain) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    // ---------------------------------------------------------------- lookups and checks

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User userByChannel(String channel) {
        for (User u : users.values()) {
            if (u.channel.equals(channel)) {
                return u;
            }
        }
        return null;
    }

    User addUser(String phone, String passwordMd5, String nickname) {
        User u = new User();
        u.id = newId();
        u.phone = phone;
        u.password = passwordMd5.toLowerCase();
        u.nickname = nickname;
        u.channel = md5("channel-" + u.id + "-" + System.nanoTime()).substring(0, 16);
        users.put(u.id, u);
        return u;
    }

    boolean sensitive(String text) {
        if (text == null) {
            return false;
        }
        for (JsonElement w : data.getAsJsonArray("sensitive_words")) {
            if (text.contains(w.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Checks and uses up the SMS code of a phone and type; refuses a wrong or expired code. */
    void useCode(String phone, String type, String code) {
        String[] c = codes.get(phone + "|" + type);
        if (code == null || code.isEmpty()) {
            throw new Backend.Refused(400, "请输入验证码");
        }
        if (c == null || !c[0].equals(code)) {
            throw new Backend.Refused(400, "验证码错误");
        }
        if (Long.parseLong(c[1]) < now()) {
            codes.remove(phone + "|" + type);
            throw new Backend.Refused(400, "验证码已过期，请重新获取");
        }
        codes.remove(phone + "|" + type);
    }

    // ---------------------------------------------------------------- shared answer parts

    /** Average of the scores a user received as helper and as publisher; 0 without any. */
    double score(String userId) {
        double sum = 0;
        int n = 0;
        for (Order o : orders.values()) {
            for (Follower f : o.followers) {
                if (f.userId.equals(userId) && !f.evalScore.isEmpty()) {
                    sum += Double.parseDouble(f.evalScore);
                    n++;
                }
                if (o.creatorId.equals(userId) && !f.beEvalScore.isEmpty()) {
                    sum += Double.parseDouble(f.beEvalScore);
                    n++;
                }
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    Map<String, Object> comment(Comment c) {
        User u = users.get(c.userId);
        List<Object> replies = new ArrayList<>();
        for (Reply r : c.replies) {
            User ru = users.get(r.userId);
            User to = r.replyUserId == null ? null : users.get(r.replyUserId);
            replies.add(map("user_id", r.userId, "nickname", ru.nickname, "headimgurl", ru.headimgurl,
                    "reply_user_id", to == null ? "" : to.id, "reply_user_nickname", to == null ? "" : to.nickname,
                    "content", r.content, "time", time(r.time)));
        }
        return map("comment_id", c.id, "user_id", c.userId, "nickname", u.nickname, "headimgurl", u.headimgurl,
                "content", c.content, "time", time(c.time), "reply_lists", replies);
    }

    /** Adds a comment, or with comment_id a reply to one (aimed at reply_user_id if given). */
    void addComment(List<Comment> list, Backend.Req r) {
        String content = r.need("content", "请输入评论内容");
        if (sensitive(content)) {
            throw new Backend.Refused(400, "评论包含敏感词");
        }
        String commentId = r.s("comment_id");
        if (commentId == null || commentId.isEmpty()) {
            Comment c = new Comment();
            c.id = newId();
            c.userId = r.user().id;
            c.content = content;
            c.time = now();
            list.add(0, c);
            return;
        }
        for (Comment c : list) {
            if (c.id.equals(commentId)) {
                Reply reply = new Reply();
                reply.userId = r.user().id;
                String to = r.s("reply_user_id");
                reply.replyUserId = to != null && users.containsKey(to) ? to : null;
                reply.content = content;
                reply.time = now();
                c.replies.add(reply);
                return;
            }
        }
        throw new Backend.Refused(404, "评论不存在");
    }

    List<Object> comments(List<Comment> list) {
        List<Object> out = new ArrayList<>();
        for (Comment c : list) {
            out.add(comment(c));
        }
        return out;
    }

    static int commentCount(List<Comment> list) {
        int n = list.size();
        for (Comment c : list) {
            n += c.replies.size();
        }
        return n;
    }

    /** One page (10 rows, page from 1) of rows under listKey, with total_pages etc. */
    static Map<String, Object> page(List<?> rows, String page, String listKey) {
        int p = 1;
        try {
            p = Math.max(1, Integer.parseInt(page));
        } catch (Exception ignored) {
            // no or bad page: the first one
        }
        int from = Math.min(rows.size(), (p - 1) * PAGE_SIZE);
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        int pages = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return map("total_pages", String.valueOf(pages), "total_count", String.valueOf(rows.size()),
                "current_page", String.valueOf(p), listKey, new ArrayList<>(rows.subList(from, to)));
    }

    /** Metres between two points (haversine); MAX_VALUE when a coordinate is missing. */
    static double distance(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dLat = a2 - a1, dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(a1) * Math.cos(a2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371000 * 2 * Math.asin(Math.sqrt(h));
        } catch (Exception e) {
            return Double.MAX_VALUE;
        }
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static final Gson GSON = new Gson();
}
