package com.tallanor.helpeach.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.tallanor.helpeach.backend.Store.map;

/**
 * Stand-in for the app's server, topics and ads area: the topics of the data file (newest first)
 * with their comments, and the ads of each place id (advertisement_page); a place without ads
 * answers an empty list.
 */
class Topics {

    private final Backend b;

    Topics(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Route> r) {
        r.put("/api/v1/topics", q -> {
            q.user();
            List<Store.Topic> list = new ArrayList<>(b.store.topics.values());
            list.sort(Comparator.comparingLong((Store.Topic t) -> t.time).reversed());
            List<Object> rows = new ArrayList<>();
            for (Store.Topic t : list) {
                rows.add(map("topic_id", t.id, "category_name", t.category, "content", t.content,
                        "time", Store.time(t.time), "comment_count", String.valueOf(Store.commentCount(t.comments))));
            }
            return Store.page(rows, q.s("page"), "topic_lists");
        });
        r.put("/api/v1/topic/comments", q -> {
            q.user();
            return map("comment_lists", b.store.comments(topic(q).comments));
        });
        r.put("/api/v1/topic/comment", q -> {
            q.user();
            Store.Topic t = topic(q);
            if (t.category.equals("公告")) {
                throw new Backend.Refused(400, "公告不能评论");
            }
            b.store.addComment(t.comments, q);
            return null;
        });
        r.put("/api/v1/advertisements", q -> {
            List<Object> ads = new ArrayList<>();
            JsonObject all = b.store.data.getAsJsonObject("ads");
            String place = q.s("advertisement_page");
            for (JsonElement e : Store.array(all, place == null ? "" : place)) {
                JsonObject ad = e.getAsJsonObject();
                ads.add(map("path", b.httpBase() + ad.get("path").getAsString(),
                        "url", b.httpBase() + ad.get("url").getAsString()));
            }
            return map("advertisements", ads);
        });
    }

    private Store.Topic topic(Backend.Req q) {
        Store.Topic t = b.store.topics.get(q.need("topic_id", "缺少话题编号"));
        if (t == null) {
            throw new Backend.Refused(404, "话题不存在");
        }
        return t;
    }
}
