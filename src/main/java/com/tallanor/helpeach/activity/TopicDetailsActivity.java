/*
 * Shows one topic taken from the launching intent, with its category, content and comment count in
 * a list header and its comments listed below it, and lets the user post a comment or a reply.
 * onCreate reads the topic, builds the views, adds an ad fragment and styles the header. For the
 * "公告" category it hides the comment bar and fetches no comments. A tap in the comment adapter
 * stores a CommentInfo reply target as the EditText's tag and changes its hint. The send button
 * reads that tag to choose the comment and reply ids, and after a successful post the input is
 * reset and the comment list is fetched again.
 */
package com.tallanor.helpeach.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.adapter.CommentAdapter;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.model.Comment;
import com.tallanor.helpeach.model.Topics;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetTopicCommentsReq;
import com.tallanor.helpeach.network.req.TopicCommentReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetTopicCommentsResp;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicDetailsActivity extends BaseTitleActivity {

    /**
     * Intent extra key under which the caller puts a Serializable Topics.
     */
    public static final String EXTRA_TOPIC = "topic";

    private HeaderHolder mHeaderHolder;
    private ListView lvComments;
    private CommentAdapter mCommentAdapter;
    /**
     * Backing list handed to mCommentAdapter by reference; getComments clears and refills it in
     * place so the adapter sees the new rows.
     */
    private List<Comment> mComments;
    private Topics mTopic;
    private EditText etComment;
    private Button btnComment;
    private RelativeLayout mCommentRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_details);

        // When the extra is absent none of the views are set up and no request is sent.
        if(getIntent().getExtras().containsKey(EXTRA_TOPIC)){
            mTopic = (Topics) getIntent().getExtras().getSerializable(EXTRA_TOPIC);
            // initView must run first, because setIsVisible and setViewByInfo use
            // mCommentRelativeLayout and mHeaderHolder, which it assigns.
            initView();
            addAdView();
            setIsVisible();
            setViewByInfo();
            // Announcements ("公告") have their comment bar hidden by setIsVisible, and their
            // comments are not loaded either.
            if(!(mTopic.getCategory_name().equals("公告"))){
            getComments();
            }
        }
    }

    private void initView() {

        initTitleBar("详情", null,
                R.drawable.btn_back_selector, null, NO_RES_ID);

        lvComments = (ListView) findViewById(R.id.listView);
        mCommentRelativeLayout = (RelativeLayout) findViewById(R.id.layout_comment);
        // The header is inflated with its HeaderHolder stored as the view tag, so the holder is
        // read back through getTag.
        View header = HeaderHolder.inflate(this);
        mHeaderHolder = (HeaderHolder) header.getTag();
        lvComments.addHeaderView(header);
        mComments = new ArrayList<>();
        // commentId and reply pick one of three targets: with a reply, a reply to that reply's
        // user inside the comment; with only a commentId, a reply to the comment; with neither, a
        // new top-level comment whose CommentInfo stays empty.
        mCommentAdapter = new CommentAdapter(this, mComments, new CommentAdapter.OnCommentListener() {
            @Override
            public void onComment(String commentId, Comment.Reply reply) {

                CommentInfo commentInfo = new CommentInfo();

                if (reply != null) {
                    commentInfo.setComment_id(commentId);
                    commentInfo.setReply_user_id(reply.getUser_id());

                    etComment.setHint("回复 " + reply.getNickname());
                } else if (!TextUtils.isEmpty(commentId)) {
                    commentInfo.setComment_id(commentId);

                    etComment.setHint("回复评论");
                } else {
                    // Here the tag becomes a CommentInfo with both ids null, so sending passes the
                    // same nulls as having no tag.
                    etComment.setHint("发表评论");
                }
                etComment.setTag(commentInfo);

                // Opening the keyboard on etComment lets the user start typing the reply at once.
                CommonUtils.showInputWindow(getApplicationContext(),etComment);
            }
        });
        lvComments.setAdapter(mCommentAdapter);

        lvComments.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-dragged scroll resets the input; flings and idle states leave
                // typed text and the reply target alone.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    resetEtComment(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The adapter listener above uses etComment before this assignment in the code, but it
        // only runs on a later tap, when the field is already set.
        etComment = (EditText) findViewById(R.id.etComment);
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus drops the reply target and its hint, so text sent afterwards goes
                // out as a top-level comment, as the hint then says.
                if (!hasFocus) {
                    etComment.setTag(null);
                    etComment.setHint("输入评论");
                }
            }
        });

        btnComment = (Button) findViewById(R.id.btnComment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etComment.getTag() != null) {
                    CommentInfo commentInfo = (CommentInfo) etComment.getTag();

                    // The ids come from the reply target chosen in the adapter listener; the text
                    // is read through getTextNoSpace.
                    addComment(getTextNoSpace(etComment), commentInfo.getComment_id(), commentInfo.getReply_user_id());
                } else {
                    addComment(getTextNoSpace(etComment), null, null);
                }
            }
        });
    }

    /**
     * The category picks the title colour: "公告" gets red with the count made INVISIBLE, which
     * keeps its space, "段子王" gets yellow, and every other category gets blue.
     */
    private void setViewByInfo(){
        mHeaderHolder.tvContent.setText(mTopic.getContent());
        mHeaderHolder.tvNumber.setText("评论："+mTopic.getComment_count());
        mHeaderHolder.tvTitle.setText(mTopic.getCategory_name());
        if(mTopic.getCategory_name().equals("公告")){
            mHeaderHolder.tvTitle.setBackgroundColor(getResources().getColor(R.color.bg_red));
            mHeaderHolder.tvNumber.setVisibility(View.INVISIBLE);
        }else if(mTopic.getCategory_name().equals("段子王")){
            mHeaderHolder.tvTitle.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
            mHeaderHolder.tvNumber.setVisibility(View.VISIBLE);
        }else{
            mHeaderHolder.tvTitle.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            mHeaderHolder.tvNumber.setVisibility(View.VISIBLE);
        }
    }

    private void setIsVisible(){
        if(mTopic.getCategory_name().equals("公告")){
            mCommentRelativeLayout.setVisibility(View.GONE);
        }else{
            mCommentRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the text, the hint and the reply target, and moves focus to the given view.
     * clearFocus also fires the focus listener, which clears the tag and sets the same hint again.
     */
    private void resetEtComment(View view) {
        etComment.setHint("输入评论");
        etComment.setText("");
        etComment.setTag(null);
        etComment.clearFocus();
        view.requestFocus();

        CommonUtils.hideInputWindow(getApplicationContext(), etComment);
    }

    /**
     * Sends the topic id with the access token, passing false for the listener flag. On success
     * the whole list is replaced. On failure the server message is shown and the list is left as
     * it was.
     */
    private void getComments() {
        BaseReq baseReq = new GetTopicCommentsReq(BaseApplication.getAccessToken(this), mTopic.getTopic_id());

        CommonRequest request = new CommonRequest(this, baseReq, new CommonListener<JSONObject>(this, false){
            @Override
            public void onSuccess(JSONObject response) {
                GetTopicCommentsResp resp = new Gson().fromJson(response.toString(), GetTopicCommentsResp.class);

                if (resp.isSuccess()) {
                    mComments.clear();
                    mComments.addAll(resp.getData().getComment_lists());
                    mCommentAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(TopicDetailsActivity.this, resp.getMessage());
                }
            }
        });

        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Blank content or a sensitive word shows a toast and returns before any request is built.
     * commentId and replyUserId are null for a top-level comment.
     */
    private void addComment(final String content, final String commentId, String replyUserId) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_comment_null));
            return;
        }

        if (SensitivewordFilter.getInstance(getApplicationContext()).isContaintSensitiveWord(content)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_sensitive));
            return;
        }

        BaseReq baseReq = new TopicCommentReq(BaseApplication.getAccessToken(this), mTopic.getTopic_id(), content, commentId, replyUserId);

        // The listener gets true for its flag here, where getComments passes false.
        CommonRequest request = new CommonRequest(this, baseReq, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                BaseResp resp = new Gson().fromJson(response.toString(), BaseResp.class);

                if (resp.isSuccess()) {
                    ToastUtils.showToast(getApplicationContext(), "发表成功");

                    // Reset before reloading, so the old text and reply target are gone by the
                    // time the refreshed list, now holding the new comment, arrives.
                    resetEtComment(lvComments);

                    getComments();
                } else {
                    ToastUtils.showToast(TopicDetailsActivity.this, resp.getMessage());
                }
            }
        });

        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * The "AD_ID" argument "topic_detail" is added to the AdFragment placed in layout_ad_content.
     */
    private void addAdView() {
        AdFragment fragment = new AdFragment();
        Bundle bundle=new Bundle();
        bundle.putString("AD_ID","topic_detail");
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.layout_ad_content, fragment).commit();
    }

    /**
     * Holds the three header views so they are looked up once, at inflation.
     */
    static class HeaderHolder {

        TextView tvTitle;
        TextView tvContent;
        TextView tvNumber;

        public static View inflate(Context context) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_topic_details_header, null);
            HeaderHolder holder = new HeaderHolder();

            holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            holder.tvContent = (TextView) v.findViewById(R.id.tvContent);
            holder.tvNumber = (TextView) v.findViewById(R.id.tvNumber);

            v.setTag(holder);

            return v;
        }
    }

    /**
     * Reply target kept in etComment's tag between a tap in the list and the send button; null ids
     * mean a top-level comment.
     */
    class CommentInfo {
        private String comment_id;
        private String reply_user_id;

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getReply_user_id() {
            return reply_user_id;
        }

        public void setReply_user_id(String reply_user_id) {
            this.reply_user_id = reply_user_id;
        }
    }
}
