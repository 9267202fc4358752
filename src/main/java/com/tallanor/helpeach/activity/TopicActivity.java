/*
 * Shows a paged, pull-to-refresh list of topics fetched from the server with the stored access
 * token, with an ad fragment above it. getTopics is the single loader: init requests page 1 with a
 * loading dialog, while onRefresh requests page 1 again and onLoadMore asks for the page after
 * mPage, both without the dialog. A successful response appends its topics to mTopicLists, which
 * TopicAdapter shares by reference, and records the loaded page in mPage. Tapping a row opens
 * TopicDetailsActivity with the topic as an extra.
 */
package com.tallanor.helpeach.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.model.Topics;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.TopicsReq;
import com.tallanor.helpeach.network.resp.TopicsResp;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 话题大厅
 *
 */
public class TopicActivity extends BaseTitleActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private XListView lsTopic;
	private TopicAdapter mTopicAdapter;
	/**
	 * The adapter holds this same list object, so changes show up after notifyDataSetChanged; it
	 * must be modified in place, not reassigned.
	 */
	private List<Topics> mTopicLists = new ArrayList<Topics>();
	/**
	 * Last page number that loaded successfully; onLoadMore asks for the next one.
	 */
	private int mPage = 1;
	private String access_toekn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		init();
		addAdView();
	}

	/**
	 * 广告栏
	 */
	private void addAdView() {
		// Passes "topic_hall" under the key "AD_ID" as the fragment's argument and adds it to
		// layout_ad_content through the framework fragment manager.
		AdFragment fragment = new AdFragment();
		Bundle bundle = new Bundle();
		bundle.putString("AD_ID", "topic_hall");
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction()
				.add(R.id.layout_ad_content, fragment).commit();
	}

	private void init() {
		initTitleBar("公告栏", null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mTopicAdapter = new TopicAdapter(this, mTopicLists);
		lsTopic = (XListView) findViewById(R.id.lsTopic);
		lsTopic.setXListViewListener(this);
		// Pull-down refresh is always on, while load-more stays off until a response reports more
		// pages.
		lsTopic.setPullRefreshEnable(true);
		lsTopic.setPullLoadEnable(false);

		lsTopic.setAdapter(mTopicAdapter);

		lsTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/*
			 * 点击话题item进入详情
			 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the list view rather than from mTopicLists by index; a
				// null result shows the toast instead of opening details. putExtra accepts Topics,
				// so it is Serializable or Parcelable.
				Topics topic = (Topics) parent.getItemAtPosition(position);
				if (topic != null) {
					Intent intent = new Intent(TopicActivity.this,
							TopicDetailsActivity.class);
					intent.putExtra("topic", topic);
					startActivity(intent);
				} else {
					ToastUtils.showToast(getApplicationContext(), "话题不能为空");
				}
			}
		});

		/*
		 * 获取话题接口
		 */
		access_toekn = BaseApplication.getAccessToken(this);
		// Without a stored token the first page is not requested and the list stays empty.
		if (!TextUtils.isEmpty(access_toekn)) {
			getTopics(access_toekn, "1", true);
		}

	}

	private void getTopics(final String access_token, final String page,
			Boolean showDilog) {
		BaseReq req = new TopicsReq(access_token, page);
		CommonRequest request = new CommonRequest(this, req,
				new CommonListener<JSONObject>(this, showDilog) {

					@Override
					public void onSuccess(JSONObject response) {
						TopicsResp resp = new Gson().fromJson(response.toString(),
								TopicsResp.class);
						// The refresh and load-more indicators are stopped on every successful
						// response and again in onError, so each finished request ends them.
						lsTopic.stopLoadMore();
						lsTopic.stopRefresh();
						if (resp.isSuccess()) {
							// Page 1 replaces the list; any other page is appended to it.
							if (page.equals("1")) {
								mTopicLists.clear();
							}
							// mPage only advances here, after success, so a failed load-more asks
							// for the same page next time.
							mPage = Integer.valueOf(page);
							TopicsResp pResp = new Gson().fromJson(
									response.toString(), TopicsResp.class);
							List<Topics> topicLists = pResp.getData()
									.getTopic_lists();
							System.out.println("o---话题----" + response.toString());

							// 判断是否够第二页，如果够就显示"加载更多"
							if (mPage < Integer.valueOf(resp.getData()
									.getTotal_pages())) {
								lsTopic.setPullLoadEnable(true);
							} else {
								lsTopic.setPullLoadEnable(false);
							}

							mTopicLists.addAll(topicLists);
							mTopicAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						lsTopic.stopLoadMore();
						lsTopic.stopRefresh();
					}

				});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	@Override
	public void onClick(View v) {

	}

	/*
	 * 刷新
	 * @see com.tallanor.helpeach.xlistview.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Resets mPage at once; the list itself is cleared only when page 1 comes back
		// successfully.
		mPage = 1;
		getTopics(access_toekn, String.valueOf(mPage), false);
	}

	/*
	 * 加载更多
	 * @see com.tallanor.helpeach.xlistview.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		getTopics(access_toekn, String.valueOf(mPage + 1), false);
	}

	/**
	 * 话题列表的适配器
	 *
	 */
	private class TopicAdapter extends BaseAdapter {
		private BaseActivity mContext;
		private List<Topics> mList;

		public TopicAdapter(BaseActivity context, List<Topics> list) {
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
			// Every row reports id 0.
			return 0;
		}

		@TargetApi(16)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Topics mTopics = mList.get(position);
			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// TextViews are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_topic, null);

				holder = new ViewHolder();

				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.tvNumber = (TextView) convertView
						.findViewById(R.id.tvNumber);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvTitle.setText(mTopics.getCategory_name());
			holder.tvContent.setText(mTopics.getContent());
			holder.tvNumber.setText("评论:" + mTopics.getComment_count());

			// 判断是什么话题
			if (mTopics.getCategory_name().equals("公告")) {
				holder.tvTitle.setBackgroundColor(getResources().getColor(
						R.color.bg_red));
				holder.tvNumber.setVisibility(View.INVISIBLE);
			} else if (mTopics.getCategory_name().equals("段子王")) {
				holder.tvTitle.setBackgroundColor(getResources().getColor(
						R.color.bg_yellow));
				holder.tvNumber.setVisibility(View.VISIBLE);
			} else {
				holder.tvTitle.setBackgroundColor(getResources().getColor(
						R.color.bg_blue));
				holder.tvNumber.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvContent;
			TextView tvNumber;
		}
	}

}
