/*
 * Shows the signed-in user's own questions in a pull-to-refresh list paged from the server, with
 * an ad fragment above it and a bottom bar that opens the question form. getAnswers fetches one
 * page and either replaces (page 1) or appends to mAnswerLists, which the inner adapter reads
 * directly; mPage is the page counter moved by onRefresh, onLoadMore and onResume. Unread badges
 * come from QuestionMessageDao: each fetched question is flagged when the DAO holds unread
 * messages for its id, and tapping a question deletes that record before opening its details. A
 * long press asks for confirmation, deletes the question on the server, and then removes it
 * locally.
 */
package com.tallanor.helpeach.activity.question;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseActivity;
import com.tallanor.helpeach.activity.BaseTitleActivity;
import com.tallanor.helpeach.database.dao.QuestionMessageDao;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.dialog.CustomDialog;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.model.Questions;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.MyQuestionDeleteReq;
import com.tallanor.helpeach.network.req.MyQuestionReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.QuestionResp;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的问题
 */
public class MyQuestionActivity extends BaseTitleActivity implements View.OnClickListener, XListView.IXListViewListener {
    private int QUESTION = 1;
    private int ANSWER = 2;

    /**
     * Empty-state view shown in place of the list when no questions remain; it is toggled after
     * each successful fetch and each successful delete.
     */
    private RelativeLayout noTransact;

    private MyAnswerAdapter mAnswerAdapter;
    private XListView lsAnswer;
    /**
     * Backing list shared by reference with mAnswerAdapter, so every change here must be followed
     * by notifyDataSetChanged for the list to redraw.
     */
    private List<Questions> mAnswerLists = new ArrayList<>();
    private LinearLayout linearBottom;

    /**
     * Page last requested, starting at 1; it is compared with the server's total_pages to decide
     * whether pull-to-load-more stays enabled.
     */
    private int mPage = 1;

    /**
     * Access token read once in initView and reused by every later fetch and delete.
     */
    private String access_toekn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_answer);
        initView();
        addAdView();
    }

    /**
     * Hosts AdFragment in layout_ad_content, passing the placement key "my_questions" under the
     * AD_ID argument.
     */
    private void addAdView() {
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("AD_ID", "my_questions");
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.layout_ad_content, fragment).commit();
    }

    private void initView() {
        initTitleBar(getString(R.string.my_questions), null, R.drawable.btn_back_selector, null, R.mipmap.icon_question_rule);

        mAnswerAdapter = new MyAnswerAdapter(this, mAnswerLists);
        lsAnswer = (XListView) findViewById(R.id.lsQuestion);
        linearBottom = (LinearLayout) findViewById(R.id.linear_bottom);
        linearBottom.setVisibility(View.VISIBLE);
        lsAnswer.setXListViewListener(this);
        lsAnswer.setPullRefreshEnable(true);
        // Load-more starts disabled and is enabled only after a fetch reports more pages than
        // mPage.
        lsAnswer.setPullLoadEnable(false);
        lsAnswer.setAdapter(mAnswerAdapter);
        noTransact = (RelativeLayout) findViewById(R.id.noHistory);
        lsAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, so header rows are
                // already accounted for here and the position needs no shift, unlike in the delete
                // path.
                Questions question = (Questions) parent.getItemAtPosition(position);
                if (question != null) {
                    // Clearing both the stored unread record and the in-memory flag hides this
                    // row's badge at once and keeps the next fetch from setting it again.
                    if(question.isHas_unread()){
                        QuestionMessageDao.getInstance(MyQuestionActivity.this).delete(question.getId());
                        question.setHas_unread(false);
                        mAnswerAdapter.notifyDataSetChanged();
                    }
                    Intent intent = new Intent(MyQuestionActivity.this,
                            QuestionDetailsActivity.class);
                    // QuestionDetailsActivity receives the question id under the order_id extra.
                    intent.putExtra("order_id", question.getId());
                    startActivity(intent);
                } else
                    ToastUtils.showToast(getApplicationContext(), "问题不能为空");

            }
        });

        linearBottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyQuestionActivity.this, PostQuestionActivity.class);
                startActivity(intent);
            }
        });

        lsAnswer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Questions question = (Questions) parent.getItemAtPosition(position);
                if (question != null) {
                    // The raw list position is passed along so questionDelete can find the row
                    // again once the server confirms.
                    initDialog(question.getId(), position);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        access_toekn = BaseApplication.getAccessToken(this);
        // Only this load, made once from onCreate, asks for a progress dialog; the fetches from
        // onResume, refresh and load-more run without one.
        if (!TextUtils.isEmpty(access_toekn))
            getAnswers(access_toekn, "1", true);
    }

    /**
     * Builds a confirm/cancel dialog: confirm starts the server delete and closes the dialog,
     * while cancel only closes it.
     */
    private void initDialog(final String question_id, final int position) {
        final CustomDialog dialog = new CustomDialog();
        dialog.init("确认删除删除该问题？", "确认", "取消",
                R.mipmap.ico_cancel_jobs,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        questionDelete(question_id, position);
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
        dialog.show(getSupportFragmentManager(), "delete");
    }

    /**
     * The server delete comes first, and the row is removed locally only when the response reports
     * success; otherwise the server's message is shown and the list is left as it is.
     */
    private void questionDelete(String question_id, final int position) {
        BaseReq req = new MyQuestionDeleteReq(access_toekn, question_id);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(MyQuestionActivity.this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                BaseResp resp = new Gson().fromJson(response.toString(), BaseResp.class);
                if (resp.isSuccess()) {
                    // The position counts header rows, so it is shifted back to a list index; for
                    // example, with one header view, position 3 removes mAnswerLists index 2.
                    mAnswerLists.remove(position - lsAnswer.getHeaderViewsCount());
                    if (mAnswerLists.size() == 0) {
                        noTransact.setVisibility(View.VISIBLE);
                    } else {
                        noTransact.setVisibility(View.GONE);
                    }
                    mAnswerAdapter.notifyDataSetChanged();
                    ToastUtils.showToast(MyQuestionActivity.this, "问题删除成功");
                } else {
                    ToastUtils.showToast(MyQuestionActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(MyQuestionActivity.this).getRequestQueue().add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the front, it restarts from page 1, so questions posted
        // or answered in the meantime appear; the page-1 response also drops any further pages
        // loaded before.
        mPage = 1;
        getAnswers(access_toekn, String.valueOf(mPage), false);
    }

    @Override
    protected void titleRightButtonEvent() {
        super.titleRightButtonEvent();
        // The right title button shows the rules text from R.string.qusition_rule in a
        // single-button dialog.
        showDialog();
    }

    public void showDialog() {

        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.init(getString(R.string.qusition_rule),
                R.mipmap.ic_remind, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show(getSupportFragmentManager(), "RemindDialog");
    }

    /**
     * Adapter over the activity's mAnswerLists, caching a ViewHolder in each row's tag so that
     * recycled rows skip findViewById.
     */
    private class MyAnswerAdapter extends BaseAdapter {
        private BaseActivity mContext;
        private List<Questions> mList;

        public MyAnswerAdapter(BaseActivity context, List<Questions> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @TargetApi(16)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Questions mQuestions = mList.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_my_answer, null);
                holder = new ViewHolder();

                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tvTitle);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tvContent);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvAnswer = (TextView) convertView
                        .findViewById(R.id.tvAnswer);
                holder.iv_tip = (ImageView) convertView.findViewById(R.id.ivMessageUnread);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
                holder.tvDescrible = (TextView) convertView.findViewById(R.id.tvDescrible);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is set in both branches because rows are recycled and would otherwise
            // keep the badge of an earlier question.
            if(mQuestions.isHas_unread())
                holder.iv_tip.setVisibility(View.VISIBLE);
            else
                holder.iv_tip.setVisibility(View.GONE);
            holder.tvTitle.setText(mQuestions.getContent());
            holder.tvComment.setText("评论:"+mQuestions.getComment_count());
            // An empty description hides both the description label and its text, so the row
            // shrinks to title, time and counts.
            if(TextUtils.isEmpty(mQuestions.getDescription())){
                holder.tvDescrible.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.GONE);
            }else{
                holder.tvDescrible.setVisibility(View.VISIBLE);
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(mQuestions.getDescription());
            }
            // The time is formatted only when it is a non-empty digit string; otherwise it is
            // cleared, so a recycled row does not keep the time it showed before.
            if (!TextUtils.isEmpty(mQuestions.getTime()) && TextUtils.isDigitsOnly(mQuestions.getTime()))
                holder.tvTime.setText(DateUtils.formatTime(mQuestions.getTime()));
            else
                holder.tvTime.setText("");
            // The count is joined to the label as it comes from the model; for example,
            // getNumber() of 5 gives "5人回答".
            holder.tvAnswer.setText(mQuestions.getNumber() + "人回答");

            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvTime;
            TextView tvAnswer;
            TextView tvContent;
            ImageView iv_tip;
            TextView tvComment;
            TextView tvDescrible;
        }
    }

    /**
     * Requests one page: page "1" replaces the list and any other page appends to it. showDilog
     * only decides whether CommonListener shows a progress dialog.
     */
    private void getAnswers(String access_token, final String page, Boolean showDilog) {
        BaseReq req = new MyQuestionReq(access_token, page);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, showDilog) {
            @Override
            public void onSuccess(JSONObject response) {
                QuestionResp resp = new Gson().fromJson(response.toString(), QuestionResp.class);
                // Both the refresh and load-more indicators are stopped before the result is
                // checked, so a refused response still ends the pull animation.
                lsAnswer.stopLoadMore();
                lsAnswer.stopRefresh();
                if (resp.isSuccess()) {
                    if (page.equals("1")) {
                        // The list is cleared only after a successful response, so a refused
                        // refresh keeps the old rows on screen.
                        mAnswerLists.clear();
                    }
                    QuestionResp pResp = new Gson().fromJson(response.toString(), QuestionResp.class);
                    List<Questions> answerLists = pResp.getData().getQuestions();
                    // The empty view shows only when this page is empty and no earlier page is
                    // still listed, so an empty later page leaves the list as it is.
                    if (answerLists.size() == 0 && mAnswerLists.size() == 0) {
                        noTransact.setVisibility(View.VISIBLE);
                    } else {
                        noTransact.setVisibility(View.GONE);
                    }
                    // For example, with total_pages "3", pages 1 and 2 keep load-more enabled and
                    // page 3 turns it off.
                    if (mPage < Integer.valueOf(resp.getData().getTotal_pages())) {
                        lsAnswer.setPullLoadEnable(true);
                    } else {
                        lsAnswer.setPullLoadEnable(false);
                    }
                    // Each incoming question is checked against the local message store; only true
                    // is ever set here, so a question keeps its flag as sent unless the store
                    // reports unread messages.
                    for(Questions q:answerLists){
                        if(QuestionMessageDao.getInstance(MyQuestionActivity.this).hasUnReadMessage(q.getId())){
                           q.setHas_unread(true) ;
                        }
                    }
                    mAnswerLists.addAll(answerLists);
                    mAnswerAdapter.notifyDataSetChanged();
                } else if (!page.equals("1")) {
                    // A refused later page is asked for again on the next load-more.
                    mPage--;
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1, and the list is replaced when that response
        // arrives.
        mPage = 1;
        getAnswers(access_toekn, String.valueOf(mPage), false);
    }

    @Override
    public void onLoadMore() {
        // The page counter rises before the request; a refused page steps it back, so the next
        // pull asks for that page again.
        mPage++;
        getAnswers(access_toekn, String.valueOf(mPage), false);
    }

}
