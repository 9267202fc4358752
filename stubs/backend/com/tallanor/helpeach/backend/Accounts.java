package com.tallanor.helpeach.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.tallanor.helpeach.backend.Store.map;

/**
 * Stand-in for the app's server, accounts area: SMS codes (this class stands for the SMS gateway:
 * it prints each code and keeps it), register, login and logout, passwords and phones, profiles,
 * avatars, groups, start-up data (cities, sensitive words), app version, feedback and complaints,
 * robot tips, recommender and location updates.
 */
class Accounts {

    static final long CODE_LIFE = 5 * 60 * 1000;
    private final Backend b;
    private final Random random = new Random();

    Accounts(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("/api/v1/code", this::sendCode);
        r.put("/api/v1/check_code", this::checkCode);
        r.put("/users", this::signUp);
        r.put("/users/sign_in.json", this::signIn);
        r.put("/users/sign_out", q -> {
            Store.User u = q.user();
            b.store.tokens.remove(u.token);
            u.token = null;
            return null;
        });
        r.put("/users/update", this::password);
        r.put("/api/v1/user/check_old_phone", this::checkOldPhone);
        r.put("/api/v1/user/change_new_phone", this::changePhone);
        r.put("/api/v1/cities", this::cities);
        r.put("/api/v1/sensitive_words", this::sensitiveWords);
        r.put("/api/v1/version", q -> map("version", b.store.appVersion, "content", b.store.appContent,
                "download_url", b.httpBase() + "/files/" + b.store.data.getAsJsonObject("app").get("apk").getAsString()));
        r.put("/api/v1/user/get_user_info", q -> userInfo(q.user(), true));
        r.put("/api/v1/user/user_info", q -> {
            q.user();
            Store.User u = b.store.users.get(q.need("user_id", "缺少用户"));
            if (u == null) {
                throw new Backend.Refused(404, "用户不存在");
            }
            return userInfo(u, false);
        });
        r.put("/api/v1/user", this::edit);
        r.put("/api/v1/avatars", this::avatars);
        r.put("/api/v1/user/get_groups", q -> {
            q.user();
            return map("groups", Store.GSON.fromJson(b.store.data.getAsJsonArray("groups"), List.class));
        });
        r.put("/api/v1/location/update", q -> {
            Store.User u = q.user();
            u.lat = q.need("lat", "缺少位置");
            u.lng = q.need("lng", "缺少位置");
            u.locTime = b.store.now();
            return null;
        });
        r.put("/api/v1/complaints/create", this::complaint);
        r.put("/api/v1/tips", q -> map("tips", Store.GSON.fromJson(b.store.data.getAsJsonArray("tips"), List.class)));
        r.put("/api/v1/user/recommender", q -> {
            Store.User u = q.user();
            String phone = q.need("phone", "请输入推荐人手机号");
            if (!Store.isPhone(phone)) {
                throw new Backend.Refused(400, "手机号格式不正确");
            }
            if (phone.equals(u.phone)) {
                throw new Backend.Refused(400, "不能推荐自己");
            }
            u.recommender = phone;
            return null;
        });
    }

    private Object sendCode(Backend.Req q) {
        Store s = b.store;
        String phone = q.need("phone", "请输入手机号");
        String type = q.need("type", "验证码类型错误");
        if (!Store.isPhone(phone)) {
            throw new Backend.Refused(400, "手机号格式不正确");
        }
        boolean known = s.userByPhone(phone) != null;
        if ((type.equals("1") || type.equals("3")) && known) {
            throw new Backend.Refused(400, "该手机号已注册");
        }
        if ((type.equals("2") || type.equals("4") || type.equals("5")) && !known) {
            throw new Backend.Refused(400, "该手机号未注册");
        }
        if (!type.matches("[1-5]")) {
            throw new Backend.Refused(400, "验证码类型错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.codes.put(phone + "|" + type, new String[]{code, String.valueOf(s.now() + CODE_LIFE)});
        s.lastCodes.put(phone, code);
        // In place of a text message, the code is printed to standard output; tests read it back
        // through Backend.lastSmsCode, which returns the lastCodes entry set just above.
        System.out.println("[backend SMS] to " + phone + ": 验证码 " + code + " (type " + type + ")");
        return null;
    }

    private Object checkCode(Backend.Req q) {
        String phone = q.need("phone", "请输入手机号");
        b.store.useCode(phone, "2", q.s("code"));
        b.store.resetAllowed.put(phone, b.store.now() + 10 * 60 * 1000);
        return null;
    }

    private Object signUp(Backend.Req q) {
        Store s = b.store;
        String phone = q.need("phone", "请输入手机号");
        String nickname = q.need("nickname", "请输入昵称");
        String password = q.need("password", "请输入密码");
        if (!Store.isPhone(phone)) {
            throw new Backend.Refused(400, "手机号格式不正确");
        }
        if (s.userByPhone(phone) != null) {
            throw new Backend.Refused(400, "该手机号已注册");
        }
        if (s.sensitive(nickname)) {
            throw new Backend.Refused(400, "昵称包含敏感词");
        }
        s.useCode(phone, "1", q.s("code"));
        return map("user_id", s.addUser(phone, password, nickname).id);
    }

    private Object signIn(Backend.Req q) {
        Store s = b.store;
        Store.User u = s.userByPhone(q.need("phone", "请输入手机号"));
        if (u == null) {
            throw new Backend.Refused(400, "该手机号未注册");
        }
        if (!u.password.equalsIgnoreCase(q.need("password", "请输入密码"))) {
            throw new Backend.Refused(400, "密码错误");
        }
        String token = Store.md5("token-" + u.id + "-" + System.nanoTime() + "-" + random.nextLong());
        if (u.token != null) {
            s.tokens.remove(u.token);
            // later: the device logging in must have its new token before the push reaches it
            b.push.publishLater(u, map("type", "13", "message", "你的账号在其它地方登录", "access_token", token));
        }
        u.token = token;
        s.tokens.put(token, u.id);
        return map("access_token", token, "user_id", u.id, "channel", u.channel, "nickname", u.nickname,
                "headimgurl", u.headimgurl);
    }

    /** #3 (after #5, no code) and #4 (with a type-4 code): a new password for a phone. */
    private Object password(Backend.Req q) {
        Store s = b.store;
        String phone = q.need("phone", "请输入手机号");
        String password = q.need("password", "请输入密码");
        Store.User u = s.userByPhone(phone);
        if (u == null) {
            throw new Backend.Refused(400, "该手机号未注册");
        }
        if (q.s("code") != null) {
            s.useCode(phone, "4", q.s("code"));
        } else {
            Long until = s.resetAllowed.remove(phone);
            if (until == null || until < s.now()) {
                throw new Backend.Refused(400, "请先验证手机号");
            }
        }
        u.password = password.toLowerCase();
        return null;
    }

    private Object checkOldPhone(Backend.Req q) {
        Store.User u = q.user();
        String phone = q.need("the_old_phone", "请输入手机号");
        if (!phone.equals(u.phone)) {
            throw new Backend.Refused(400, "手机号与当前账号不符");
        }
        b.store.useCode(phone, "2", q.s("the_old_code"));
        b.store.oldPhoneChecked.put(u.id, b.store.now() + 10 * 60 * 1000);
        return null;
    }

    private Object changePhone(Backend.Req q) {
        Store s = b.store;
        Store.User u = q.user();
        Long until = s.oldPhoneChecked.get(u.id);
        if (until == null || until < s.now() || !u.phone.equals(q.s("the_old_phone"))) {
            throw new Backend.Refused(400, "请先验证原手机号");
        }
        String phone = q.need("the_new_phone", "请输入新手机号");
        if (!Store.isPhone(phone)) {
            throw new Backend.Refused(400, "手机号格式不正确");
        }
        if (s.userByPhone(phone) != null) {
            throw new Backend.Refused(400, "该手机号已注册");
        }
        s.useCode(phone, "3", q.s("the_new_code"));
        s.oldPhoneChecked.remove(u.id);
        u.phone = phone;
        return null;
    }

    private Object cities(Backend.Req q) {
        JsonObject d = b.store.data;
        String version = d.get("city_version").getAsString();
        return map("city_version", version, "all", version.equals(q.s("version"))
                ? new ArrayList<>() : Store.GSON.fromJson(d.getAsJsonArray("provinces"), List.class));
    }

    private Object sensitiveWords(Backend.Req q) {
        JsonObject d = b.store.data;
        String version = d.get("sensitive_words_version").getAsString();
        return map("sensitive_words_version", version, "sensitive_words", version.equals(q.s("sensitive_words_version"))
                ? new ArrayList<>() : Store.GSON.fromJson(d.getAsJsonArray("sensitive_words"), List.class));
    }

    String groupName(String groupId) {
        for (JsonElement g : b.store.data.getAsJsonArray("groups")) {
            if (g.getAsJsonObject().get("group_id").getAsString().equals(groupId)) {
                return g.getAsJsonObject().get("group_name").getAsString();
            }
        }
        return "";
    }

    private Object userInfo(Store.User u, boolean own) {
        List<Object> labels = new ArrayList<>();
        for (String l : u.labels) {
            labels.add(map("label_content", l));
        }
        Map<String, Object> m = map("user_id", u.id, "nickname", u.nickname, "sex", u.sex, "signature", u.signature,
                "headimgurl", u.headimgurl, "group_id", u.groupId, "group_name", groupName(u.groupId), "label", labels,
                "score", b.store.score(u.id));
        if (own) {
            int helped = 0;
            for (Store.Order o : b.store.orders.values()) {
                for (Store.Follower f : o.followers) {
                    helped += f.userId.equals(u.id) && o.state.equals("6") ? 1 : 0;
                }
            }
            m.put("phone", u.phone);
            m.put("point", String.valueOf(helped));
            m.put("balance", Store.money(u.balance));
            m.put("shared", String.format(b.store.data.get("share").getAsString(), u.phone));
        }
        return m;
    }

    private Object edit(Backend.Req q) {
        Store s = b.store;
        Store.User u = q.user();
        String nickname = q.s("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty() || s.sensitive(nickname)) {
                throw new Backend.Refused(400, nickname.trim().isEmpty() ? "昵称不能为空" : "昵称包含敏感词");
            }
        }
        String sex = q.s("sex");
        if (sex != null && !sex.matches("[123]")) {
            throw new Backend.Refused(400, "性别不正确");
        }
        String signature = q.s("signature");
        if (s.sensitive(signature)) {
            throw new Backend.Refused(400, "签名包含敏感词");
        }
        String group = q.s("group_id");
        if (group != null && !group.equals("0") && groupName(group).isEmpty()) {
            throw new Backend.Refused(400, "圈子不存在");
        }
        List<String> labels = null;
        if (q.body.get("label") instanceof JsonArray) {
            labels = new ArrayList<>();
            for (JsonElement e : q.body.getAsJsonArray("label")) {
                JsonElement c = e.isJsonObject() ? e.getAsJsonObject().get("label_content") : null;
                String l = c == null || c.isJsonNull() ? "" : c.getAsString().trim();
                if (l.isEmpty() || s.sensitive(l)) {
                    throw new Backend.Refused(400, l.isEmpty() ? "标签不能为空" : "标签包含敏感词");
                }
                labels.add(l);
            }
        }
        u.nickname = nickname != null ? nickname.trim() : u.nickname;
        u.sex = sex != null ? sex : u.sex;
        u.signature = signature != null ? signature : u.signature;
        u.groupId = group != null ? group : u.groupId;
        u.labels = labels != null ? labels : u.labels;
        u.headimgurl = q.s("headimgurl") != null ? q.s("headimgurl") : u.headimgurl;
        return null;
    }

    private Object avatars(Backend.Req q) {
        JsonObject a = b.store.data.getAsJsonObject("avatars");
        List<Object> list = new ArrayList<>();
        for (String kind : new String[]{"m", "f"}) {
            for (int i = 1; i <= a.get("each").getAsInt(); i++) {
                list.add(map("avatar_url", b.httpBase() + "/files/avatar_" + kind + "_" + i + ".png"));
            }
        }
        return map("avatars", list);
    }

    private Object complaint(Backend.Req q) {
        Store s = b.store;
        Store.User u = q.user();
        String content = q.need("content", "请输入内容");
        String orderId = q.s("order_id");
        if (orderId != null && !s.orders.containsKey(orderId)) {
            throw new Backend.Refused(404, "订单不存在");
        }
        String email = q.s("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Backend.Refused(400, "邮箱格式不正确");
        }
        s.complaints.add(map("user_id", u.id, "content", content, "order_id", orderId, "email", email,
                "time", Store.time(s.now())));
        return null;
    }
}
