/*
 * Shows the signed-in user's orders in one order state as a paged, pull-to-refresh list, and lets
 * the user open an order or delete it after a confirm dialog. onCreateView reads the fragment
 * arguments into state and history, then builds the list and adapter, then requests page 1.
 * Refresh requests page 1 again and load-more requests the next page. Each response replaces (page
 * "1") or extends mPublishHistoryList, the one list the adapter reads. The history argument picks
 * both the request type and which delete request a long-press sends. getArguments() must be
 * non-null when onCreateView runs.
 */
package com.tallanor.helpeach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseActivity;
import com.tallanor.helpeach.activity.OrderDetailsActivity;
import com.tallanor.helpeach.activity.UserCenterActivity;
import com.tallanor.helpeach.activity.UserCenterOtherActivity;
import com.tallanor.helpeach.dialog.CustomDialog;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.model.PublishHistory;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.OrderDeleteReq;
import com.tallanor.helpeach.network.req.PublishHistoryReq;
import com.tallanor.helpeach.network.req.ResponseDeleteReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.PublishHistoryResp;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.tallanor.helpeach.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublishHistoryFagment extends Fragment implements
		View.OnClickListener, XListView.IXListViewListener {

	private RelativeLayout mPublishRelativeLayout;
	private XListView lsPublishHistory;
	private PublishHistoryAdapter mPublishHistoryAdapter;
	/**
	 * Shared by reference with the adapter; fetches clear or append to it, deletes remove from it,
	 * and each change is followed by notifyDataSetChanged.
	 */
	private List<PublishHistory> mPublishHistoryList = new ArrayList<PublishHistory>();
	private String state;
	/**
	 * Holds the value 1 to select TYPE_PUBLISH and orderDelete; any other value, including 0 when
	 * the "history" key is absent, selects TYPE_RESPONSE and orderResponseDelete.
	 */
	private int history;
	private String TYPE_RESPONSE = "2";
	private String TYPE_PUBLISH = "1";
	/**
	 * Page last asked for by refresh or load-more; it is compared with the server's total_pages to
	 * decide whether load-more stays enabled.
	 */
	private int mPage = 1;
	/**
	 * Read once in getData; refresh and load-more send nothing while it is empty, and both delete
	 * requests reuse it.
	 */
	private String access_toekn;

	// Maps the tab index to the order state sent to the server
	public void setState() {
		// Bundle.getInt returns 0 for a missing key, so a missing "no" selects the create state; a
		// negative value or anything above 2 selects cancel.
		int pos = this.getArguments().getInt("no");
		if (pos == 0) {
			state = RequestConstants.ORDER_STATUS_CREATE;
		} else if (pos == 1) {
			state = RequestConstants.ORDER_STATUS_RESPONSE;
		} else if (pos == 2) {
			state = RequestConstants.ORDER_STATUS_FINISH;
		} else {
			state = RequestConstants.ORDER_STATUS_CANCEL;
		}
		history = this.getArguments().getInt("history");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_publish_history,
				container, false);
		// setState must run before getData, because the request uses state and history; initView
		// must also run first, because the response callback touches lsPublishHistory and the
		// adapter.
		setState();
		initView(view);
		getData();
		return view;
	}

	private void getData() {
		access_toekn = BaseApplication.getAccessToken(getActivity());
		// With no token no request is made, and the list stays empty.
		if (!TextUtils.isEmpty(access_toekn)) {
			if (history == 1) {
				getPublishHistory(access_toekn, "1", state, TYPE_PUBLISH,
						true);
			} else {
				getPublishHistory(access_toekn, "1", state, TYPE_RESPONSE,
						true);
			}
		}
	}

	/**
	 * The page is passed as a string and compared to "1" in the callback. The initial load passes
	 * showDialog as true, while refresh and load-more pass false.
	 */
	private void getPublishHistory(String access_token, final String page,
			String state, String type, Boolean showDialog) {
		BaseReq req = new PublishHistoryReq(access_token, page, state, type);
		CommonRequest request = new CommonRequest(getActivity(), req,
				new CommonListener<JSONObject>(getActivity(), showDialog) {
					@Override
					public void onSuccess(JSONObject response) {
						PublishHistoryResp resp = new Gson().fromJson(
								response.toString(), PublishHistoryResp.class);
						// Both pull indicators are stopped on every response, and again in
						// onError, so neither keeps spinning after a reply or a failure.
						lsPublishHistory.stopLoadMore();
						lsPublishHistory.stopRefresh();
						if (resp.isSuccess()) {
							// Page "1" clears the list so a refresh replaces the rows; any other
							// page appends to them.
							if (page.equals("1")) {
								mPublishHistoryList.clear();
							}
							PublishHistoryResp pResp = new Gson().fromJson(
									response.toString(), PublishHistoryResp.class);
							List<PublishHistory> orderLists = pResp.getData()
									.getOrder_lists();
							// The empty view follows the size of this page alone, not of the whole
							// list.
							if (orderLists.size() == 0) {
								mPublishRelativeLayout.setVisibility(View.VISIBLE);
							} else {
								mPublishRelativeLayout.setVisibility(View.GONE);
							}
							// Example: when total_pages is "3", mPage 1 or 2 leaves load-more
							// enabled, and mPage 3 gives 3 < 3, which is false, so it is disabled.
							// Integer.valueOf throws NumberFormatException on a non-numeric total.
							if (mPage < Integer.valueOf(resp.getData().getTotal_pages())) {
								lsPublishHistory.setPullLoadEnable(true);
							} else {
								lsPublishHistory.setPullLoadEnable(false);
							}
							mPublishHistoryList.addAll(orderLists);
							mPublishHistoryAdapter.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						lsPublishHistory.stopLoadMore();
						lsPublishHistory.stopRefresh();
					}
				});
		NetworkClient.getInstance(getActivity()).getRequestQueue()
				.add(request);
	}

	@Override
	public void onClick(View v) {
	}

	private void initView(View view) {
		mPublishHistoryAdapter = new PublishHistoryAdapter(
				((BaseActivity) getActivity()), mPublishHistoryList);
		lsPublishHistory = (XListView) view.findViewById(R.id.lsPublishHistory);
		mPublishRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.noHistory);
		lsPublishHistory.setXListViewListener(this);
		lsPublishHistory.setPullRefreshEnable(true);
		// Load-more starts disabled; only a response reporting more pages turns it on.
		lsPublishHistory.setPullLoadEnable(false);
		lsPublishHistory.setAdapter(mPublishHistoryAdapter);
		lsPublishHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition goes through the list view, so header rows are handled there;
				// the null check stops a row with no item from opening the details screen.
				PublishHistory history = (PublishHistory) parent
						.getItemAtPosition(position);
				if (history != null) {
					Intent intent = new Intent(getActivity(),
							OrderDetailsActivity.class);
					intent.putExtra("order_id", history.getOrder_id());
					startActivity(intent);
				}
			}
		});
		lsPublishHistory
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int pos, long id) {
						PublishHistory history = (PublishHistory) parent
								.getItemAtPosition(pos);
						if (history != null) {
							// The raw list-view position is passed on, header rows included; the
							// delete callbacks subtract the header count.
							initDialog(history.getOrder_id(), pos);
						}
						// Returning true consumes the long press, so the row's click listener does
						// not also fire.
						return true;
					}
				});
	}

	private void orderDelete(String order_id, final int position) {
		BaseReq req = new OrderDeleteReq(access_toekn, order_id);
		CommonRequest request = new CommonRequest(getActivity(), req,
				new CommonListener<JSONObject>(getActivity(), true) {
					@Override
					public void onSuccess(JSONObject response) {
						BaseResp resp = new Gson().fromJson(response.toString(),
								BaseResp.class);
						if (resp.isSuccess()) {
							// Example: with one header view, a long-press at position 3 removes
							// index 2 of the list.
							mPublishHistoryList.remove(position
									- lsPublishHistory.getHeaderViewsCount());
							if (mPublishHistoryList.size() == 0) {
								mPublishRelativeLayout.setVisibility(View.VISIBLE);
							} else {
								mPublishRelativeLayout.setVisibility(View.GONE);
							}
							mPublishHistoryAdapter.notifyDataSetChanged();
							ToastUtils.showToast(getActivity(), "订单删除成功");
						} else {
							ToastUtils
									.showToast(getActivity(), resp.getMessage());
						}
					}

				});
		NetworkClient.getInstance(getActivity()).getRequestQueue()
				.add(request);
	}

	private void orderResponseDelete(String order_id, final int position) {
		BaseReq req = new ResponseDeleteReq(access_toekn, order_id);
		CommonRequest request = new CommonRequest(getActivity(), req,
				new CommonListener<JSONObject>(getActivity(), true) {
					@Override
					public void onSuccess(JSONObject response) {
						BaseResp resp = new Gson().fromJson(response.toString(),
								BaseResp.class);
						if (resp.isSuccess()) {
							// Same index arithmetic as orderDelete; only the request class
							// differs.
							mPublishHistoryList.remove(position
									- lsPublishHistory.getHeaderViewsCount());
							if (mPublishHistoryList.size() == 0) {
								mPublishRelativeLayout.setVisibility(View.VISIBLE);
							} else {
								mPublishRelativeLayout.setVisibility(View.GONE);
							}
							mPublishHistoryAdapter.notifyDataSetChanged();
							ToastUtils.showToast(getActivity(), "订单删除成功");
						} else {
							ToastUtils
									.showToast(getActivity(), resp.getMessage());
						}
					}

				});
		NetworkClient.getInstance(getActivity()).getRequestQueue()
				.add(request);
	}

	/**
	 * The confirm button sends the delete request matching history and then dismisses the dialog;
	 * the cancel button only dismisses it.
	 */
	private void initDialog(final String order_id, final int position) {
		final CustomDialog dialog = new CustomDialog();
		dialog.init("确认删除删除该订单？", "确认", "取消", R.mipmap.ico_cancel_jobs,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (history == 1) {
							orderDelete(order_id, position);
						} else {
							orderResponseDelete(order_id, position);
						}
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show(getFragmentManager(), "delete");
	}

	/**
	 * Reads the fragment's list directly, so it sees every change once notifyDataSetChanged is
	 * called.
	 */
	private class PublishHistoryAdapter extends BaseAdapter {

		private BaseActivity mContext;
		private List<PublishHistory> mList;

		public PublishHistoryAdapter(BaseActivity context,
				List<PublishHistory> list) {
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
			// Every row reports id 0, so the click listeners look items up through
			// getItemAtPosition instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			final PublishHistory mPublishHistory = mList.get(position);
			// A new row is inflated only when none is offered for reuse; a reused row gets its
			// cached views back from the tag.
			if (convertView == null) {
				// Passing null as the parent skips parent-based layout params for the row root.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_transact, null);

				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.ivHead = (CircleImageView) convertView
						.findViewById(R.id.ivHead);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				holder.tvText = (TextView) convertView
						.findViewById(R.id.tvText);
				holder.tvComment = (TextView) convertView
						.findViewById(R.id.tvComment);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingBar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The time is formatted only when it is a non-empty run of digits, so
			// DateUtils.formatTime never receives other text; a recycled row shows no time then.
			if ((!TextUtils.isEmpty(mPublishHistory.getTime())) && (TextUtils.isDigitsOnly(mPublishHistory.getTime())))
				holder.tvTime.setText(DateUtils.formatTime(mPublishHistory
						.getTime()));
			else
				holder.tvTime.setText("");
			// Each text field is rewritten on every bind, so a recycled row never keeps another
			// order's text.
			holder.tvName.setText(mPublishHistory.getNickname());
			holder.tvComment.setText("评论:" + mPublishHistory.getComment_count());
			holder.tvText.setText(mPublishHistory.getContent());
			// Without a head image URL the default head is set, so a recycled row does not keep
			// the previous user's image.
			if(!TextUtils.isEmpty(mPublishHistory.getHeadimgurl())){
				ImageLoader.getInstance().displayImage(
						
						mPublishHistory.getHeadimgurl(),
						holder.ivHead, 
						DisplayOpitionFactory.sHeaderDisplayOption);}else{
							holder.ivHead.setImageResource(R.mipmap.ic_head);
						}
			// A fresh listener is set on each bind so the head opens the user of the row's current
			// item. Example: if the item's user_id equals the stored user id, the own user-center
			// screen opens; otherwise the other-user screen opens with "user_id".
			holder.ivHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!BaseApplication.getUserId(mContext).equals(
							mPublishHistory.getUser_id())) {
						Intent intent = new Intent(mContext,
								UserCenterOtherActivity.class);
						intent.putExtra("user_id", mPublishHistory.getUser_id());
						startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, UserCenterActivity.class);
						startActivity(intent);
					}
				}
			});
			// The score is parsed only when non-empty, because Float.parseFloat throws on an empty
			// string; an empty score shows no stars, not those of the row recycled here.
			if (!TextUtils.isEmpty(mPublishHistory.getScore()))
				holder.ratingBar.setRating(Float.parseFloat(mList.get(position)
						.getScore()));
			else
				holder.ratingBar.setRating(0);
			return convertView;
		}

		/**
		 * Caches the row's views in the row's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder {
			TextView tvName;
			CircleImageView ivHead;
			TextView tvTime;
			TextView tvText;
			TextView tvComment;
			RatingBar ratingBar;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting mPage keeps the later total_pages comparison in step with page 1.
		mPage = 1;
		if (!TextUtils.isEmpty(access_toekn)) {
			if (history == 1) {
				getPublishHistory(access_toekn, String.valueOf(mPage),
						state, TYPE_PUBLISH, false);
			} else {
				getPublishHistory(access_toekn, String.valueOf(mPage),
						state, TYPE_RESPONSE, false);
			}
		}
		System.out.println("position..."+state);
	}

	@Override
	public void onLoadMore() {
		// mPage is incremented before the request is sent, so the callback compares the new page
		// number with total_pages.
		if (!TextUtils.isEmpty(access_toekn)) {
			if (history == 1) {
				mPage++;
				getPublishHistory(access_toekn, String.valueOf(mPage),
						state, TYPE_PUBLISH, false);
			} else {
				mPage++;
				getPublishHistory(access_toekn, String.valueOf(mPage),
						state, TYPE_RESPONSE, false);
			}
		}
	}
}
