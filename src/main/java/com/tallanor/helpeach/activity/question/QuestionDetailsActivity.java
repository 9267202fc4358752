/*
 * Shows one question with its answers and comments, and lets the user answer it, comment on it,
 * reply to comments, pay for it, pick a best answer or close it. Loading starts with a details
 * request; its success fills the list header and then triggers a comments request, while a network
 * error swaps the content area for a retry fragment. Each action that changes server state (close,
 * set best, a returned answer) reloads the details, and posting a comment reloads only the comment
 * list. The comment box's view tag holds the reply target that the send button reads.
 */
package com.tallanor.helpeach.activity.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseTitleActivity;
import com.tallanor.helpeach.activity.PayActivity;
import com.tallanor.helpeach.activity.UserCenterActivity;
import com.tallanor.helpeach.activity.UserCenterOtherActivity;
import com.tallanor.helpeach.adapter.CommentAdapter;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.dialog.PayDialog;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.fragment.NetworkErrorFragment;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.model.Comment;
import com.tallanor.helpeach.model.Questions;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetQuestionCommentsReq;
import com.tallanor.helpeach.network.req.GetQuestionDetailsReq;
import com.tallanor.helpeach.network.req.QuestionCloseReq;
import com.tallanor.helpeach.network.req.QuestionCommentReq;
import com.tallanor.helpeach.network.req.QuestionSetBestReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetOrderCommentsResp;
import com.tallanor.helpeach.network.resp.GetQuestionDetailsResp;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.tallanor.helpeach.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The order id from the intent keys every request here, and the details response in mData decides
 * which header buttons appear and what the close dialog says.
 */
public class QuestionDetailsActivity extends BaseTitleActivity {

    /**
     * Intent extra key under which callers pass the id that this screen loads.
     */
    public static final String EXTRA_ORDER_ID = "order_id";

    /**
     * Pull-to-refresh list whose header view holds the question and answers, while its rows are
     * the comments.
     */
    private XListView lvComments;
    private Button btnComment;
    private EditText etComment;

    /**
     * Backing list owned by mCommentAdapter; getComments clears and refills it in place, so the
     * adapter keeps the same list object.
     */
    private List<Comment> mComments;
    private CommentAdapter mCommentAdapter;
    /**
     * Views of the list header, found once in initView and refilled on every successful details
     * load.
     */
    private HeaderHolder mHeaderHolder;

    private GetQuestionDetailsResp.OrderDetails mOrderDetails;
    private GetQuestionDetailsResp mData;
    /**
     * Stays null when the intent has no order id extra.
     */
    private String mOrderId;

    /**
     * Content and error containers are toggled as a pair, so at most one is visible after a
     * request ends.
     */
    private ViewGroup layoutContent;
    private ViewGroup layoutContentError;

    /**
     * Request codes let onActivityResult tell the answer screen's result apart from the pay
     * screen's.
     */
    private static final int REQUEST_CODE_ANSWER = 1101;
    private static final int REQUEST_CODE_PAY = 1102;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_details);

        initView();
        addAdView();

        // The order id is read only from the launching intent's extras; with no extra a toast is
        // shown and finish() is called.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null && bundle.containsKey(EXTRA_ORDER_ID)){
            mOrderId = bundle.getString(EXTRA_ORDER_ID);
        }else{
            ToastUtils.showToast(getApplicationContext(), "缺少订单号");
            finish();
        }
        getOrderDetails(mOrderId);
    }

    /**
     * Shared close handler, set on the header button only when the current user created the
     * question and it is still open; for other users the click does nothing.
     */
    View.OnClickListener closeListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // mData is null until the first successful details response arrives.
            if(mData == null){
                ToastUtils.showToast(getApplicationContext(), "数据错误,请重新登录");
            }else{
                String user_id = BaseApplication.getUserId(getApplicationContext());
                // Of the three confirm texts, the two string resources are for a paid question
                // (one when it already has answers, one when it has none) and the literal is for
                // an unpaid one.
                if(mData.getData().isCreator(user_id)){
                    if(mData.getData().getQuestion().isPaid()){
                        if(mData.getData().getAnswer_lists().size() > 0) {
                            //显示带有最佳答案提醒的提示框
                            showCloseDialog(getString(R.string.close_question_tip1), mData.getData().getQuestion().getId());
                        }else{
                            //显示退款提示框
                            showCloseDialog(getString(R.string.close_question_tip2), mData.getData().getQuestion().getId());
                        }
                    }else{
                        //提示是否关闭
                        showCloseDialog("是否确认关闭？",mData.getData().getQuestion().getId());
                    }
                }
            }
        }
    };

    /**
     * Set on the header button for users who neither created nor answered the open question.
     */
    View.OnClickListener answerListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            startAnswerActivity();
        }
    };

    /**
     * Both content areas start hidden, so nothing shows until the first details request reports
     * success or error.
     */
    private void initView() {
        initTitleBar("详情", "", R.drawable.btn_back_selector, null,R.mipmap.icon_question_rule);

        layoutContent = (ViewGroup)findViewById(R.id.layout_content);
        layoutContentError = (ViewGroup)findViewById(R.id.layout_content_error);
        layoutContent.setVisibility(View.GONE);
        layoutContentError.setVisibility(View.GONE);
        addNetWorkErrorView();

        lvComments = (XListView)findViewById(R.id.listView);
        // Only pull-down refresh is used; it repeats the full details load, which in turn reloads
        // comments.
        lvComments.setPullRefreshEnable(true);
        lvComments.setPullLoadEnable(false);
        lvComments.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getOrderDetails(mOrderId);
            }

            @Override
            public void onLoadMore() {

            }
        });
        // HeaderHolder.inflate stores the holder as the view's tag, so the tag is read back here;
        // the header stays hidden until setViewByInfo shows it.
        View header = HeaderHolder.inflate(this);
        mHeaderHolder = (HeaderHolder)header.getTag();
        mHeaderHolder.parent.setVisibility(View.GONE);
        lvComments.addHeaderView(header);

        mComments = new ArrayList<Comment>();
        // The adapter callback chooses the reply target: with a reply it targets that reply's
        // author inside the comment, with only a comment id it targets the comment, and otherwise
        // it posts a top-level comment; the hint shows which case is active.
        mCommentAdapter = new CommentAdapter(this,mComments,new CommentAdapter.OnCommentListener() {
            @Override
            public void onComment(String comment_id, Comment.Reply reply) {
                CommentInfo info = new CommentInfo();
                if(reply != null){
                    info.setComment_id(comment_id);
                    info.setReply_user_id(reply.getUser_id());
                    etComment.setHint("回复 " + reply.getNickname());
                }else if(!TextUtils.isEmpty(comment_id)){
                    info.setComment_id(comment_id);
                    etComment.setHint("回复评论");
                }else{
                    etComment.setHint("发表评论");
                }
                // The target rides on the input's tag, where the send button reads it.
                etComment.setTag(info);
                CommonUtils.showInputWindow(getApplicationContext(), etComment);
            }
        });
        lvComments.setAdapter(mCommentAdapter);

        lvComments.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Starting a finger scroll drops any reply target, clears the input and hides the
                // keyboard, so a half-typed reply is discarded.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    resetEtComment(absListView);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        etComment = (EditText)findViewById(R.id.etComment);
        // Losing focus forgets the reply target, so the next send after refocusing posts a
        // top-level comment unless a reply is chosen again.
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false){
                    etComment.setTag(null);
                }
            }
        });

        btnComment = (Button)findViewById(R.id.btnComment);
        // A null tag sends with no comment id and no reply user id, which makes it a top-level
        // comment.
        btnComment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(etComment.getTag() != null){
                    CommentInfo info = (CommentInfo)etComment.getTag();
                    addComment(getTextNoSpace(etComment),info.getComment_id(),info.getReply_user_id());
                }else{
                    addComment(getTextNoSpace(etComment),null,null);
                }
            }
        });
    }

    /**
     * The retry callback hides both containers before reloading, so neither the old content nor
     * the error view shows while the request is in flight.
     */
    private void addNetWorkErrorView() {
        NetworkErrorFragment fragment = new NetworkErrorFragment();
        fragment.setOnRefreshListener(new NetworkErrorFragment.OnRefreshListener() {
            @Override
            public void onRefresh() {
                layoutContent.setVisibility(View.GONE);
                layoutContentError.setVisibility(View.GONE);
                getOrderDetails(mOrderId);
            }
        });
        getFragmentManager().beginTransaction().add(R.id.layout_content_error, fragment).commit();
    }

    /**
     * Moves focus to the given view before hiding the keyboard; clearing focus also fires the
     * focus listener, which nulls the tag again.
     */
    private void resetEtComment(View focus){
        etComment.setHint("输入评论");
        etComment.setText("");
        etComment.setTag(null);
        etComment.clearFocus();
        focus.requestFocus();
        CommonUtils.hideInputWindow(getApplicationContext(), etComment);
    }

    /**
     * Empty text and text holding a filtered word are both rejected with a toast before any
     * request is made; only a success response resets the input and reloads comments, so a failed
     * post keeps the typed text.
     */
    private void addComment(String content, String comment_id,final String reply_user_id){
        if(TextUtils.isEmpty(content)){
            ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_comment_null));
        }else if(SensitivewordFilter.getInstance(getApplicationContext()).isContaintSensitiveWord(content)){
            ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_sensitive));
        }else{
            BaseReq req = new QuestionCommentReq(BaseApplication.getAccessToken(this),mOrderId,content,comment_id,reply_user_id);
            CommonRequest request = new CommonRequest(
                    this,
                    req,
                    new CommonListener<JSONObject>(this,true) {
                        @Override
                        public void onSuccess(JSONObject json) {
                            BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                            if(resp.isSuccess()){
                                ToastUtils.showToast(getApplicationContext(),"发表成功");
                                resetEtComment(lvComments);
                                getComments();
                            }else{
                                ToastUtils.showToast(getApplicationContext(),resp.getMessage());
                            }
                        }
                    }
            );
            NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
        }
    }

    private void getComments(){
        // Replaces the whole comment list with the server's list, with no paging, matching the
        // disabled load-more on the list view.
        BaseReq req = new GetQuestionCommentsReq(BaseApplication.getAccessToken(this),mOrderId);
        CommonRequest request = new CommonRequest(
                this,
                req,
                new CommonListener<JSONObject>(this,false) {
            @Override
            public void onSuccess(JSONObject json) {
                GetOrderCommentsResp resp = new Gson().fromJson(json.toString(), GetOrderCommentsResp.class);
                if(resp.isSuccess()){
                    mComments.clear();
                    mComments.addAll(resp.getData().getComment_lists());
                    mCommentAdapter.notifyDataSetChanged();
                }else{
                    ToastUtils.showToast(getApplicationContext(),resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Central reload used by refresh, retry, close, set best and a returned answer; every path
     * ends the refresh spinner.
     */
    private void getOrderDetails(String order_id){
        BaseReq req = new GetQuestionDetailsReq(BaseApplication.getAccessToken(getApplicationContext()),order_id);
        CommonRequest request = new CommonRequest(
                this,
                req,
                new CommonListener<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Both the success and error paths end the pull-to-refresh spinner. A
                        // response shows the content area; a network error shows the retry view.
                        lvComments.stopLoadMore();
                        lvComments.stopRefresh();
                        layoutContent.setVisibility(View.VISIBLE);
                        layoutContentError.setVisibility(View.GONE);
                        GetQuestionDetailsResp resp = new Gson().fromJson(json.toString(), GetQuestionDetailsResp.class);
                        // mData is stored only from a successful response. The close listener
                        // reads it, so it matches the header that the last success filled.
                        if (resp.isSuccess()) {
                            mData = resp; //设置全局信息
                            setViewByInfo(resp, mHeaderHolder);
                            // Comments are requested only after details succeed, so a failed
                            // details load leaves the old comment rows in place.
                            getComments();
                        } else {
                            // A response that arrives but reports failure still shows the content
                            // area, with whatever the header held before.
                            ToastUtils.showToast(getApplicationContext(), resp.getMessage());
                        }
                    }
                    @Override
                    public void onError(NetroidError error){
                        lvComments.stopLoadMore();
                        lvComments.stopRefresh();
                        layoutContent.setVisibility(View.GONE);
                        layoutContentError.setVisibility(View.VISIBLE);
                    }
                }
        );
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * The pay screen receives the order id and an order type; only its cancelled result is handled
     * in onActivityResult.
     */
    private void showPayDialog(){
        final PayDialog dialog = new PayDialog();
        dialog.init("付款金额1.0元","支付","取消",R.mipmap.ico_pay,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(QuestionDetailsActivity.this, PayActivity.class);
                intent.putExtra("order_id", mOrderId);
                intent.putExtra("order_type","question");
                startActivityForResult(intent, REQUEST_CODE_PAY);
            }
        },new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(),"pay_dialog");
    }

    /**
     * Fills the header from a successful response and picks the header buttons from the current
     * user's role and the question state.
     */
    private void setViewByInfo(GetQuestionDetailsResp info, final HeaderHolder headerHolder){
        String user_id = BaseApplication.getUserId(getApplicationContext());

        final GetQuestionDetailsResp.OrderDetails data = info.getData();
        mOrderDetails = data;
        final Questions question = data.getQuestion();
        headerHolder.parent.setVisibility(View.VISIBLE);
        //先隐藏按钮，再显示
        headerHolder.btnEnter.setVisibility(View.GONE);

        ImageLoader.getInstance().displayImage(question.getHeadimgurl(), mHeaderHolder.civ_header, DisplayOpitionFactory.sHeaderDisplayOption);
        //查看个人信息
        mHeaderHolder.civ_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the asker's avatar opens the user's own center when the ids match, and
                // another user's center otherwise.
                if(!BaseApplication.getUserId(QuestionDetailsActivity.this).equals(question.getUser_id())) {
                    Intent intent = new Intent(QuestionDetailsActivity.this, UserCenterOtherActivity.class);
                    intent.putExtra("user_id",question.getUser_id());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(QuestionDetailsActivity.this, UserCenterActivity.class);
                    startActivity(intent);
                }
            }
        });
        headerHolder.tvSenderName.setText(question.getNickname());
        headerHolder.tvTime.setText(DateUtils.formatTime(question.getTime()));
        headerHolder.tvContent.setText(question.getContent());
        headerHolder.tvDesc.setText(question.getDescription());
        headerHolder.tvAnswerAmount.setText(question.getNumber() + "人回答");

        //未关闭的问题才可操作
        if (data.getQuestion().isState()) {
            //如果是我的问题
            if (data.isCreator(user_id)){
                headerHolder.btnEnter.setVisibility(View.VISIBLE);
                headerHolder.btnEnter.setText("关闭问题");
                headerHolder.btnEnter.setOnClickListener(closeListener);
            } //如果是我的回答
            else if (data.isAnswer(user_id)) {
                headerHolder.btnEnter.setVisibility(View.GONE);
            } //如果是别人的提问
            else {
                headerHolder.btnEnter.setVisibility(View.VISIBLE);
                headerHolder.btnEnter.setText("回答问题");
                headerHolder.btnEnter.setOnClickListener(answerListener);
            }

            //如果是创建者并且没有支付赏金
            if(data.isCreator(user_id) && data.getQuestion().isPaid() == false){
                headerHolder.btnPay.setVisibility(View.VISIBLE);
                headerHolder.btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPayDialog();
                    }
                });
            }else{
                headerHolder.btnPay.setVisibility(View.GONE);
            }
        }else{
            // A question that is not open shows a disabled button carrying the closed text instead
            // of any action.
            headerHolder.btnEnter.setVisibility(View.VISIBLE);
            headerHolder.btnEnter.setEnabled(false);
            headerHolder.btnEnter.setText("问题已关闭");
            headerHolder.btnPay.setVisibility(View.GONE);
        }

        List<GetQuestionDetailsResp.Answer> answers = data.getAnswer_lists();
        // With three or more answers only two are listed first and a show-more row appears;
        // tapping it rebuilds the list with all answers and hides the row. With two or fewer the
        // row stays hidden, since nothing is cut off.
        if(answers != null && answers.size() > 2){
            headerHolder.layoutShowMore.setVisibility(View.VISIBLE);
            headerHolder.layoutShowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAnswerView(headerHolder, data,true);
                    headerHolder.layoutShowMore.setVisibility(View.GONE);
                }
            });
        }else{
            headerHolder.layoutShowMore.setVisibility(View.GONE);
        }
        addAnswerView(headerHolder, data, false);
    }

    /**
     * On success the details are reloaded, so the header switches to the closed state from the
     * server's data rather than being changed locally.
     */
    private void closeQuestion(String question_id){
        BaseReq req = new QuestionCloseReq(BaseApplication.getAccessToken(getApplicationContext()),question_id);
        CommonRequest request = new CommonRequest(
                this,
                req,
                new CommonListener<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                        if(resp.isSuccess()){
                            getOrderDetails(mOrderId);
                        }else{
                            ToastUtils.showToast(getApplicationContext(),resp.getMessage());
                        }
                    }
                }
        );
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Sends the chosen answer for this question, then reloads the details so the best marker and
     * button visibility come from the server.
     */
    private void setBestAnswer(String question_id,String answer_id){
        BaseReq req = new QuestionSetBestReq(BaseApplication.getAccessToken(getApplicationContext()),question_id,answer_id);
        CommonRequest request = new CommonRequest(
                this,
                req,
                new CommonListener<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                        if(resp.isSuccess()){
                            getOrderDetails(mOrderId);
                        }else{
                            ToastUtils.showToast(getApplicationContext(),resp.getMessage());
                        }
                    }
                }
        );
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * The question id passed here is the order id this screen was opened with.
     */
    private void startAnswerActivity(){
        Intent intent = new Intent(this, AnswerActivity.class);
        intent.putExtra("question_id",mOrderId);
        startActivityForResult(intent,REQUEST_CODE_ANSWER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed answer triggers a reload; a cancelled answer screen leaves the view
        // unchanged.
        if(requestCode == REQUEST_CODE_ANSWER){
            if(resultCode == Activity.RESULT_OK){
                getOrderDetails(mOrderId);
            }
        }else if(requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_CANCELED){
            ToastUtils.showToast(getApplicationContext(),"支付失败");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The right title icon opens the question rules dialog.
     */
    @Override
    protected void titleRightButtonEvent(){
        super.titleRightButtonEvent();
        showDialog();
    }

    @Override
    protected void titleLeftButtonEvent(){
        super.titleLeftButtonEvent();
    }

    /**
     * One-button dialog showing the rules text; its only action closes it.
     */
    public void showDialog(){
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.init(getString(R.string.qusition_rule),R.mipmap.ic_remind,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(this.getSupportFragmentManager(),"RemindDialog");
    }

    /**
     * Caches the header's child views so reloads can refill them without further lookups.
     */
    static class HeaderHolder{
        /**
         * The inner root view found by id, not the inflated view returned by inflate; showing or
         * hiding it toggles the header content.
         */
        private View parent;
        private CircleImageView civ_header;
        private TextView tvSenderName;
        private TextView tvTime;
        private TextView tvAnswerAmount;
        private TextView tvContent;
        private TextView tvDesc;
        private Button btnEnter;
        private Button btnPay;
        private LinearLayout layoutReceiver;
        private ViewGroup layoutShowMore;

        public static View inflate(Context context){
            // Inflated with no parent, because the list view adds it as a header itself.
            View parent = LayoutInflater.from(context).inflate(R.layout.layout_question_details_header,null);
            HeaderHolder holder = new HeaderHolder();
            holder.parent = parent.findViewById(R.id.layout_root);
            holder.civ_header = (CircleImageView)parent.findViewById(R.id.civ_sender_header);
            holder.tvSenderName = (TextView)parent.findViewById(R.id.tvSenderName);
            holder.tvTime = (TextView)parent.findViewById(R.id.tvSenderTime);
            holder.tvAnswerAmount = (TextView)parent.findViewById(R.id.tvAnswerAmount);
            // Field names differ from layout ids here: tvContent holds the title view and tvDesc
            // holds the view with id tvContent.
            holder.tvContent = (TextView)parent.findViewById(R.id.tvQuestionTitle);
            holder.tvDesc = (TextView)parent.findViewById(R.id.tvContent);
            holder.btnEnter = (Button)parent.findViewById(R.id.btnEnter);
            holder.layoutReceiver = (LinearLayout)parent.findViewById(R.id.layoutReceiver);
            holder.layoutShowMore = (ViewGroup)parent.findViewById(R.id.layoutShowMore);
            holder.btnPay = (Button)parent.findViewById(R.id.btnPay);
            parent.setTag(holder);
            return parent;
        }
    }

    /**
     * Rebuilds the answer rows from scratch; removeAllViews first keeps repeated loads and the
     * show-more click from stacking duplicates.
     */
    private void addAnswerView(HeaderHolder headerHolder,GetQuestionDetailsResp.OrderDetails info,boolean all){
        String user_id = BaseApplication.getUserId(this.getApplicationContext());
        headerHolder.layoutReceiver.removeAllViews();
        List<GetQuestionDetailsResp.Answer> list = info.getAnswer_lists();
        if(list != null && list.size()>0) {
            int i = 0 ;
            for (final GetQuestionDetailsResp.Answer answer : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_answer_item,null);
                ImageView ivHeader = (ImageView)view.findViewById(R.id.civHeader);
                TextView tvName = (TextView)view.findViewById(R.id.tvName);
                TextView tvTime = (TextView)view.findViewById(R.id.tvTime);
                TextView tvAnswer= (TextView)view.findViewById(R.id.tvContent);

                ImageView iv_best = (ImageView)view.findViewById(R.id.iv_best);
                Button btnBest = (Button)view.findViewById(R.id.btnView);
                // Each button's listener captures its own answer, so the clicked row decides which
                // answer id is sent.
                btnBest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setBestAnswer(mOrderId, answer.getAnswer_id());
                    }
                });

                // The row is added before the cut-off check below, so the row on which the loop
                // breaks is still shown.
                headerHolder.layoutReceiver.addView(view);
                ImageLoader.getInstance().displayImage(answer.getHeadimgurl(),ivHeader, DisplayOpitionFactory.sHeaderDisplayOption);
                ivHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!BaseApplication.getUserId(QuestionDetailsActivity.this).equals(answer.getUser_id())) {
                            Intent intent = new Intent(QuestionDetailsActivity.this, UserCenterOtherActivity.class);
                            intent.putExtra("user_id",answer.getUser_id());
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(QuestionDetailsActivity.this, UserCenterActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                tvName.setText(answer.getNickname());
                tvTime.setText(DateUtils.formatTime(answer.getTime()));
                tvAnswer.setText(answer.getContent());

                //设置按钮是否可见
                if(info.isCreator(user_id)){
                    if(info.getQuestion().is_best()) {
                        btnBest.setVisibility(View.GONE);
                    }else{
                        btnBest.setVisibility(View.VISIBLE);
                    }
                }else if(answer.getUser_id().equals(user_id)){
                    btnBest.setVisibility(View.GONE);
                }else{
                    btnBest.setVisibility(View.GONE);
                }

                //设置最佳答案是否显示
                if(answer.is_best()){
                    iv_best.setVisibility(View.VISIBLE);
                }else{
                    iv_best.setVisibility(View.GONE);
                }

                // With all false the loop stops after the second row: i is 0 for the first answer
                // and becomes 1, then the second answer hits i == 1 and breaks, giving two rows.
                if(i == 1 && !all){
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Used for every close confirmation; only the confirm action sends the close request.
     */
    private void showCloseDialog(String tip, final String order_id){
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.init(tip,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                closeQuestion(order_id);
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(),"closeDialog");
    }

    /**
     * Reply target kept on the comment input's tag; both fields null means a top-level comment, a
     * comment id alone means a reply to that comment.
     */
    class CommentInfo{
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

    /**
     * 添加广告页
     */
    private void addAdView(){
        // Places an ad fragment in its own container, tagged with this screen's ad id argument.
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("AD_ID", "question_details");
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.layout_ad_content,fragment).commit();
    }
}
