/*
 * Drives the paid-question feature end to end: the hall with paging and its closed filter, keyword
 * search with history, asking and paying, and the asker's and answerer's flows on the details
 * screen. The static helpers create questions over the API and count list rows without headers and
 * footers. The instance helpers imitate user gestures on lists and dialogs, each followed by a
 * short looper run. Most tests seed data as a second user over the API, then check what the
 * signed-in user's screens show. Notices raised by the app's receiver are read back from the
 * latest toast's custom view.
 */
package com.tallanor.helpeach.activity.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.IndexActivity;
import com.tallanor.helpeach.activity.PayActivity;
import com.tallanor.helpeach.start.AppRunner;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The paid questions: hall, search, ask and pay, details, answer, best answer, close, mine, notices. */
public class QuestionJobsTest extends AppTest {

    /** A user's question, as the ask screen sends it; returns its id. */
    static String ask(String token, String title, String description) {
        // The title is sent as content and the text as description. The new id is read from
        // data.question_id.
        return api("/api/v1/question", "access_token", token, "content", title, "description", description)
                .getAsJsonObject("data").get("question_id").getAsString();
    }

    /** Rows of a list, without its header and footer. */
    static int rows(ListView list) {
        // The adapter count minus header and footer views, so the rows loaded so far are counted
        // without any loading footer.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the list's row (0 = first row under the header), as the user does. */
    void tapRow(ListView list, int row) {
        // Item positions include headers, so the header count is added: with one header, row 0 is
        // position 1.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
        app.run(300);
    }

    /** Drags the list down from its top and lets go, as the user pulls it to reload. */
    void pull(ListView list) {
        // Sends twelve events: a down at y 5, then ten moves each 40 dp further down (converted by
        // screen density), then an up at the last move's height. The list is dragged 400 dp in
        // all.
        float step = 40 * list.getResources().getDisplayMetrics().density;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 5 + step * Math.min(i, 10), 0);
            list.onTouchEvent(event);
            event.recycle();
        }
        app.run(300);
    }

    /** Long-presses the list's row, then taps the left button of the dialog shown under the tag. */
    void longPressThenLeft(FragmentActivity activity, ListView list, int row, String tag) {
        // Calls the long-click listener directly with the header-adjusted position, then confirms
        // the dialog it opens with the left button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row + list.getHeaderViewsCount(), 0);
        tapLeft(activity, tag);
    }

    /** Taps the left button of the dialog shown under the tag. */
    void tapLeft(FragmentActivity activity, String tag) {
        app.run(300);
        activity.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.dialog_left).performClick();
        app.run(300);
    }

    /** The text of the app's own notice (BaseActivity's question receiver), the latest custom toast. */
    static String notice() {
        // Returns null when no toast was shown or the latest one has no custom view.
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return v == null ? null : ((TextView) v.findViewById(R.id.textView)).getText().toString();
    }

    /** The hall, opened as the map opens it after the first visit. */
    QuestionActivity hall() {
        // Clearing the first-open flag makes the hall open in its later-visit state.
        PreferencesHelper.setQuestionFirstOpen(context, false);
        return open(QuestionActivity.class, null);
    }

    @Test
    public void hallListsOpenAndClosedQuestionsWithPaging() {
        backend.addUser("13900000001", "secret1", "小红");
        String other = token("13900000001", "secret1");
        // Twelve open questions fill a page of ten plus two on the next. A thirteenth is asked and
        // then deleted, and the closed filter is expected to list it.
        for (int i = 1; i <= 12; i++) {
            ask(other, "问题" + i, "描述" + i);
        }
        String old = ask(other, "旧问题", "已经结束");
        api("/api/v1/question/delete", "access_token", other, "question_id", old);
        IndexActivity index = signedIn("13800000001", "secret1", "小明");
        // This entry asks for confirmation, under the question tag, before the hall opens.
        index.findViewById(R.id.ib_baiwen_entry1).performClick();
        app.run(300);
        confirm(index, "question");
        QuestionActivity hall = app.waitFor(QuestionActivity.class, 5000);
        app.run(1000);
        ListView list = view(hall, R.id.lsQuestion);
        assertEquals(10, rows(list));
        hall.onLoadMore();
        app.run(1000);
        assertEquals(12, rows(list));
        // A refresh reloads only page one, so the count drops back to ten.
        hall.onRefresh();
        app.run(1000);
        assertEquals(10, rows(list));
        // The finish button switches the list to closed questions, where only the deleted one
        // appears.
        click(hall, R.id.btnFinish);
        app.run(1000);
        assertEquals(1, rows(list));
        assertTrue(texts(hall).contains("旧问题"));
        app.back();
        // Entering a second time reaches the hall without the confirm step.
        index.findViewById(R.id.ib_baiwen_entry1).performClick();
        app.waitFor(QuestionActivity.class, 3000);
    }

    @Test
    public void searchByKeywordWithHistory() {
        backend.addUser("13900000001", "secret1", "小红");
        String other = token("13900000001", "secret1");
        for (int i = 1; i <= 12; i++) {
            ask(other, "吉他问题" + i, "描述");
        }
        ask(other, "哪里买菜", "菜市场");
        signedIn("13800000001", "secret1", "小明");
        click(hall(), R.id.layout_title_right);
        QuestionSearchActivity search = app.waitFor(QuestionSearchActivity.class, 3000);
        // An empty keyword is refused with a toast.
        search.keywordSearch(null);
        assertEquals("请输入搜索关键字", lastToast());
        ListView results = view(search, R.id.lsTransact);
        type(search, R.id.etKeyword, "吉他");
        search.keywordSearch(null);
        app.run(1000);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(10, rows(results));
        search.onLoadMore();
        app.run(1000);
        assertEquals(12, rows(results));
        search.keywordSearch(null); // a new search starts again at page 1
        app.run(1000);
        assertEquals(10, rows(results));
        type(search, R.id.etKeyword, "买菜");
        search.keywordSearch(null);
        app.run(1000);
        // The second keyword matches only one question.
        assertEquals(1, rows(results));
        tapRow(results, 0);
        app.waitFor(QuestionDetailsActivity.class, 3000);
        // Two backs leave the details and the search, returning to the hall.
        app.back();
        app.back();
        click(app.top(QuestionActivity.class), R.id.layout_title_right);
        search = app.waitFor(QuestionSearchActivity.class, 3000);
        // the history is kept; a key from it searches again and the results show
        assertEquals(View.VISIBLE, view(search, R.id.linear).getVisibility());
        ListView history = view(search, R.id.lsSearch);
        // History entry 0 is the first keyword searched. Tapping it puts that keyword in the box,
        // and the explicit search then shows a full first page.
        assertEquals("吉他", history.getAdapter().getItem(0));
        history.performItemClick(null, 0, 0);
        assertEquals("吉他", ((TextView) view(search, R.id.etKeyword)).getText().toString());
        search.keywordSearch(null);
        app.run(1000);
        // The results list is looked up again because this is a new search screen instance.
        results = view(search, R.id.lsTransact);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(10, rows(results));
    }

    @Test
    public void askAndPayTheReward() {
        signedIn("13800000001", "secret1", "小明");
        click(hall(), R.id.tvMyQuestion);
        MyQuestionActivity mine = app.waitFor(MyQuestionActivity.class, 3000);
        click(mine, R.id.linear_bottom);
        PostQuestionActivity post = app.waitFor(PostQuestionActivity.class, 3000);
        // The right title button submits. An empty title and a sensitive one are each refused with
        // a toast, and the screen stays put.
        click(post, R.id.layout_title_right);
        assertEquals("请填写您的问题", lastToast());
        type(post, R.id.etQuestionTitle, "哪里有毒品");
        click(post, R.id.layout_title_right);
        assertEquals("您输入的内容包含敏感词汇", lastToast());
        // a title-only question: the description is optional
        type(post, R.id.etQuestionTitle, "怎么学吉他");
        click(post, R.id.layout_title_right);
        PayActivity pay = app.waitFor(PayActivity.class, 5000);
        app.run(1000);
        // The pay screen must show the 1.00 reward.
        assertTrue(texts(pay).contains("1.00元"));
        // The order_id extra is the question's id, used below to mark it paid on the backend.
        String id = pay.getIntent().getStringExtra("order_id");
        click(pay, R.id.tvAlipay);
        app.run(1500);
        assertEquals("支付失败", lastToast());
        // WeChat pays, its server tells ours before the app asks for the question's pay status
        WXAPIFactory.answerNextPaid();
        view(pay, R.id.tvWeixinPay).performClick();
        // Runs the main looper in 40 ms steps for up to five seconds, until some activity start is
        // queued. The question is then marked paid before waitFor brings up the details screen.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(AppRunner.app()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        backend.markQuestionPaid(id);
        QuestionDetailsActivity details = app.waitFor(QuestionDetailsActivity.class, 3000);
        app.run(1000);
        assertTrue(texts(details).contains("怎么学吉他"));
        // A paid question's details hide the pay button.
        assertEquals(View.GONE, view(details, R.id.btnPay).getVisibility());
        app.back();
        mine = app.top(MyQuestionActivity.class);
        app.run(1000);
        assertTrue(texts(mine).contains("怎么学吉他"));
        app.back();
        QuestionActivity hall = app.top(QuestionActivity.class);
        // The hall shows the new question only after a refresh.
        hall.onRefresh();
        app.run(1000);
        assertTrue(texts(hall).contains("怎么学吉他"));
    }

    @Test
    public void askerGetsAnswersPicksTheBestClosesAndDeletes() {
        signedIn("13800000001", "secret1", "小明");
        // The question is asked with the signed-in user's own token, and a second user then
        // answers it over the API.
        String mine = ask(BaseApplication.getAccessToken(context), "哪家面馆好吃", "附近的");
        backend.addUser("13900000001", "secret1", "小红");
        api("/api/v1/answer", "access_token", token("13900000001", "secret1"), "question_id", mine,
                "content", "老王面馆");
        // Two seconds let the app receive the answer notice, which appears as a custom toast.
        app.run(2000);
        assertEquals("您的百问提问有了新的回答，请查看", notice());
        click(hall(), R.id.tvMyQuestion);
        MyQuestionActivity list = app.waitFor(MyQuestionActivity.class, 3000);
        app.run(1000);
        ListView rows = view(list, R.id.lsQuestion);
        // My questions shows the unread marker while an answer is unseen.
        assertEquals(View.VISIBLE, view(list, R.id.ivMessageUnread).getVisibility());
        tapRow(rows, 0);
        QuestionDetailsActivity details = app.waitFor(QuestionDetailsActivity.class, 3000);
        app.run(1000);
        assertTrue(texts(details).contains("老王面馆"));
        // the reward is not paid yet: the pay dialog leads to PayActivity
        click(details, R.id.btnPay);
        tapLeft(details, "pay_dialog");
        app.waitFor(PayActivity.class, 3000);
        app.back();
        details = app.waitFor(QuestionDetailsActivity.class, 3000);
        // comments: empty and sensitive text refused
        click(details, R.id.btnComment);
        assertEquals("评论内容不能为空", lastToast());
        type(details, R.id.etComment, "有赌博吗");
        click(details, R.id.btnComment);
        assertEquals("您输入的内容包含敏感词汇", lastToast());
        type(details, R.id.etComment, "谢谢大家");
        click(details, R.id.btnComment);
        app.run(1000);
        ListView comments = view(details, R.id.listView);
        assertEquals(1, rows(comments));
        // The first row after the headers is built from the adapter, and its texts are searched
        // for the comment.
        View row = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
        assertTrue(AppRunner.texts(row, new java.util.ArrayList<String>()).contains("谢谢大家"));
        // the best answer
        click(details, R.id.btnView);
        app.run(1000);
        // Picking the best answer shows the best mark and hides the pick button.
        assertEquals(View.VISIBLE, view(details, R.id.iv_best).getVisibility());
        assertEquals(View.GONE, view(details, R.id.btnView).getVisibility());
        // close
        click(details, R.id.btnEnter);
        confirm(details, "closeDialog");
        app.run(1000);
        TextView enter = view(details, R.id.btnEnter);
        // Closing relabels the button and disables it.
        assertEquals("问题已关闭", enter.getText().toString());
        assertFalse(enter.isEnabled());
        app.back();
        list = app.top(MyQuestionActivity.class);
        app.run(1000);
        // Once the details have been viewed, the unread marker is gone.
        assertEquals(View.GONE, view(list, R.id.ivMessageUnread).getVisibility());
        // delete
        longPressThenLeft(list, rows, 0, "delete");
        app.run(1000);
        // Deleting through the long-press dialog leaves no rows.
        assertEquals(0, rows(rows));
    }

    @Test
    public void askerClosesAfterAReloadIsRefused() {
        signedIn("13800000001", "secret1", "小明");
        String token = BaseApplication.getAccessToken(context);
        // Details is opened directly by intent, with the question id under order_id.
        String q = ask(token, "哪里修车", "");
        QuestionDetailsActivity details = open(QuestionDetailsActivity.class, new Intent().putExtra("order_id", q));
        app.run(1000);
        // For the asker, the button offers to close the question.
        assertEquals("关闭问题", ((TextView) view(details, R.id.btnEnter)).getText().toString());
        // the asker deletes it on another phone: the reload is refused, the screen keeps what it showed
        api("/api/v1/question/destroy", "access_token", token, "question_id", q);
        pull(view(details, R.id.listView));
        waitToast("问题不存在");
        // Closing is refused with the same toast.
        click(details, R.id.btnEnter);
        confirm(details, "closeDialog");
        waitToast("问题不存在");
    }

    @Test
    public void answererAnswersIsChosenAndDeletesTheAnswer() {
        signedIn("13800000001", "secret1", "小明");
        backend.addUser("13900000001", "secret1", "小红");
        String asker = token("13900000001", "secret1");
        String q = ask(asker, "北京哪里好玩", "周末");
        QuestionActivity hall = hall();
        app.run(1000);
        // the network fails: the retry view shows; retrying loads the question
        System.setProperty("helpeach.server", "http://127.0.0.1:1");
        tapRow(view(hall, R.id.lsQuestion), 0);
        QuestionDetailsActivity details = app.waitFor(QuestionDetailsActivity.class, 3000);
        app.run(1500);
        assertEquals(View.VISIBLE, view(details, R.id.layout_content_error).getVisibility());
        assertEquals(View.GONE, view(details, R.id.layout_content).getVisibility());
        backend.pointAppHere();
        click(details, R.id.network_error_retry);
        app.run(1000);
        assertEquals(View.VISIBLE, view(details, R.id.layout_content).getVisibility());
        assertTrue(texts(details).contains("北京哪里好玩"));
        // answer it
        click(details, R.id.btnEnter);
        AnswerActivity answer = app.waitFor(AnswerActivity.class, 3000);
        // Answers follow the same rules as questions: empty and sensitive text are refused. A
        // valid answer is posted and the screen returns to details.
        click(answer, R.id.layout_title_right);
        assertEquals("请填写您的答案", lastToast());
        type(answer, R.id.etAnswer, "去赌博");
        click(answer, R.id.layout_title_right);
        assertEquals("您输入的内容包含敏感词汇", lastToast());
        type(answer, R.id.etAnswer, "故宫");
        click(answer, R.id.layout_title_right);
        details = app.waitFor(QuestionDetailsActivity.class, 3000);
        app.run(1000);
        assertTrue(texts(details).contains("故宫"));
        // Once this user has answered, the answer button is hidden.
        assertEquals(View.GONE, view(details, R.id.btnEnter).getVisibility());
        // the asker picks it: the screen in front shows the notice
        JsonObject d = api("/api/v1/questions/details", "access_token", asker, "question_id", q);
        // The answer id is the first entry of answer_lists in the asker's view of the details.
        String answerId = d.getAsJsonObject("data").getAsJsonArray("answer_lists").get(0).getAsJsonObject()
                .get("answer_id").getAsString();
        api("/api/v1/question/set_best", "access_token", asker, "question_id", q, "answer_id", answerId);
        // The adoption notice must arrive while the details screen is in front.
        app.run(2000);
        assertEquals("您的百问回答被采纳，请查看", notice());
        app.back();
        click(app.top(QuestionActivity.class), R.id.tvMyAnswer);
        MyAnswerActivity mine = app.waitFor(MyAnswerActivity.class, 3000);
        app.run(1000);
        assertTrue(texts(mine).contains("北京哪里好玩"));
        ListView rows = view(mine, R.id.lsQuestion);
        // The answerer removes the answer from my answers through the long-press dialog, leaving
        // no rows.
        longPressThenLeft(mine, rows, 0, "delete");
        app.run(1000);
        assertEquals(0, rows(rows));
    }
}
