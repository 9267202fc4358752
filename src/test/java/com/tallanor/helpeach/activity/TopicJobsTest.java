/*
 * Tests the topic notice board: the new-topic dot on the main screen, the list's order and
 * refresh, a topic's comments, and the refusal of empty or sensitive comments. A second user is
 * added before each test. It is used over the API both to post a comment the signed-in user then
 * sees and to count a topic's comments apart from the screen. details finds a topic's row by id in
 * the board's list and taps it.
 */
package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.model.Topics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Topics: the notice board from the menu (with its "new" dot), a topic's comments and adding one. */
public class TopicJobsTest extends AppTest {

    @Before
    public void anotherUser() {
        // This second account writes and reads comments only through the API.
        backend.addUser("13800000002", "secret2", "小红");
    }

    @Test
    public void menuOpensTheTopicsAndClearsTheNewDot() {
        IndexActivity index = signedIn("13800000001", "secret1", "小明");
        // The dot shows before the board is visited. After a visit, today's date is stored as
        // yyyyMMdd, and once back on the main screen the dot is no longer visible.
        assertEquals(View.VISIBLE, view(index, R.id.ivDot).getVisibility());
        click(index, R.id.title_container);
        TopicActivity board = app.waitFor(TopicActivity.class, 5000);
        app.run(1000);
        // Topics are listed with the highest id first. A refresh must give the same three rows and
        // must not append copies.
        assertEquals("[3, 2, 1]", ids(board).toString());
        assertTrue(texts(board).contains("你在互帮上帮助过别人吗？"));
        board.onRefresh();
        app.run(1000);
        assertEquals("[3, 2, 1]", ids(board).toString());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), PreferencesHelper.getSystemTime(context));
        app.back();
        assertNotEquals(View.VISIBLE, view(app.top(IndexActivity.class), R.id.ivDot).getVisibility());
    }

    @Test
    public void aCommentIsStoredAndShown() {
        signedIn("13800000001", "secret1", "小明");
        // The other user's comment is stored first, so after one more is posted from the screen,
        // that user counts 2.
        api("/api/v1/topic/comment", "access_token", token("13800000002", "secret2"), "topic_id", "3",
                "content", "我帮过邻居");
        TopicDetailsActivity details = details("3");
        assertTrue(texts(details).contains("我帮过邻居"));
        type(details, R.id.etComment, "谢谢分享");
        click(details, R.id.btnComment);
        app.run(1000);
        assertEquals("发表成功", lastToast());
        assertTrue(texts(details).contains("谢谢分享"));
        assertEquals(2, comments("3"));
    }

    @Test
    public void emptyOrSensitiveCommentsAreRefusedAndNoticesTakeNone() {
        signedIn("13800000001", "secret1", "小明");
        TopicDetailsActivity details = details("3");
        click(details, R.id.btnComment);
        assertEquals(details.getString(R.string.input_error_comment_null), lastToast());
        type(details, R.id.etComment, "一起赌博吧");
        click(details, R.id.btnComment);
        assertEquals(details.getString(R.string.input_error_sensitive), lastToast());
        // Neither refused comment reached the server.
        assertEquals(0, comments("3"));
        app.back();
        // Topic 1's details hide the comment layout entirely, so that notice takes no comments.
        assertEquals(View.GONE, view(details("1"), R.id.layout_comment).getVisibility());
    }

    /** Opens the notice board and taps the row of a topic. */
    private TopicDetailsActivity details(String topicId) {
        TopicActivity board = open(TopicActivity.class, null);
        app.run(1000);
        ListView list = view(board, R.id.lsTopic);
        // Items that are not Topics, such as header rows, are skipped. The row's position is also
        // passed as its id.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Topics && ((Topics) item).getTopic_id().equals(topicId)) {
                list.performItemClick(null, i, i);
            }
        }
        TopicDetailsActivity details = app.waitFor(TopicDetailsActivity.class, 5000);
        app.run(1000);
        return details;
    }

    private static List<String> ids(TopicActivity board) {
        ListView list = view(board, R.id.lsTopic);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Topics) {
                ids.add(((Topics) list.getItemAtPosition(i)).getTopic_id());
            }
        }
        return ids;
    }

    /** The topic's comment count as another user reads it. */
    private int comments(String topicId) {
        // Counts comment_lists from the comments API, read with the second user's token.
        return api("/api/v1/topic/comments", "access_token", token("13800000002", "secret2"), "topic_id", topicId)
                .getAsJsonObject("data").getAsJsonArray("comment_lists").size();
    }
}
