/*
 * Shows a paged list of questions split into two tabs by state, with pull-to-refresh and
 * load-more, and opens a question's details or its asker's user center on tap. initView builds the
 * views, loads page 1 of the state "1" tab and wires the tab buttons, which reset mPage and type
 * before reloading. getQuestions sends a QuestionReq through the shared request queue. Its
 * listener replaces the list on page 1, appends on later pages and turns load-more on or off from
 * total_pages. mQuestionLists is the same object the adapter reads, so each change to it is
 * followed by notifyDataSetChanged.
 */
package com.tallanor.helpeach.activity.question;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseActivity;
import com.tallanor.helpeach.activity.BaseTitleActivity;
import com.tallanor.helpeach.activity.UserCenterActivity;
import com.tallanor.helpeach.activity.UserCenterOtherActivity;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.model.Questions;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.QuestionReq;
import com.tallanor.helpeach.network.resp.QuestionResp;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.tallanor.helpeach.xlistview.XListView;
import com.tallanor.helpeach.xlistview.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionActivity extends BaseTitleActivity implements OnClickListener, IXListViewListener {

	private XListView lsQuestion;
	private TextView tvMyAnswer;
	private TextView tvMyQuestion;
	private QusetionAdapter mQuestionAdapter;
	/**
	 * Shared by reference with mQuestionAdapter. getQuestions clears and appends it in place
	 * rather than replacing it, so the adapter keeps seeing the current rows.
	 */
	private List<Questions> mQuestionLists = new ArrayList<Questions>();
	private String access_toekn;
	/**
	 * State of the tab now shown, "1" or "2". onRefresh and onLoadMore send it, and a response
	 * whose state differs from it is ignored.
	 */
	private String type;
	/**
	 * Page number last asked for, starting at 1. Each successful response compares it with
	 * total_pages to decide whether load-more stays enabled.
	 */
	private int mPage = 1;
	private RelativeLayout noTransact;
	private int TYPE_QUESTION = 1;
	private int TYPE_ANSWER = 2;
	/**
	 * State values sent in QuestionReq for the two tabs.
	 */
	private String TYPE_QUESTION_DOING = "1";
	private String TYPE_QUESTION_FINISH = "2";
	private Button btnDoing;
	private Button btnFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);

		initView();
		addAdView();
	}

	/**
	 * Fills layout_ad_content with an AdFragment whose AD_ID argument is "questions".
	 */
	private void addAdView() {
		AdFragment fragment = new AdFragment();
		Bundle bundle = new Bundle();
		bundle.putString("AD_ID", "questions");
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction().add(R.id.layout_ad_content, fragment).commit();
	}

	private void initView() {
		// The search drawable is for the title's right button, whose tap lands in
		// titleRightButtonEvent and opens QuestionSearchActivity.
		initTitleBar(QuestionActivity.this.getString(R.string.questions), null, R.drawable.btn_back_selector, null,
				R.drawable.btn_search_selector);
		tvMyAnswer = (TextView) findViewById(R.id.tvMyAnswer);
		tvMyQuestion = (TextView) findViewById(R.id.tvMyQuestion);
		noTransact = (RelativeLayout) findViewById(R.id.noHistory);
		mQuestionAdapter = new QusetionAdapter(QuestionActivity.this, mQuestionLists);
		lsQuestion = (XListView) findViewById(R.id.lsQuestion);
		btnDoing = (Button) findViewById(R.id.btnDoing);
		btnFinish = (Button) findViewById(R.id.btnFinish);
		lsQuestion.setXListViewListener(this);
		lsQuestion.setPullRefreshEnable(true);
		// Load-more stays off until a response reports more pages than mPage.
		lsQuestion.setPullLoadEnable(false);
		lsQuestion.setAdapter(mQuestionAdapter);
		access_toekn = BaseApplication.getAccessToken(QuestionActivity.this);
		type = TYPE_QUESTION_DOING;
		// First load is page 1 of the "1" tab, with a dialog shown.
		getQuestions(access_toekn, String.valueOf(mPage), null, true, type);
		lsQuestion.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading the item through parent lets the list apply any header offset. A null
				// item goes to the toast branch instead of opening details.
				Questions question = (Questions) parent.getItemAtPosition(position);
				if (question != null) {
					Intent intent = new Intent(QuestionActivity.this, QuestionDetailsActivity.class);
					// The question id travels under the key order_id.
					intent.putExtra("order_id", question.getId());
					startActivity(intent);
				} else {
					ToastUtils.showToast(getApplicationContext(), "问题不能为空");
				}
			}
		});
		tvMyAnswer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(QuestionActivity.this, MyAnswerActivity.class);
				startActivity(intent);
			}
		});
		tvMyQuestion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(QuestionActivity.this, MyQuestionActivity.class);
				startActivity(intent);
			}
		});
		btnDoing.setOnClickListener(new OnClickListener() {

			@TargetApi(16)
			@Override
			public void onClick(View v) {
				// Highlights this tab, greys the other, then reloads page 1 for state "1".
				btnDoing.setTextColor(getResources().getColor(R.color.txt_blue));
				btnDoing.setBackgroundResource(R.mipmap.bg_subfield_line_click);
				btnFinish.setTextColor(getResources().getColor(R.color.txt_grey));
				btnFinish.setBackgroundResource(R.mipmap.bg_subfield_line);
				// mPage and type are reset before the request, so the response's state check and
				// page comparison see the new tab.
				mPage = 1;
				type = TYPE_QUESTION_DOING;
				getQuestions(access_toekn, String.valueOf(mPage), null, true, TYPE_QUESTION_DOING);
			}
		});
		btnFinish.setOnClickListener(new OnClickListener() {

			@TargetApi(16)
			@Override
			public void onClick(View v) {
				// Mirror of the other tab button, for state "2".
				btnFinish.setTextColor(getResources().getColor(R.color.txt_blue));
				btnFinish.setBackgroundResource(R.mipmap.bg_subfield_line_click);
				btnDoing.setTextColor(getResources().getColor(R.color.txt_grey));
				btnDoing.setBackgroundResource(R.mipmap.bg_subfield_line);
				mPage = 1;
				type = TYPE_QUESTION_FINISH;
				getQuestions(access_toekn, String.valueOf(mPage), null, true, TYPE_QUESTION_FINISH);
			}
		});
	}

	/**
	 * Fetches one page of questions for state. page is a decimal string and keyword may be null.
	 * The listener works on the activity's fields, so it reads mPage and type as they are when the
	 * response arrives, not when the request was made. Example: on the "1" tab with mPage 2 and
	 * total_pages "3", load-more stays on; at mPage 3 it turns off.
	 */
	private void getQuestions(String access_token, final String page, String keyword, Boolean showDilog, final String state) {
		BaseReq req = new QuestionReq(access_token, page, keyword, state);
		CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, showDilog) {
			@Override
			public void onSuccess(JSONObject response) {
				// A late answer for the tab the user has left is dropped, so it touches no row of
				// the tab shown now.
				if (!state.equals(type)) {
					return;
				}
				QuestionResp resp = new Gson().fromJson(response.toString(), QuestionResp.class);
				// Both spinners are stopped before the success check, so a refused answer does not
				// leave the list stuck in refreshing or loading.
				lsQuestion.stopLoadMore();
				lsQuestion.stopRefresh();
				if (resp.isSuccess()) {
					// Page 1 replaces the list; later pages append to it.
					if (page.equals("1")) {
						mQuestionLists.clear();
					}
					QuestionResp pResp = new Gson().fromJson(response.toString(), QuestionResp.class);
					List<Questions> questionLists = pResp.getData().getQuestions();
					// The empty view shows only when the page just received is empty and no
					// earlier page is still listed.
					if (questionLists.size() == 0 && mQuestionLists.size() == 0) {
						noTransact.setVisibility(View.VISIBLE);
					} else {
						noTransact.setVisibility(View.GONE);
					}
					// total_pages arrives as a string and is parsed here; a value that is not a
					// number throws NumberFormatException.
					if (mPage < Integer.valueOf(resp.getData().getTotal_pages())) {
						lsQuestion.setPullLoadEnable(true);
					} else {
						lsQuestion.setPullLoadEnable(false);
					}
					// Rows are added after the empty check, so that check sees only rows kept from
					// earlier pages.
					mQuestionLists.addAll(questionLists);
					mQuestionAdapter.notifyDataSetChanged();
				} else if (!page.equals("1")) {
					// A refused later page is asked for again on the next load-more.
					mPage--;
				}
			}
		});
		// The request is queued on NetworkClient's shared queue. This method returns at once, and
		// onSuccess runs later.
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	@Override
	protected void titleRightButtonEvent() {
		startActivity(new Intent(this, QuestionSearchActivity.class));
	}

	/**
	 * Renders rows from the same list object the activity fills, so it keeps no copy of its own.
	 */
	private class QusetionAdapter extends BaseAdapter {
		private BaseActivity mContext;

		private List<Questions> mList;

		public QusetionAdapter(BaseActivity context, List<Questions> list) {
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
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@TargetApi(16)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Questions mQuestions = mList.get(position);

			ViewHolder holder;
			// A row view is inflated only when none is recycled, and its children are cached in a
			// ViewHolder tag. Every field is set again on each bind, so nothing stays from the
			// previous question.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_questions, null);
				holder = new ViewHolder();
				holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
				holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
				holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvText.setText(mQuestions.getContent());
			holder.tvName.setText(mQuestions.getNickname());
			holder.tvComment.setText("评论:" + mQuestions.getComment_count());
			// The time is formatted only when it is a non-empty digit string. Otherwise tvTime is
			// cleared, so a recycled row does not keep the previous question's time.
			if (!TextUtils.isEmpty(mQuestions.getTime()) && TextUtils.isDigitsOnly(mQuestions.getTime())) {
				holder.tvTime.setText(DateUtils.formatTime(mQuestions.getTime()));
			} else {
				holder.tvTime.setText("");
			}
			holder.tvNumber.setText(mQuestions.getNumber() + "人回答");
			// An empty avatar URL shows the built-in head image, which also replaces any image
			// left on a recycled row.
			if (!TextUtils.isEmpty(mQuestions.getHeadimgurl())) {
				ImageLoader.getInstance().displayImage(mQuestions.getHeadimgurl(), holder.ivHead);
			} else {
				holder.ivHead.setImageResource(R.mipmap.ic_head);
			}

			// A new listener is set on each bind, so a tap uses the question bound now, not the
			// one that first filled this row.
			holder.ivHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current user's own avatar opens their own user center. Any other avatar
					// opens the other-user page with that user_id.
					if (!BaseApplication.getUserId(mContext).equals(mQuestions.getUser_id())) {
						Intent intent = new Intent(mContext, UserCenterOtherActivity.class);
						intent.putExtra("user_id", mQuestions.getUser_id());
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, UserCenterActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tvText;
			TextView tvName;
			TextView tvTime;
			CircleImageView ivHead;
			TextView tvNumber;
			TextView tvComment;
		}
	}

	/**
	 * Required by OnClickListener. Clicks are handled by the per-view listeners set in initView.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 of the current tab without a dialog.
		mPage = 1;
		getQuestions(access_toekn, String.valueOf(mPage), null, false, type);
	}

	@Override
	public void onLoadMore() {
		// mPage advances before the request. The response compares this new value with
		// total_pages; a refused page steps it back.
		mPage++;
		getQuestions(access_toekn, String.valueOf(mPage), null, false, type);
	}

}
