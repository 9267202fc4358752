package com.tallanor.helpeach.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.tallanor.helpeach.backend.Store.map;

/**
 * Stand-in for the app's server, orders area: publish, nearby/random/hall lists, grab, details,
 * cancel and finish requests and their replies, withdraw, payment (cash and balance recorded as
 * sent; Alipay/WeChat stay unpaid until Backend.markPaid), evaluations, comments, history and
 * deletions, and the order pushes (types 1-10 and 14 of ott/OTTConstants).
 * States as RequestConstants: 1 published, 2 cancelled, 3 responded (full), 4 cancel asked,
 * 5 finish asked, 6 finished.
 */
class Orders {

    private final Backend b;
    private final Random random = new Random();

    Orders(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("/api/v1/order", this::publish);
        r.put("/api/v1/orders", this::nearby);
        r.put("/api/v1/orders/random", this::randomOrder);
        r.put("/api/v1/orders/hall", this::hall);
        r.put("/api/v1/orders/grab", this::grab);
        r.put("/api/v1/order/info", q -> {
            q.user();
            return details(order(q));
        });
        r.put("/api/v1/order/get_online_order", this::online);
        r.put("/api/v1/order/apply", this::apply);
        r.put("/api/v1/order/reply_apply", this::reply);
        r.put("/api/v1/order/delete", this::withdraw);
        r.put("/api/v1/order/destroy", q -> hide(q, true));
        r.put("/api/v1/order/destroy_grab_order", q -> hide(q, false));
        r.put("/api/v1/order/history", this::history);
        r.put("/api/v1/order/comments", q -> {
            q.user();
            return map("comment_lists", b.store.comments(order(q).comments));
        });
        r.put("/api/v1/order/comment", q -> {
            q.user();
            b.store.addComment(order(q).comments, q);
            return null;
        });
        r.put("/api/v1/order/evaluation/follower_evaluation", this::rateFollowers);
        r.put("/api/v1/order/evaluation/originator_evaluation", this::ratePublisher);
        r.put("/api/v1/order/pay_info", q -> {
            Store.Order o = ownOrder(q);
            return map("order_content", o.content, "total_fee", Store.money(total(o)),
                    "balance", Store.money(q.user().balance));
        });
        r.put("/api/v1/order/pay", this::pay);
        r.put("/api/v1/order/pay_query", q -> {
            Store.Order o = ownOrder(q);
            return map("pay_status", o.paid ? 1 : 0, "pay_type", o.paidWith);
        });
        r.put("/api/v1/order/originator", q -> {
            q.user();
            Store.Order o = order(q);
            Store.User c = b.store.users.get(o.creatorId);
            return map("user_id", c.id, "nickname", c.nickname, "headimgurl", c.headimgurl, "phone", c.phone,
                    "channel", c.channel, "score", Store.fmt(b.store.score(c.id)), "lat", o.lat, "lng", o.lng);
        });
        r.put("/api/v1/order/follower", q -> {
            q.user();
            Store.Order o = order(q);
            return map("state", o.state, "number", String.valueOf(o.number), "followers", followers(o));
        });
        r.put("/api/v1/order/get_location", q -> {
            q.user();
            Store.Order o = order(q);
            List<Object> list = new ArrayList<>();
            for (Store.Follower f : o.followers) {
                Store.User u = b.store.users.get(f.userId);
                if (u.lat != null) {
                    list.add(map("user_id", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl,
                            "lat", u.lat, "lng", u.lng, "time", Store.time(u.locTime)));
                }
            }
            return map("lat", o.lat, "lng", o.lng, "locations", list);
        });
    }

    // ---------------------------------------------------------------- helpers

    private Store.Order order(Backend.Req q) {
        Store.Order o = b.store.orders.get(q.need("order_id", "缺少订单号"));
        if (o == null) {
            throw new Backend.Refused(404, "订单不存在");
        }
        return o;
    }

    private Store.Order ownOrder(Backend.Req q) {
        Store.Order o = order(q);
        if (!o.creatorId.equals(q.user().id)) {
            throw new Backend.Refused(403, "只有发布者可以付款");
        }
        return o;
    }

    private static Store.Follower follower(Store.Order o, String userId) {
        for (Store.Follower f : o.followers) {
            if (f.userId.equals(userId)) {
                return f;
            }
        }
        return null;
    }

    private static boolean party(Store.Order o, String userId) {
        return o.creatorId.equals(userId) || follower(o, userId) != null;
    }

    private static BigDecimal total(Store.Order o) {
        return BigDecimal.valueOf((long) o.fee * o.followers.size());
    }

    private static int integer(String s, int dflt, String message) {
        if (s == null || s.isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Backend.Refused(400, message);
        }
    }

    /** Pushes an order message to the parties (publisher "is_sender" "1", helpers "0"), except one user. */
    private void tell(Store.Order o, String type, String message, String exceptUserId, boolean creator, boolean followers) {
        List<String> to = new ArrayList<>();
        if (creator) {
            to.add(o.creatorId);
        }
        if (followers) {
            for (Store.Follower f : o.followers) {
                to.add(f.userId);
            }
        }
        for (String id : to) {
            if (!id.equals(exceptUserId)) {
                b.push.publish(b.store.users.get(id), map("type", type, "order_id", o.id,
                        "is_sender", id.equals(o.creatorId) ? "1" : "0", "message", message));
            }
        }
    }

    private Map<String, Object> row(Store.Order o, String lat, String lng) {
        Store.User c = b.store.users.get(o.creatorId);
        double d = Store.distance(o.lat, o.lng, lat, lng);
        return map("order_id", o.id, "user_id", c.id, "nickname", c.nickname, "headimgurl", c.headimgurl,
                "content", o.content, "time", Store.time(o.time), "comment_count", String.valueOf(Store.commentCount(o.comments)),
                "score", Store.fmt(b.store.score(c.id)), "state", o.state, "fee", String.valueOf(o.fee),
                "number", String.valueOf(o.number), "follower_count", String.valueOf(o.followers.size()),
                "address_name", o.addressName, "lat", o.lat, "lng", o.lng,
                "distance", d == Double.MAX_VALUE ? null : String.valueOf(Math.round(d)));
    }

    private List<Object> followers(Store.Order o) {
        List<Object> list = new ArrayList<>();
        for (Store.Follower f : o.followers) {
            Store.User u = b.store.users.get(f.userId);
            list.add(map("user_id", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl, "phone", u.phone,
                    "channel", u.channel, "time", Store.time(f.time), "score", Store.fmt(b.store.score(u.id)),
                    "evaluation_score", f.evalScore, "evaluation_content", f.evalContent,
                    "be_evaluation_score", f.beEvalScore, "be_evaluation_content", f.beEvalContent,
                    "evaluationed", !f.evalScore.isEmpty(), "follow_evaluationed", !f.beEvalScore.isEmpty()));
        }
        return list;
    }

    Map<String, Object> details(Store.Order o) {
        Store.User c = b.store.users.get(o.creatorId);
        Map<String, Object> m = map("order_id", o.id, "content", o.content, "fee", String.valueOf(o.fee),
                "number", String.valueOf(o.number), "state", o.state, "channel", c.channel, "request_id", c.id,
                "request_nickname", c.nickname, "request_headimgurl", c.headimgurl, "request_phone", c.phone,
                "time", Store.time(o.time), "score", Store.fmt(b.store.score(c.id)), "pay_type", o.payType,
                "address_type", String.valueOf(o.addressType), "address_name", o.addressName,
                "address_info", o.addressInfo, "lat", o.lat, "lng", o.lng, "distance", String.valueOf(o.distance),
                "wait_time", String.valueOf(o.waitTime), "city_code", o.cityCode, "paid", o.paid,
                "pay_status", o.paid ? 1 : 0, "evaluationed", o.evaluationed, "followers", followers(o));
        List<Object> responders = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : o.responders.entrySet()) {
            responders.add(map("user_id", e.getKey(), "nickname", b.store.users.get(e.getKey()).nickname,
                    "result", e.getValue()));
        }
        m.put("responders", responders);
        if (o.originatorId != null && (o.state.equals("4") || o.state.equals("5"))) {
            Store.User u = b.store.users.get(o.originatorId);
            m.put("originator_id", u.id);
            m.put("originator", map("user_id", u.id, "nickname", u.nickname, "nickename", u.nickname,
                    "headimgurl", u.headimgurl));
        }
        return m;
    }

    private boolean cityOpen(String code) {
        for (JsonElement p : b.store.data.getAsJsonArray("provinces")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject city = c.getAsJsonObject();
                if (city.get("city_code").getAsString().equals(code)) {
                    return city.get("is_open").getAsBoolean();
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- publish and lists

    private Object publish(Backend.Req q) {
        Store s = b.store;
        Store.User u = q.user();
        String content = q.need("content", "请输入求助内容");
        if (s.sensitive(content)) {
            throw new Backend.Refused(400, "求助内容包含敏感词");
        }
        String lat = q.need("lat", "缺少求助地点"), lng = q.need("lng", "缺少求助地点");
        if (Store.distance(lat, lng, lat, lng) == Double.MAX_VALUE) {
            throw new Backend.Refused(400, "求助地点不正确");
        }
        String city = q.need("city_code", "请选择城市");
        if (!cityOpen(city)) {
            throw new Backend.Refused(400, "该城市尚未开通服务");
        }
        Store.Order o = new Store.Order();
        o.number = integer(q.s("number"), 1, "人数不正确");
        o.fee = integer(q.s("fee"), 0, "酬金不正确");
        o.distance = integer(q.s("distance"), 2000, "距离不正确");
        o.waitTime = integer(q.s("wait_time"), 5, "响应时间不正确");
        o.addressType = integer(q.s("address_type"), 1, "地点类型不正确");
        if (o.number < 1 || o.fee < 0) {
            throw new Backend.Refused(400, o.number < 1 ? "人数不正确" : "酬金不正确");
        }
        o.id = s.newId();
        o.creatorId = u.id;
        o.content = content;
        o.lat = lat;
        o.lng = lng;
        o.cityCode = city;
        o.addressName = q.s("address_name") == null ? "" : q.s("address_name");
        o.addressInfo = q.s("address_info") == null ? "" : q.s("address_info");
        o.payType = q.s("pay_type") == null ? "1" : q.s("pay_type");
        o.time = s.now();
        s.orders.put(o.id, o);
        return map("order_id", o.id);
    }

    private List<Store.Order> newestFirst() {
        List<Store.Order> list = new ArrayList<>(b.store.orders.values());
        list.sort(Comparator.comparingLong((Store.Order o) -> o.time).reversed());
        return list;
    }

    /** #25: open orders of others within "distance" metres of lat/lng and with a wait time up to "time" minutes. */
    private Object nearby(Backend.Req q) {
        Store.User u = q.user();
        int maxDistance = integer(q.s("distance"), 0, "距离不正确");
        int maxTime = integer(q.s("time"), 0, "时间不正确");
        List<Object> rows = new ArrayList<>();
        for (Store.Order o : newestFirst()) {
            if (o.state.equals("1") && !party(o, u.id)
                    && (maxDistance <= 0 || Store.distance(o.lat, o.lng, q.s("lat"), q.s("lng")) <= maxDistance)
                    && (maxTime <= 0 || o.waitTime <= maxTime)) {
                rows.add(row(o, q.s("lat"), q.s("lng")));
            }
        }
        return Store.page(rows, q.s("page"), "order_lists");
    }

    /** #26: one open order of someone else, picked at random among those whose radius reaches the user. */
    private Object randomOrder(Backend.Req q) {
        Store.User u = q.user();
        List<Store.Order> candidates = new ArrayList<>();
        for (Store.Order o : b.store.orders.values()) {
            double d = Store.distance(o.lat, o.lng, q.s("lat"), q.s("lng"));
            if (o.state.equals("1") && !party(o, u.id) && (d == Double.MAX_VALUE || d <= o.distance)) {
                candidates.add(o);
            }
        }
        if (candidates.isEmpty()) {
            return map("order_id", "");
        }
        return row(candidates.get(random.nextInt(candidates.size())), q.s("lat"), q.s("lng"));
    }

    private static boolean inTab(String state, String tab) {
        if (tab == null || tab.isEmpty()) {
            return true;
        }
        return tab.equals("3") ? state.matches("[345]") : state.equals(tab);
    }

    /** #27: the city's orders by state ("3" = 3, 4 and 5), keyword, sorted by time or ("2") by distance. */
    private Object hall(Backend.Req q) {
        q.user();
        String city = q.s("city_code"), keyword = q.s("keyword");
        final String lat = q.s("lat"), lng = q.s("lng");
        List<Store.Order> list = new ArrayList<>();
        for (Store.Order o : newestFirst()) {
            if ((city == null || city.isEmpty() || city.equals(o.cityCode)) && inTab(o.state, q.s("order_status"))
                    && (keyword == null || keyword.isEmpty() || o.content.contains(keyword)
                    || o.addressName.contains(keyword))) {
                list.add(o);
            }
        }
        if ("2".equals(q.s("sort_type")) && lat != null && lng != null) {
            list.sort(Comparator.comparingDouble(o -> Store.distance(o.lat, o.lng, lat, lng)));
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Order o : list) {
            rows.add(row(o, lat, lng));
        }
        return Store.page(rows, q.s("page"), "order_lists");
    }

    private Object history(Backend.Req q) {
        Store.User u = q.user();
        boolean mine = !"2".equals(q.s("type"));
        List<Object> rows = new ArrayList<>();
        for (Store.Order o : newestFirst()) {
            boolean in = mine ? o.creatorId.equals(u.id) : follower(o, u.id) != null;
            if (in && !o.hiddenFor.contains(u.id) && inTab(o.state, q.s("state"))) {
                rows.add(row(o, null, null));
            }
        }
        return Store.page(rows, q.s("page"), "order_lists");
    }

    private Object online(Backend.Req q) {
        Store.User u = q.user();
        for (Store.Order o : newestFirst()) {
            if (o.state.matches("[1345]") && party(o, u.id)) {
                return details(o);
            }
        }
        return map();
    }

    // ---------------------------------------------------------------- the order's life

    private Object grab(Backend.Req q) {
        Store.User u = q.user();
        Store.Order o = order(q);
        if (o.creatorId.equals(u.id)) {
            throw new Backend.Refused(400, "不能抢自己的订单");
        }
        if (follower(o, u.id) != null) {
            throw new Backend.Refused(400, "你已经抢过这个订单了");
        }
        if (!o.state.equals("1") || o.followers.size() >= o.number) {
            throw new Backend.Refused(400, o.state.equals("2") ? "订单已取消" : o.state.equals("6") ? "订单已完成" : "订单已被抢");
        }
        if (q.s("lat") != null && q.s("lng") != null) {
            u.lat = q.s("lat");
            u.lng = q.s("lng");
            u.locTime = b.store.now();
        }
        Store.Follower f = new Store.Follower();
        f.userId = u.id;
        f.time = b.store.now();
        o.followers.add(f);
        tell(o, "9", u.nickname + "响应了求助", u.id, true, true);
        if (o.followers.size() >= o.number) {
            o.state = "3";
            tell(o, "10", "响应人数已满，任务开始", null, true, true);
        }
        return null;
    }

    private void cancel(Store.Order o, String type, String message, String exceptUserId) {
        o.state = "2";
        tell(o, type, message, exceptUserId, true, true);
    }

    /** A helper leaves an order that has not started or is under way: the order waits for helpers again. */
    private void leave(Store.Order o, Store.User u) {
        o.followers.remove(follower(o, u.id));
        o.state = "1";
        tell(o, "2", u.nickname + "取消了任务", u.id, true, true);
    }

    private Object apply(Backend.Req q) {
        Store.User u = q.user();
        Store.Order o = order(q);
        if (!party(o, u.id)) {
            throw new Backend.Refused(403, "你不属于此订单");
        }
        boolean cancel = !"2".equals(q.s("type"));
        if (o.state.equals("1") && cancel) {
            if (o.creatorId.equals(u.id)) {
                cancel(o, "1", "发布者取消了订单", u.id);
            } else {
                leave(o, u);
            }
            return null;
        }
        if (o.state.equals("1") && o.followers.isEmpty()) {
            throw new Backend.Refused(400, "还没有人响应");
        }
        if (!o.state.matches("[13]")) {
            throw new Backend.Refused(400, o.state.equals("2") ? "订单已取消" : o.state.equals("6") ? "订单已完成" : "已有申请在处理中");
        }
        o.state = cancel ? "4" : "5";
        o.originatorId = u.id;
        o.responders.clear();
        o.disagreeTime = 0;
        tell(o, cancel ? "4" : "5", u.nickname + (cancel ? "申请取消任务" : "申请完成任务"), u.id, true, true);
        return null;
    }

    private Object reply(Backend.Req q) {
        Store.User u = q.user();
        Store.Order o = order(q);
        if (!o.state.matches("[45]")) {
            throw new Backend.Refused(400, "没有待处理的申请");
        }
        if (!party(o, u.id)) {
            throw new Backend.Refused(403, "你不属于此订单");
        }
        if (u.id.equals(o.originatorId)) {
            throw new Backend.Refused(400, "不能回复自己的申请");
        }
        if (o.responders.containsKey(u.id)) {
            throw new Backend.Refused(400, "你已经回复过了");
        }
        boolean agree = "1".equals(q.s("result"));
        boolean cancel = o.state.equals("4");
        o.responders.put(u.id, agree);
        if (!agree) {
            o.disagreeTime = b.store.now();
            Store.User from = b.store.users.get(o.originatorId);
            b.push.publish(from, map("type", "14", "order_id", o.id, "is_sender", from.id.equals(o.creatorId) ? "1" : "0",
                    "message", u.nickname + (cancel ? "不同意取消任务" : "不同意完成任务")));
            return null;
        }
        if (o.responders.size() == o.followers.size() && !o.responders.containsValue(false)) {
            if (cancel) {
                cancel(o, "7", "任务已取消", u.id);
            } else {
                o.state = "6";
                tell(o, "8", "任务已完成", u.id, true, true);
            }
        }
        return null;
    }

    /** #33 (HelpGuide, state 1): a helper withdraws; the publisher cancels the unstarted order. */
    private Object withdraw(Backend.Req q) {
        Store.User u = q.user();
        Store.Order o = order(q);
        if (!party(o, u.id)) {
            throw new Backend.Refused(403, "你不属于此订单");
        }
        if (o.creatorId.equals(u.id) ? !o.state.equals("1") : !o.state.matches("[13]")) {
            throw new Backend.Refused(400, "任务进行中，请申请取消");
        }
        if (o.creatorId.equals(u.id)) {
            cancel(o, "1", "发布者取消了订单", u.id);
        } else {
            leave(o, u);
        }
        return null;
    }

    private Object hide(Backend.Req q, boolean published) {
        Store.User u = q.user();
        Store.Order o = order(q);
        if (published ? !o.creatorId.equals(u.id) : follower(o, u.id) == null) {
            throw new Backend.Refused(403, "你不属于此订单");
        }
        if (published && o.state.equals("1") && o.followers.isEmpty()) {
            o.state = "2";
        }
        if (!o.state.matches("[26]")) {
            throw new Backend.Refused(400, "订单进行中，不能删除");
        }
        o.hiddenFor.add(u.id);
        return null;
    }

    private Object pay(Backend.Req q) {
        Store.User u = q.user();
        Store.Order o = ownOrder(q);
        if (o.paid) {
            throw new Backend.Refused(400, "订单已支付");
        }
        if (o.state.equals("2") || o.followers.isEmpty()) {
            throw new Backend.Refused(400, o.state.equals("2") ? "订单已取消" : "还没有人响应");
        }
        String type = q.need("pay_type", "请选择支付方式");
        BigDecimal total = total(o);
        switch (type) {
            case "1":
                settle(o, "1");
                return null;
            case "2":
                if (u.balance.compareTo(total) < 0) {
                    throw new Backend.Refused(400, "余额不足");
                }
                u.balance = u.balance.subtract(total);
                settle(o, "2");
                return null;
            case "3":
            case "4":
                // For online types, the order only remembers the type and stays unpaid.
                // Backend.markPaid later runs settle(Store.Order), which pays with this pending
                // type, so the test stands in for the payment service's answer.
                o.pendingPay = type;
                return Wallet.onlinePayInfo(type, "O" + o.id, o.content, total);
            default:
                throw new Backend.Refused(400, "不支持的支付方式");
        }
    }

    /** Records the payment (cash in hand; otherwise each helper's fee goes to his balance) and finishes the order. */
    void settle(Store.Order o, String with) {
        if (o == null || o.paid) {
            return;
        }
        o.paid = true;
        o.paidWith = with;
        o.pendingPay = null;
        if (!"1".equals(with)) {
            for (Store.Follower f : o.followers) {
                Store.User h = b.store.users.get(f.userId);
                h.balance = h.balance.add(BigDecimal.valueOf(o.fee));
            }
        }
        if (!o.state.equals("6")) {
            o.state = "6";
        }
        tell(o, "6", "发布者已付款，任务完成", o.creatorId, false, true);
    }

    void settle(Store.Order o) {
        if (o != null) {
            settle(o, o.pendingPay == null ? "3" : o.pendingPay);
        }
    }

    private Object rateFollowers(Backend.Req q) {
        Store.User u = q.user();
        Store.Order o = order(q);
        if (!o.creatorId.equals(u.id)) {
            throw new Backend.Refused(403, "只有发布者可以评价响应者");
        }
        if (!o.state.equals("6")) {
            throw new Backend.Refused(400, "任务完成后才能评价");
        }
        JsonElement list = q.body.get("comments");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new Backend.Refused(400, "请评价响应者");
        }
        List<String[]> ratings = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject c = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = c.has("user_id") ? c.get("user_id").getAsString() : null;
            String text = c.has("comment") ? c.get("comment").getAsString().trim() : "";
            int score = integer(c.has("score") ? c.get("score").getAsString().replaceAll("\\.0+$", "") : null, 0, "评分不正确");
            Store.Follower f = id == null ? null : follower(o, id);
            if (f == null || score < 1 || score > 5 || text.isEmpty() || b.store.sensitive(text)) {
                throw new Backend.Refused(400, f == null ? "响应者不存在" : text.isEmpty() ? "请填写评价内容"
                        : b.store.sensitive(text) ? "评价包含敏感词" : "评分不正确");
            }
            if (!f.evalScore.isEmpty()) {
                throw new Backend.Refused(400, "已经评价过了");
            }
            ratings.add(new String[]{id, String.valueOf(score), text});
        }
        for (String[] r : ratings) {
            Store.Follower f = follower(o, r[0]);
            f.evalScore = r[1];
            f.evalContent = r[2];
        }
        boolean all = true;
        for (Store.Follower f : o.followers) {
            all &= !f.evalScore.isEmpty();
        }
        o.evaluationed = all;
        return null;
    }

    private Object ratePublisher(Backend.Req q) {
        Store.User u = q.user();
        Store.Order o = order(q);
        Store.Follower f = follower(o, u.id);
        if (f == null) {
            throw new Backend.Refused(403, "您不属于此订单，不能评价");
        }
        if (!o.state.equals("6")) {
            throw new Backend.Refused(400, "任务完成后才能评价");
        }
        if (!f.beEvalScore.isEmpty()) {
            throw new Backend.Refused(400, "已经评价过了");
        }
        String content = q.need("content", "请填写评价内容");
        if (b.store.sensitive(content)) {
            throw new Backend.Refused(400, "评价包含敏感词");
        }
        double score;
        try {
            score = Double.parseDouble(q.need("score", "请打分"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        if (score < 1 || score > 5) {
            throw new Backend.Refused(400, "评分不正确");
        }
        f.beEvalScore = Store.fmt(score);
        f.beEvalContent = content;
        return null;
    }

    /** Time passes: open orders nobody took time out; disputed requests are cancelled after 2 hours. */
    void sweep() {
        long now = b.store.now();
        for (Store.Order o : b.store.orders.values()) {
            if (o.state.equals("1") && o.followers.isEmpty() && o.time + o.waitTime * 60000L < now) {
                o.state = "2";
                tell(o, "3", "求助超时无人响应，订单已取消", null, true, false);
            } else if (o.state.matches("[45]") && o.disagreeTime > 0 && o.disagreeTime + 2 * 3600000L < now) {
                cancel(o, "7", "申请未通过，订单已取消", null);
            }
        }
    }
}
