/*
 * Searches questions by keyword and keeps a local history of the keywords searched. Typing shows
 * or hides the search button and the history panel. keywordSearch loads page 1 and stores the
 * keyword through SearchQuestionHistoryDao, and pull gestures reload or extend the results using
 * the text now in etKeyword. getQuestions fills mQuestionLists, which QuestionAdapter reads, and
 * shows either the results or the empty view. getHistoryKeys reloads mSearchLists from the DAO.
 * keywordSearch, returnClick and cleanHistory take a View argument, the shape of handlers named by
 * android:onClick in a layout; nothing in this class calls the first two.
 */
package com.tallanor.helpeach.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseActivity;
import com.tallanor.helpeach.activity.BaseTitleActivity;
import com.tallanor.helpeach.database.dao.SearchQuestionHistoryDao;
import com.tallanor.helpeach.database.model.SearchQuestionHistory;
import com.tallanor.helpeach.model.Questions;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.QuestionReq;
import com.tallanor.helpeach.network.resp.QuestionResp;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.tallanor.helpeach.xlistview.XListView;
import com.tallanor.helpeach.xlistview.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionSearchActivity extends BaseTitleActivity implements OnClickListener, IXListViewListener {

	private XListView lsQuestion;
	private QuestionAdapter mQusetionsAdapter;
	private List<Questions> mQuestionLists = new ArrayList<Questions>();
	/**
	 * Keyword strings from the history table, shared by reference with mSearchAdapter.
	 */
	private List<String> mSearchLists = new ArrayList<String>();
	private ListView lsSearch;
	private RelativeLayout noTransact;
	private EditText etKeyword;
	private SearchQuestionHistoryAdapter mSearchAdapter;
	private Button btnClearHistory;
	private FrameLayout flReturn;
	private Button btnSearch;
	private String access_toekn;
	/**
	 * Page last asked for in the current search. Each new search or refresh resets it to 1.
	 */
	private int mPage = 1;
	/**
	 * History container, shown only while the field is empty and at least one history entry
	 * exists; see getHistoryKeys.
	 */
	private LinearLayout mLinear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transact_search);
		access_toekn = BaseApplication.getAccessToken(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is reloaded on each resume, so the list matches the table whenever the screen
		// returns.
		getHistoryKeys();
	}

	/**
	 * A blank field only shows a toast; no request is sent and no history entry is made.
	 */
	public void keywordSearch(View v) {
		if (!TextUtils.isEmpty(etKeyword.getText().toString())) {
			// A new search starts at page 1. The keyword is then stored in the search history.
			mPage = 1;
			getQuestions(access_toekn, String.valueOf(mPage), etKeyword.getText().toString(), true);
			SearchQuestionHistoryDao.getInstance(getApplicationContext()).insert(etKeyword.getText().toString());// 添加搜索记录
		} else {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_LONG).show();
		}
	}

	public void returnClick(View v) {
		finish();
	}

	/**
	 * Empties the stored history, then reloads it so the list empties and its container hides.
	 */
	public void cleanHistory(View v) {
		SearchQuestionHistoryDao.getInstance(getApplicationContext()).clear();
		getHistoryKeys();
	}

	private void initView() {
		noTransact = (RelativeLayout) findViewById(R.id.noHistory);
		mQusetionsAdapter = new QuestionAdapter(this, mQuestionLists);
		mSearchAdapter = new SearchQuestionHistoryAdapter(mSearchLists);
		lsQuestion = (XListView) findViewById(R.id.lsTransact);
		lsQuestion.setXListViewListener(this);
		lsQuestion.setPullRefreshEnable(true);
		lsQuestion.setPullLoadEnable(false);
		lsSearch = (ListView) findViewById(R.id.lsSearch);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		lsQuestion.setAdapter(mQusetionsAdapter);
		lsSearch.setAdapter(mSearchAdapter);
		btnClearHistory = (Button) findViewById(R.id.btnClearHistory);
		flReturn = (FrameLayout) findViewById(R.id.layout_title_left);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		mLinear = (LinearLayout) findViewById(R.id.linear);
		// Each text change reloads history and hides the empty view. A non-empty field shows the
		// search button; an empty one hides the button and the results list.
		etKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = etKeyword.getText().toString();
				// Moves the cursor to the end, so text put in by a history tap can be extended at
				// once.
				etKeyword.setSelection(content.length());
				if (!TextUtils.isEmpty(content)) {
					getHistoryKeys();// 获取历史搜索词
					noTransact.setVisibility(View.GONE);
					btnSearch.setVisibility(View.VISIBLE);

				} else {
					getHistoryKeys();// 获取历史搜索词
					lsQuestion.setVisibility(View.GONE);
					btnSearch.setVisibility(View.GONE);
					noTransact.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lsSearch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a history entry only fills the field. The text watcher then reacts, and
				// the search button still has to be pressed to run it.
				etKeyword.setText(mSearchLists.get(position));

			}
		});

		lsQuestion.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item is ignored, and no details screen opens.
				Questions question = (Questions) parent.getItemAtPosition(position);
				if (question != null) {
					Intent intent = new Intent(QuestionSearchActivity.this, QuestionDetailsActivity.class);
					intent.putExtra("order_id", question.getId());
					startActivity(intent);
				}
			}
		});
		access_toekn = BaseApplication.getAccessToken(this);
	}

	/**
	 * Uses the same row layout as the question list screen, but without the comment count and the
	 * avatar click.
	 */
	private class QuestionAdapter extends BaseAdapter {
		private BaseActivity mContext;
		private List<Questions> mList;

		public QuestionAdapter(BaseActivity context, List<Questions> list) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Questions mQuestions = mList.get(position);

			ViewHolder holder;
			// A row view is inflated only when none is recycled, with its children cached in a
			// ViewHolder tag. Each field is set again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_questions, null);
				holder = new ViewHolder();
				holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
				holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvText.setText(mQuestions.getContent());
			holder.tvName.setText(mQuestions.getNickname());
			// The time is formatted only for a non-empty digit string. Otherwise tvTime is
			// cleared, so a recycled row does not keep the previous question's time.
			if (!TextUtils.isEmpty(mQuestions.getTime()) && TextUtils.isDigitsOnly(mQuestions.getTime())) {
				holder.tvTime.setText(DateUtils.formatTime(mQuestions.getTime()));
			} else {
				holder.tvTime.setText("");
			}
			holder.tvNumber.setText(mQuestions.getNumber() + "人回答");
			// An empty avatar URL falls back to the built-in head image, which also clears a
			// recycled row's old picture.
			if (!TextUtils.isEmpty(mQuestions.getHeadimgurl())) {
				ImageLoader.getInstance().displayImage(mQuestions.getHeadimgurl(), holder.ivHead);
			} else {
				holder.ivHead.setImageResource(R.mipmap.ic_head);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvText;
			TextView tvName;
			TextView tvTime;
			CircleImageView ivHead;
			TextView tvNumber;
		}
	}

	/**
	 * Requests one page of matching questions with a null state value. page is a decimal string,
	 * and the listener reads mPage as it is when the answer arrives.
	 */
	private void getQuestions(String access_token, final String page, String keyword, Boolean showDilog) {
		BaseReq req = new QuestionReq(access_token, page, keyword, null);
		CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, showDilog) {
			@Override
			public void onSuccess(JSONObject response) {
				QuestionResp resp = new Gson().fromJson(response.toString(), QuestionResp.class);
				// Spinners stop before the success check, so a refused answer does not leave the
				// list stuck loading.
				lsQuestion.stopLoadMore();
				lsQuestion.stopRefresh();
				if (resp.isSuccess()) {
					if (page.equals("1")) {
						mQuestionLists.clear();
					}
					QuestionResp pResp = new Gson().fromJson(response.toString(), QuestionResp.class);
					List<Questions> questionLists = pResp.getData().getQuestions();
					// The empty view replaces the list only when this page is empty and no earlier
					// page is still listed.
					if (questionLists.size() == 0 && mQuestionLists.size() == 0) {
						noTransact.setVisibility(View.VISIBLE);
						lsQuestion.setVisibility(View.GONE);
					} else {
						noTransact.setVisibility(View.GONE);
						lsQuestion.setVisibility(View.VISIBLE);
					}
					// Example: with mPage 1 and total_pages "4", load-more turns on; a response
					// that arrives with mPage at 4 turns it off.
					if (mPage < Integer.valueOf(resp.getData().getTotal_pages())) {
						lsQuestion.setPullLoadEnable(true);
					} else {
						lsQuestion.setPullLoadEnable(false);
					}
					// Rows are appended after the empty check, so that check counts only rows kept
					// from earlier pages.
					mQuestionLists.addAll(questionLists);
					mQusetionsAdapter.notifyDataSetChanged();
				} else if (!page.equals("1")) {
					// A refused later page is asked for again on the next load-more.
					mPage--;
				}
			}
		});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	/**
	 * Required by OnClickListener; clicks are handled by the listeners in initView and the layout
	 * handlers.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取历史搜索词
	 */
	private void getHistoryKeys() {
		// Rebuilds mSearchLists in place from every stored entry, so the adapter's reference stays
		// valid.
		mSearchLists.clear();
		List<SearchQuestionHistory> list = SearchQuestionHistoryDao.getInstance(getApplicationContext()).queryForAll();
		for (SearchQuestionHistory sh : list) {
			mSearchLists.add(sh.getKey());
		}
		mSearchAdapter.notifyDataSetChanged();
		// The container shows only when entries exist and the keyword field is empty, so typing
		// hides it.
		if (list == null || list.size() == 0) {
			mLinear.setVisibility(View.GONE);
		} else {
			if (etKeyword.getText().toString().length() == 0) {
				mLinear.setVisibility(View.VISIBLE);
			} else {
				mLinear.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows one stored keyword per row from mSearchLists.
	 */
	class SearchQuestionHistoryAdapter extends BaseAdapter {
		private List<String> mList;

		public SearchQuestionHistoryAdapter(List<String> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String key = mList.get(position);
			ViewCache cache = null;
			// Each row is inflated once and its TextView kept in a ViewCache tag; the text is set
			// again on every bind.
			if (convertView == null) {
				cache = new ViewCache();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_search_key_history,
						null);
				cache.tv = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(cache);
			} else {
				cache = (ViewCache) convertView.getTag();
			}
			cache.tv.setText(key);
			return convertView;
		}

		class ViewCache {
			private TextView tv;
		}
	}

	@Override
	public void onRefresh() {
		// Reruns the field's current text from page 1 with a dialog. Unlike keywordSearch, the
		// text is not checked for emptiness here and is not added to history.
		mPage = 1;
		getQuestions(access_toekn, String.valueOf(mPage), etKeyword.getText().toString(), true);
	}

	@Override
	public void onLoadMore() {
		// mPage is advanced first, and the same keyword text is sent for the next page. A refused
		// page steps it back.
		mPage++;
		getQuestions(access_toekn, String.valueOf(mPage), etKeyword.getText().toString(), true);
	}
}
