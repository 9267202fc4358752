package com.tallanor.helpeach.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.tallanor.helpeach.backend.Store.map;

/**
 * Stand-in for the app's server, questions area: post, hall and search, details, comments,
 * answers, best answer, close, the reward's pay info/pay/status (balance recorded; Alipay/WeChat
 * unpaid until Backend.markQuestionPaid), mine and my answers, deletions, and the question pushes
 * (type "12" new answer to the asker, "11" answer chosen to the answerer).
 */
class Questions {

    private final Backend b;

    Questions(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("/api/v1/question", this::post);
        r.put("/api/v1/questions", q -> list(q, null));
        r.put("/api/v1/questions/mine", q -> list(q, "mine"));
        r.put("/api/v1/answers/mine", q -> list(q, "answers"));
        r.put("/api/v1/questions/details", q -> {
            Store.User u = q.user();
            Store.Question x = question(q, "question_id");
            List<Object> answers = new ArrayList<>();
            for (Store.Answer a : x.answers) {
                Store.User au = b.store.users.get(a.userId);
                answers.add(map("answer_id", a.id, "user_id", au.id, "nickname", au.nickname,
                        "headimgurl", au.headimgurl, "time", Store.time(a.time), "content", a.content, "is_best", a.best));
            }
            return map("question", row(x), "answer_lists", answers, "creator_id", x.userId,
                    "is_answer", answered(x, u.id) != null);
        });
        r.put("/api/v1/question/comments", q -> {
            q.user();
            return map("comment_lists", b.store.comments(question(q, "question_id").comments));
        });
        r.put("/api/v1/question/comment", q -> {
            q.user();
            b.store.addComment(question(q, "question_id").comments, q);
            return null;
        });
        r.put("/api/v1/answer", this::answer);
        r.put("/api/v1/question/set_best", this::setBest);
        r.put("/api/v1/question/delete", this::close);
        r.put("/api/v1/question/pay_info", q -> {
            Store.Question x = own(q);
            return map("order_content", x.content, "total_fee", Store.money(fee()), "balance", Store.money(q.user().balance));
        });
        r.put("/api/v1/question/pay", this::pay);
        r.put("/api/v1/question/pay_query", q -> payStatus(q, "question_id"));
        r.put("/api/v1/question/destroy", q -> {
            own(q).deleted = true;
            return null;
        });
        r.put("/api/v1/question/destroy_answer", q -> {
            Store.User u = q.user();
            Store.Question x = question(q, "question_id");
            if (answered(x, u.id) == null) {
                throw new Backend.Refused(400, "你没有回答过这个问题");
            }
            x.answerHiddenFor.add(u.id);
            return null;
        });
    }

    private BigDecimal fee() {
        return new BigDecimal(b.store.data.get("question_fee").getAsString());
    }

    private Store.Question question(Backend.Req q, String key) {
        Store.Question x = b.store.questions.get(q.need(key, "缺少问题编号"));
        if (x == null || x.deleted) {
            throw new Backend.Refused(404, "问题不存在");
        }
        return x;
    }

    private Store.Question own(Backend.Req q) {
        Store.Question x = question(q, "question_id");
        if (!x.userId.equals(q.user().id)) {
            throw new Backend.Refused(403, "这不是你的问题");
        }
        return x;
    }

    private static Store.Answer answered(Store.Question x, String userId) {
        for (Store.Answer a : x.answers) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> row(Store.Question x) {
        Store.User u = b.store.users.get(x.userId);
        boolean best = false;
        for (Store.Answer a : x.answers) {
            best |= a.best;
        }
        return map("id", x.id, "question_id", x.id, "user_id", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl,
                "content", x.content, "description", x.description, "time", Store.time(x.time),
                "number", String.valueOf(x.answers.size()), "comment_count", String.valueOf(Store.commentCount(x.comments)),
                "state", x.open, "paid", x.paid, "is_best", best, "fee", Store.money(fee()));
    }

    private Object post(Backend.Req q) {
        Store s = b.store;
        Store.User u = q.user();
        String content = q.need("content", "请输入问题");
        String description = q.s("description") == null ? "" : q.s("description").trim();
        if (s.sensitive(content) || s.sensitive(description)) {
            throw new Backend.Refused(400, "问题包含敏感词");
        }
        Store.Question x = new Store.Question();
        x.id = s.newId();
        x.userId = u.id;
        x.content = content;
        x.description = description;
        x.time = s.now();
        s.questions.put(x.id, x);
        return map("question_id", x.id);
    }

    /** #51 (state "1" open / "2" closed, keyword), #59 mine, #60 the ones I answered; newest first. */
    private Object list(Backend.Req q, String which) {
        Store.User u = q.user();
        String state = q.s("state"), keyword = q.s("keyword");
        List<Store.Question> list = new ArrayList<>(b.store.questions.values());
        list.sort(Comparator.comparingLong((Store.Question x) -> x.time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.Question x : list) {
            boolean in = !x.deleted
                    && ("mine".equals(which) ? x.userId.equals(u.id)
                    : !"answers".equals(which) || answered(x, u.id) != null && !x.answerHiddenFor.contains(u.id))
                    && (state == null || state.isEmpty() || x.open == state.equals("1"))
                    && (keyword == null || keyword.isEmpty() || x.content.contains(keyword) || x.description.contains(keyword));
            if (in) {
                rows.add(row(x));
            }
        }
        return Store.page(rows, q.s("page"), "question_lists");
    }

    private Object answer(Backend.Req q) {
        Store.User u = q.user();
        Store.Question x = question(q, "question_id");
        String content = q.need("content", "请输入回答内容");
        if (!x.open) {
            throw new Backend.Refused(400, "问题已关闭");
        }
        if (x.userId.equals(u.id)) {
            throw new Backend.Refused(400, "不能回答自己的问题");
        }
        if (answered(x, u.id) != null) {
            throw new Backend.Refused(400, "你已经回答过这个问题了");
        }
        if (b.store.sensitive(content)) {
            throw new Backend.Refused(400, "回答包含敏感词");
        }
        Store.Answer a = new Store.Answer();
        a.id = b.store.newId();
        a.userId = u.id;
        a.content = content;
        a.time = b.store.now();
        x.answers.add(a);
        b.push.publish(b.store.users.get(x.userId), map("type", "12", "question_id", x.id,
                "message", u.nickname + "回答了你的问题"));
        return null;
    }

    private Object setBest(Backend.Req q) {
        Store.Question x = own(q);
        if (!x.open) {
            throw new Backend.Refused(400, "问题已关闭");
        }
        String answerId = q.need("answer_id", "请选择答案");
        Store.Answer chosen = null;
        for (Store.Answer a : x.answers) {
            if (a.best) {
                throw new Backend.Refused(400, "已经选过最佳答案了");
            }
            chosen = a.id.equals(answerId) ? a : chosen;
        }
        if (chosen == null) {
            throw new Backend.Refused(404, "答案不存在");
        }
        chosen.best = true;
        Store.User au = b.store.users.get(chosen.userId);
        if (x.paid) {
            au.balance = au.balance.add(fee());
        }
        b.push.publish(au, map("type", "11", "question_id", x.id, "message", "你的回答被采纳为最佳答案"));
        return null;
    }

    private Object close(Backend.Req q) {
        Store.Question x = own(q);
        if (!x.open) {
            throw new Backend.Refused(400, "问题已关闭");
        }
        x.open = false;
        if (x.paid && x.answers.isEmpty()) {
            Store.User u = q.user();
            u.balance = u.balance.add(fee());
        }
        return null;
    }

    private Object pay(Backend.Req q) {
        Store.User u = q.user();
        Store.Question x = own(q);
        if (x.paid) {
            throw new Backend.Refused(400, "赏金已支付");
        }
        if (!x.open) {
            throw new Backend.Refused(400, "问题已关闭");
        }
        String type = q.need("pay_type", "请选择支付方式");
        if (type.equals("2")) {
            if (u.balance.compareTo(fee()) < 0) {
                throw new Backend.Refused(400, "余额不足");
            }
            u.balance = u.balance.subtract(fee());
            x.pendingPay = "2";
            settle(x);
            return null;
        }
        if (!type.matches("[34]")) {
            throw new Backend.Refused(400, "不支持的支付方式");
        }
        x.pendingPay = type;
        return Wallet.onlinePayInfo(type, "Q" + x.id, x.content, fee());
    }

    /** The reward is paid: a best answer chosen before gets it. */
    void settle(Store.Question x) {
        if (x == null || x.paid) {
            return;
        }
        x.paid = true;
        x.pendingPay = null;
        for (Store.Answer a : x.answers) {
            if (a.best) {
                Store.User au = b.store.users.get(a.userId);
                au.balance = au.balance.add(fee());
            }
        }
    }

    Object payStatus(Backend.Req q, String key) {
        q.user();
        Store.Question x = question(q, key);
        return map("pay_status", x.paid ? 1 : 0);
    }
}
