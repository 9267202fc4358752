/*
 * Shows one order's details, its followers and its comment thread, and offers the current user the
 * actions that their role and the order's state allow. onCreate reads the order id and calls
 * getOrderDetails. A successful response goes to setViewByInfo, which fills the list header
 * through setEntryButton and addFollowerView, and then getComments loads the comments into the
 * list shared with the adapter. Commenting, answering a cancel or finish request, paying, grabbing
 * the order and evaluating each queue a request on NetworkClient, and on success they reload
 * details or comments or replace the screen. mOrderDetails holds the last loaded order for the
 * click listeners, and etComment's tag holds the current reply target; OrderReceiver, registered
 * in onCreate and unregistered in onDestroy, reloads the details when a pushed order message names
 * this order.
 */
package com.tallanor.helpeach.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.adapter.CommentAdapter;
import com.tallanor.helpeach.adapter.CommentAdapter.OnCommentListener;
import com.tallanor.helpeach.dialog.PayDialog;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.fragment.NetworkErrorFragment;
import com.tallanor.helpeach.fragment.NetworkErrorFragment.OnRefreshListener;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.model.Comment;
import com.tallanor.helpeach.model.Comment.Reply;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetOrderCommentsReq;
import com.tallanor.helpeach.network.req.GetOrderDetailsReq;
import com.tallanor.helpeach.network.req.GrapReq;
import com.tallanor.helpeach.network.req.OrderCommentReq;
import com.tallanor.helpeach.network.req.OrderReplyReq;
import com.tallanor.helpeach.network.req.PayReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetOrderCommentsResp;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp.Follower;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp.OrderDetails;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp.Responder;
import com.tallanor.helpeach.network.resp.GrapResp;
import com.tallanor.helpeach.network.resp.PayResp;
import com.tallanor.helpeach.ott.OTTConstants;
import com.tallanor.helpeach.ott.OrderMessageBean;
import com.tallanor.helpeach.ott.ParseUtil;
import com.tallanor.helpeach.ott.PushMessage;
import com.tallanor.helpeach.ott.PushMessageBean;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.tallanor.helpeach.xlistview.XListView;
import com.tallanor.helpeach.xlistview.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most listeners and callbacks below are inner classes that read mOrderId and mOrderDetails at the
 * moment they run, so after a reload they act on the newest loaded order.
 */
public class OrderDetailsActivity extends BaseTitleActivity implements Serializable {
	public static final String EXTRA_ORDER_ID = "order_id";
	public static final String EXTRA_ORDER_TYPE = "order_type";
	/**
	 * The order type only changes what Back does: ORDER_TYPE_FROM_MAP returns to IndexActivity,
	 * and any other value keeps the default behaviour.
	 */
	public static final int ORDER_TYPE_NORMAL = 1;
	public static final int ORDER_TYPE_FROM_MAP = 2;
	/**
	 * Set by setViewByInfo on each successful load and null before the first one. While it is
	 * null, agreeOnclickListener reloads instead of acting. evaluateListener is only attached by
	 * setEntryButton, which runs after this field has been set.
	 */
	private GetOrderDetailsResp.OrderDetails mOrderDetails;
	private EditText etComment;
	private Button btnComment;
	private XListView lvComments;
	private ImageView ivArrow;
	private CommentAdapter mCommentAdapter;
	/**
	 * getComments clears and refills this list in place and then notifies mCommentAdapter, which
	 * was given this same list when it was built.
	 */
	private List<Comment> mComments;

	private HeaderHolder mHeaderHolder;
	private String mOrderId;
	private int mOrderType = ORDER_TYPE_NORMAL;
	private OrderReceiver mOrderReceiver;
	/**
	 * Both start hidden. After a details request finishes, the content is shown on any response,
	 * even one the server marks as failed, and the error layout is shown on a network error. The
	 * error fragment's retry hides both again while it reloads.
	 */
	private ViewGroup layoutContent;
	private ViewGroup layoutContentError;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		initView();
		addAdView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRA_ORDER_ID))
			mOrderId = bundle.getString(EXTRA_ORDER_ID);
		else {
			ToastUtils.showToast(getApplicationContext(), "缺少订单号");
			finish();
		}
		if (bundle != null && bundle.containsKey(EXTRA_ORDER_TYPE))
			mOrderType = bundle.getInt(EXTRA_ORDER_TYPE);
		else
			mOrderType = ORDER_TYPE_NORMAL;
		// First load of the order. Later loads come from pull-to-refresh, the error fragment's
		// retry, OrderReceiver, a successful reply and returning from an evaluation screen.
		getOrderDetails(mOrderId);
		registerOrderReceiver();
	}

	/**
	 * Listens for the "ott_process" action. Passing OTTConstants.BROADCAST_PERMISSION means only
	 * senders that hold that permission can reach this receiver.
	 */
	public void registerOrderReceiver() {
		mOrderReceiver = new OrderReceiver();
		IntentFilter filter = new IntentFilter("ott_process");
		registerReceiver(mOrderReceiver, filter, OTTConstants.BROADCAST_PERMISSION, null);
	}

	/**
	 * Skips unregistering when registerOrderReceiver never ran, so a null receiver is never handed
	 * to unregisterReceiver.
	 */
	public void unregisterOrderReceiver() {
		if (mOrderReceiver != null)
			unregisterReceiver(mOrderReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterOrderReceiver();
	}

	/**
	 * The content layouts and the header start hidden and are revealed by the first details
	 * response. Pull-to-refresh reloads the details, which in turn reloads the comments. Load-more
	 * is turned off, which is why onLoadMore is empty.
	 */
	private void initView() {
		initTitleBar("详情", "", R.drawable.btn_back_selector, "投诉", NO_RES_ID);
		layoutContent=(ViewGroup)findViewById(R.id.layout_content);
		layoutContentError=(ViewGroup)findViewById(R.id.layout_content_error);
		layoutContent.setVisibility(View.GONE);
		layoutContentError.setVisibility(View.GONE);
		addNetWorkErrorView();
		ivArrow = (ImageView) findViewById(R.id.iv_arrow);
		ivArrow.setVisibility(View.GONE);
		lvComments = (XListView) findViewById(R.id.listView);
		lvComments.setPullRefreshEnable(true);
		lvComments.setPullLoadEnable(false);
		lvComments.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getOrderDetails(mOrderId);
			}

			@Override
			public void onLoadMore() {
			}
		});
		// inflate returns the header root with its HeaderHolder stored as the view's tag, which is
		// read back here.
		View header = HeaderHolder.inflate(this);
		mHeaderHolder = (HeaderHolder) header.getTag();
		mHeaderHolder.parent.setVisibility(View.GONE);
		lvComments.addHeaderView(header);
		mComments = new ArrayList<Comment>();
		// Decides whom the next comment answers and stores that as a CommentInfo in etComment's
		// tag for the send button. A non-null reply sets both the comment id and that reply's user
		// id; tapping a reply by nickname X gives the hint "回复 X". A non-empty comment id alone
		// targets that comment. Otherwise the info stays empty and the post is top-level.
		// etComment is assigned further down, but this callback only runs on taps after initView
		// has returned.
		mCommentAdapter = new CommentAdapter(this, mComments,
				new OnCommentListener() {

					@Override
					public void onComment(String comment_id, Reply reply) {
						CommentInfo info = new CommentInfo();
						if (reply != null) {
							info.setComment_id(comment_id);
							info.setReply_user_id(reply.getUser_id());
							etComment.setHint("回复 " + reply.getNickname());
						} else {
							if (!TextUtils.isEmpty(comment_id)) {
								info.setComment_id(comment_id);
								etComment.setHint("回复评论");
							} else {
								etComment.setHint("发表评论");
							}
						}
						etComment.setTag(info);
						CommonUtils.showInputWindow(getApplicationContext(),
								etComment);
					}
				});
		lvComments.setAdapter(mCommentAdapter);
		// A finger-driven scroll drops any half-typed reply through resetEtComment. The arrow
		// shows while the last row is off screen: with firstVisibleItem 0, visibleItemCount 5 and
		// totalItemCount 12, 0 + 5 != 12, so it is visible; once scrolled to 7 + 5 == 12 it hides.
		lvComments.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					resetEtComment(view);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					ivArrow.setVisibility(View.GONE);
				} else {
					ivArrow.setVisibility(View.VISIBLE);
				}
			}
		});
		etComment = (EditText) findViewById(R.id.etComment);
		// Losing focus forgets the reply target. The next send is then a top-level comment unless
		// a comment or reply is tapped again.
		etComment.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					etComment.setTag(null);
			}
		});
		btnComment = (Button) findViewById(R.id.btnComment);
		// With a target in the tag, the text is sent with that target's comment id and reply user
		// id. Without one, both are passed as null, and addComment hands them unchanged to
		// OrderCommentReq.
		btnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etComment.getTag() != null) {
					CommentInfo info = (CommentInfo) etComment.getTag();
					addComment(getTextNoSpace(etComment),
							info.getComment_id(), info.getReply_user_id());
				} else {
					addComment(getTextNoSpace(etComment),
							null, null);
				}
			}
		});
	}

	/**
	 * Returns the input to its idle state: default hint, empty text and no reply target. Focus is
	 * handed to the given view so the edit text gives it up, and the soft keyboard is hidden. It
	 * is called with the scrolled list on a touch scroll and with lvComments after a successful
	 * post.
	 */
	private void resetEtComment(View focus) {
		etComment.setHint("输入评论");
		etComment.setText("");
		etComment.setTag(null);
		etComment.clearFocus();
		focus.requestFocus();
		CommonUtils.hideInputWindow(getApplicationContext(), etComment);
	}

	/**
	 * The checks run in order, first empty text and then the sensitive-word filter, and each
	 * failure shows a toast and sends nothing. After a successful post the input is reset and only
	 * the comments are reloaded; the header stays as it is.
	 */
	private void addComment(String content, String comment_id,
			String reply_user_id) {
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(getApplicationContext(),
					getString(R.string.input_error_comment_null));
			return;
		}
		if (SensitivewordFilter.getInstance(getApplicationContext())
				.isContaintSensitiveWord(content)) {
			ToastUtils.showToast(getApplicationContext(),
					getString(R.string.input_error_sensitive));
			return;
		}
		BaseReq req = new OrderCommentReq(
				BaseApplication.getAccessToken(OrderDetailsActivity.this),
				mOrderId, content, comment_id, reply_user_id);
		CommonRequest request = new CommonRequest(OrderDetailsActivity.this,
				req, new CommonListener<JSONObject>(OrderDetailsActivity.this,
						true) {

					@Override
					public void onSuccess(JSONObject response) {
						BaseResp resp = new Gson().fromJson(
								response.toString(), BaseResp.class);
						if (resp.isSuccess()) {
							ToastUtils.showToast(getApplicationContext(),
									"发表成功");
							resetEtComment(lvComments);
							getComments();
						} else {
							ToastUtils.showToast(OrderDetailsActivity.this,
									resp.getMessage());
						}
					}
				});
		NetworkClient.getInstance(OrderDetailsActivity.this).getRequestQueue()
				.add(request);
	}

	/**
	 * On success, replaces the whole comment list with the server's comment_lists. A server-side
	 * failure shows its message and leaves the current list untouched. Runs after each successful
	 * details load, after posting a comment and after returning from an evaluation screen.
	 */
	private void getComments() {
		BaseReq req = new GetOrderCommentsReq(
				BaseApplication.getAccessToken(OrderDetailsActivity.this),
				mOrderId);
		CommonRequest request = new CommonRequest(OrderDetailsActivity.this,
				req, new CommonListener<JSONObject>(OrderDetailsActivity.this, false) {

					@Override
					public void onSuccess(JSONObject response) {
						GetOrderCommentsResp resp = new Gson().fromJson(
								response.toString(),
								GetOrderCommentsResp.class);
						if (resp.isSuccess()) {
							mComments.clear();
							mComments.addAll(resp.getData().getComment_lists());
							mCommentAdapter.notifyDataSetChanged();
						} else {
							ToastUtils.showToast(OrderDetailsActivity.this,
									resp.getMessage());
						}
					}
				});
		NetworkClient.getInstance(OrderDetailsActivity.this).getRequestQueue()
				.add(request);
	}

	/**
	 * Both callbacks stop the pull-to-refresh and load-more indicators, so a refresh ends
	 * whichever way the request goes. A successful response fills the header through setViewByInfo
	 * and then chains getComments. A response the server marks as failed only shows its message
	 * and leaves the header and comments as they were.
	 */
	private void getOrderDetails(final String order_id) {
		BaseReq req = new GetOrderDetailsReq(
				BaseApplication.getAccessToken(getApplicationContext()),
				order_id);
		CommonRequest request = new CommonRequest(OrderDetailsActivity.this,
				req, new CommonListener<JSONObject>(OrderDetailsActivity.this) {

					@Override
					public void onSuccess(JSONObject response) {
						lvComments.stopLoadMore();
						lvComments.stopRefresh();
						layoutContent.setVisibility(View.VISIBLE);
						layoutContentError.setVisibility(View.GONE);
						GetOrderDetailsResp resp = new Gson().fromJson(
								response.toString(),
								GetOrderDetailsResp.class);
						if (resp.isSuccess()) {
							setViewByInfo(resp, mHeaderHolder);
							getComments();
						} else {
							ToastUtils.showToast(getApplicationContext(),
									resp.getMessage());
						}
					}

					@Override
					public void onError(NetroidError error) {
						lvComments.stopLoadMore();
						lvComments.stopRefresh();
						layoutContent.setVisibility(View.GONE);
						layoutContentError.setVisibility(View.VISIBLE);
					}
				});
		NetworkClient.getInstance(OrderDetailsActivity.this).getRequestQueue()
				.add(request);
	}

	/**
	 * Sends the user's answer to a pending cancel or finish request. On success it reloads the
	 * details so the header shows the new state and buttons. OrderReplyReq takes the order id
	 * before the access token.
	 */
	private void replyOrder(final String order_id, final String result) {
		BaseReq req = new OrderReplyReq(order_id,
				BaseApplication.getAccessToken(getApplicationContext()), result);
		CommonRequest request = new CommonRequest(OrderDetailsActivity.this,
				req, new CommonListener<JSONObject>(OrderDetailsActivity.this) {

					@Override
					public void onSuccess(JSONObject response) {
						BaseResp resp = new Gson().fromJson(
								response.toString(), BaseResp.class);
						if (resp.isSuccess()) {
							getOrderDetails(order_id);
						} else {
							ToastUtils.showToast(getApplication(),
									resp.getMessage());
						}
					}
				});
		NetworkClient.getInstance(OrderDetailsActivity.this).getRequestQueue()
				.add(request);
	}

	/**
	 * The amount is appended as a double, so a fee of 30 shows as "付款金额30.0元". The cash button
	 * closes the dialog and calls payByCash. The online button opens PayActivity with the order id
	 * and leaves the dialog open.
	 */
	private void showPayDialog(double fee) {
		final PayDialog dialog = new PayDialog();
		dialog.init("付款金额" + fee + "元", "已现金支付", "线上支付",
				R.mipmap.ico_pay, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						payByCash(mOrderId);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(OrderDetailsActivity.this,
								PayActivity.class);
						intent.putExtra("order_id", mOrderId);
						startActivity(intent);
					}
				});
		dialog.show(getSupportFragmentManager(), "pay_dialog");
	}

	/**
	 * Pays the order in cash. A failed payment shows the server's message and keeps this screen.
	 */
	private void payByCash(final String order_id) {
		BaseReq req = new PayReq(BaseApplication.getAccessToken(getApplicationContext()), order_id, RequestConstants.PAY_TYPE_CASH);
		CommonRequest request = new CommonRequest(OrderDetailsActivity.this,
				req, new CommonListener<JSONObject>(OrderDetailsActivity.this, true) {
			@Override
			public void onSuccess(JSONObject response) {
				PayResp resp = new Gson().fromJson(
						response.toString(), PayResp.class);
				if (resp.isSuccess()) {
					ToastUtils.showToast(OrderDetailsActivity.this, "支付成功");
					// A fresh instance of this screen, with the same order id and type, takes the
					// place of this one.
					Intent intent = new Intent(OrderDetailsActivity.this, OrderDetailsActivity.class);
					intent.putExtra(OrderDetailsActivity.EXTRA_ORDER_ID,
							order_id);
					// Passing mOrderType on keeps the map-specific Back behaviour in the new
					// instance.
					intent.putExtra(OrderDetailsActivity.EXTRA_ORDER_TYPE, mOrderType);
					startActivity(intent);
					finish();
				} else {
					ToastUtils.showToast(OrderDetailsActivity.this, resp.getMessage());
				}
			}

			@Override
			public void onError(NetroidError error) {
				super.onError(error);
			}
		});
		NetworkClient.getInstance(OrderDetailsActivity.this).getRequestQueue()
				.add(request);
	}


	/**
	 * Every call first resets the header to a neutral state: header shown, entry button and
	 * respond buttons hidden. This keeps buttons from an earlier order state from surviving a
	 * reload. It then fills the fixed fields and lets setEntryButton set the entry button. Next it
	 * picks the state label and respond buttons from the state and the user's role, and finally it
	 * rebuilds the followers list.
	 */
	private void setViewByInfo(GetOrderDetailsResp info,
			final HeaderHolder headerHolder) {
		String user_id = BaseApplication.getUserId(getApplicationContext());
		final OrderDetails data = info.getData();
		mOrderDetails = data;
		headerHolder.parent.setVisibility(View.VISIBLE);
		headerHolder.btnEnter.setVisibility(View.GONE);
		headerHolder.layoutRespond.setVisibility(View.GONE);
		// The only caller passes mHeaderHolder, so mHeaderHolder and headerHolder are the same
		// holder here.
		ImageLoader.getInstance().displayImage(data.getRequest_headimgurl(),
				mHeaderHolder.civ_header, DisplayOpitionFactory.sHeaderDisplayOption);
		// Opens UserCenterActivity when the current user id equals getRequest_id(); otherwise it
		// opens UserCenterOtherActivity for that id.
		mHeaderHolder.civ_header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!BaseApplication.getUserId(
						OrderDetailsActivity.this).equals(
                        data.getRequest_id())) {
					Intent intent = new Intent(OrderDetailsActivity.this,
							UserCenterOtherActivity.class);
					intent.putExtra("user_id", data.getRequest_id());
					startActivity(intent);
				} else {
					Intent intent = new Intent(OrderDetailsActivity.this,
							UserCenterActivity.class);
					startActivity(intent);
				}
			}
		});
		headerHolder.tvSenderName.setText(data.getRequest_nickname());
		headerHolder.tvTime.setText(DateUtils.formatTime(data.getTime()));
		headerHolder.tvContent.setText(data.getContent());
		headerHolder.ivPhone.setTag(data.getRequest_phone());
		headerHolder.tvNumber.setText(data.getNumber() + "人");
		headerHolder.tvFee.setText(data.getFee() + "元/人");
		// Any pay type other than RequestConstants.PAY_TYPE_CASH is labelled as online payment.
		if (data.getPay_type().equals(RequestConstants.PAY_TYPE_CASH))
			headerHolder.tvPayType.setText("现金支付");
		else
			headerHolder.tvPayType.setText("线上支付");
		headerHolder.tvAddress.setText(data.getAddress_name() + " "
				+ data.getAddress_info());
		// Only a score made entirely of digits is applied. "4" sets a rating of 4.0, while "4.5"
		// fails isDigitsOnly because of the dot, so the bar keeps its previous rating.
		if (!TextUtils.isEmpty(data.getScore()) && TextUtils.isDigitsOnly(data.getScore()))
			headerHolder.rbSender.setRating(Float.parseFloat(data.getScore()));
		String state = data.getState();
		setEntryButton(headerHolder, data);
		headerHolder.ivPhone.setVisibility(View.GONE); // 隐藏电话按钮
		if (!data.isCreator(user_id) && data.isFollower(user_id)) {
		}
		// The four plain states only get a label; the two ask states also depend on who is
		// viewing. An unknown state leaves the label as it was.
		if (RequestConstants.ORDER_STATUS_CREATE.equals(state)) {
			headerHolder.tvState.setText("已发布");
		} else if (RequestConstants.ORDER_STATUS_CANCEL.equals(state)) {
			headerHolder.tvState.setText("已取消");
		} else if (RequestConstants.ORDER_STATUS_RESPONSE.equals(state)) {
			headerHolder.tvState.setText("已响应");
		} else if (RequestConstants.ORDER_STATUS_FINISH.equals(state)) {
			headerHolder.tvState.setText("已完成");
		} else if (RequestConstants.ORDER_STATUS_CANCEL_ASK.equals(state)) {
			// Viewers who are neither creator nor follower see the responded label. The return
			// also skips addFollowerView, so for them the follower list is not rebuilt on this
			// load.
			if (!data.isCreator(user_id) && !data.isFollower(user_id)) {
				headerHolder.tvState.setText("已响应");
				return;
			}
			// When isRequestor holds for the current user, the screen offers an appeal if
			// isOtherDisagree is true and otherwise shows a waiting label. Both appeal buttons
			// share shensuOnclckListener, which tells them apart by view id.
			if (data.isRequestor(BaseApplication.getUserId(getApplicationContext()))) {
				if (data.isOtherDisagree()) {
					headerHolder.tvState.setText("有人不同意取消任务，是否申诉");
					headerHolder.layoutRespond.setVisibility(View.VISIBLE);
					headerHolder.btnLeft.setText("算了");
					headerHolder.btnRight.setText("客服申诉");
					headerHolder.btnLeft.setOnClickListener(shensuOnclckListener);
					headerHolder.btnRight.setOnClickListener(shensuOnclckListener);
				} else {
					headerHolder.tvState.setText("等待其他人同意取消任务");
				}
			} else {
				// For other participants, getRespondState gives their recorded answer or null.
				// Null means they have not answered yet, so the two buttons are shown, both
				// handled by agreeOnclickListener.
				Responder responder = data
						.getRespondState(BaseApplication.getUserId(OrderDetailsActivity.this));
				if (responder != null) {
					if (responder.isResult())
						headerHolder.tvState.setText("已同意取消任务");
					else
						headerHolder.tvState.setText("不同意取消任务");
				} else {
					headerHolder.tvState.setText(data.getOriginator()
							.getNickename() + "发起了取消任务，是否同意");
					headerHolder.layoutRespond.setVisibility(View.VISIBLE);
					headerHolder.btnLeft.setOnClickListener(agreeOnclickListener);
					headerHolder.btnRight.setOnClickListener(agreeOnclickListener);
				}
			}
		} else if (RequestConstants.ORDER_STATUS_FINISH_ASK.equals(state)) {
			// Same role checks as the cancel branch above, applied to a request to finish the
			// order.
			if (!data.isCreator(user_id) && !data.isFollower(user_id)) {
				headerHolder.tvState.setText("已响应");
				return;
			}
			if (data.isRequestor(BaseApplication.getUserId(getApplicationContext()))) {
				if (data.isOtherDisagree()) { // 有人不同意完成
					headerHolder.tvState.setText("有人不同意完成任务，是否申诉");
					headerHolder.layoutRespond.setVisibility(View.VISIBLE);
					headerHolder.btnLeft.setText("算了");
					headerHolder.btnRight.setText("客服申诉");
					headerHolder.btnLeft.setOnClickListener(shensuOnclckListener);
					headerHolder.btnRight.setOnClickListener(shensuOnclckListener);
				} else {
					headerHolder.tvState.setText("等待其他人确认完成任务");
				}
			} else {
				Responder responder = data
						.getRespondState(BaseApplication.getUserId(OrderDetailsActivity.this));
				if (responder != null) { // 已回复
					if (responder.isResult())
						headerHolder.tvState.setText("已同意完成任务");
					else
						headerHolder.tvState.setText("不同意完成任务");
				} else {
					headerHolder.tvState.setText(data.getOriginator()
							.getNickename() + "发起了完成任务，是否同意");
					headerHolder.layoutRespond.setVisibility(View.VISIBLE);
					headerHolder.btnLeft.setOnClickListener(agreeOnclickListener);
					headerHolder.btnRight.setOnClickListener(agreeOnclickListener);
				}
			}
		}
		addFollowerView(headerHolder, data);
	}

	/**
	 * The left button only shows a toast and sends no request. The right one opens the complaint
	 * screen, as the title bar's right button does.
	 */
	private OnClickListener shensuOnclckListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnLeft) {
				ToastUtils.showToast(getApplicationContext(),
						"不申诉，该订单将在2小时后取消");
			} else if (v.getId() == R.id.btnRight) {
				// 跳转到客服申诉页面
				startComplainActivity();
			}
		}
	};

	/**
	 * With no loaded order, a tap only reloads. Left means agree: if the current user is the
	 * creator, the state is FINISH_ASK and the fee parses above zero, the pay dialog opens instead
	 * of a reply. For example, fee "20" opens it with 20.0, while an empty fee stays 0 and sends
	 * ORDER_REPLY_AGREE. Right always sends ORDER_REPLY_UNAGREE.
	 */
	private OnClickListener agreeOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mOrderDetails == null) {
				getOrderDetails(mOrderId);
			} else {
				String user_id = BaseApplication
						.getUserId(getApplicationContext());
				if (v.getId() == R.id.btnLeft) {
					String fee_str = mOrderDetails.getFee();
					double fee = 0;
					if (!TextUtils.isEmpty(fee_str))
						fee = Double.parseDouble(fee_str);
					if (mOrderDetails.isCreator(user_id) && fee > 0 && mOrderDetails.getState().equals(RequestConstants.ORDER_STATUS_FINISH_ASK)) {
						showPayDialog(fee);
					} else
						replyOrder(mOrderId, RequestConstants.ORDER_REPLY_AGREE);
				} else if (v.getId() == R.id.btnRight) {
					replyOrder(mOrderId, RequestConstants.ORDER_REPLY_UNAGREE);
				}
			}
		}
	};

	/**
	 * The danger tip is hidden by default and shown only to outsiders on a new order. In CREATE,
	 * the creator enters the waiting screen, a follower enters the guide screen and anyone else
	 * can grab the order. RESPONSE works the same way except that outsiders get no button. In
	 * FINISH, a creator or follower who has not yet evaluated gets an evaluation button. Other
	 * states keep the button hidden, as setViewByInfo left it.
	 */
	private void setEntryButton(HeaderHolder headerHolder, OrderDetails data) {
		String state = data.getState();
		String user_id = BaseApplication.getUserId(getApplicationContext());
		headerHolder.tvDangerousTip.setVisibility(View.GONE);
		if (RequestConstants.ORDER_STATUS_CREATE.equals(state)) {
			headerHolder.btnEnter.setVisibility(View.VISIBLE);
			if (data.isCreator(user_id)) {
				headerHolder.btnEnter.setText("进入任务");
				headerHolder.btnEnter.setOnClickListener(startReqTaskListener);
			} else {
				if (data.isFollower(user_id)) {
					headerHolder.btnEnter.setText("进入任务");
					headerHolder.btnEnter.setOnClickListener(startRespTaskListener);
				} else {
					headerHolder.btnEnter.setText("开始抢单");
					headerHolder.btnEnter.setOnClickListener(receiveOrderListener);
					headerHolder.tvDangerousTip.setVisibility(View.VISIBLE);
				}
			}
		} else if (RequestConstants.ORDER_STATUS_RESPONSE.equals(state)) {
			if (data.isCreator(user_id)) {
				headerHolder.btnEnter.setVisibility(View.VISIBLE);
				headerHolder.btnEnter.setText("进入任务");
				headerHolder.btnEnter.setOnClickListener(startReqTaskListener);
			} else {
				if (data.isFollower(user_id)) {
					headerHolder.btnEnter.setVisibility(View.VISIBLE);
					headerHolder.btnEnter.setText("进入任务");
					headerHolder.btnEnter.setOnClickListener(startRespTaskListener);
				} else {
					headerHolder.btnEnter.setVisibility(View.GONE);
				}
			}

		} else if (RequestConstants.ORDER_STATUS_FINISH.equals(state)) {
			if (data.isCreator(user_id)) { // 是发单者
				if (data.isEvaluationed()) {
					headerHolder.btnEnter.setVisibility(View.GONE);
				} else {
					headerHolder.btnEnter.setText("评价响应者");
					headerHolder.btnEnter.setVisibility(View.VISIBLE);
					headerHolder.btnEnter.setOnClickListener(evaluateListener);
				}
			} else {
				if (data.isFollower(user_id)) { // 是响应者
					if (data.isFollowEvaluationed(user_id)) {
						headerHolder.btnEnter.setVisibility(View.GONE);
					} else {
						headerHolder.btnEnter.setText("评价发布者");
						headerHolder.btnEnter.setVisibility(View.VISIBLE);
						headerHolder.btnEnter.setOnClickListener(evaluateListener);
					}
				} else {
					headerHolder.btnEnter.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Both task listeners pass the id under "orderId", while PayActivity and ComplainActivity
	 * receive it under "order_id".
	 */
	private OnClickListener startReqTaskListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderDetailsActivity.this,
					HelpWaitingActivity.class);
			intent.putExtra("orderId", mOrderId);
			startActivity(intent);
		}
	};

	/**
	 * Followers go to HelpGuideActivity, the same screen a successful grab opens in initDialog.
	 */
	private OnClickListener startRespTaskListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderDetailsActivity.this,
					HelpGuideActivity.class);
			intent.putExtra("orderId", mOrderId);
			startActivity(intent);
		}
	};

	/**
	 * Sends the user's current latitude and longitude with the order id. Whatever the outcome, the
	 * status and message go to initDialog, which decides between success and failure.
	 */
	private OnClickListener receiveOrderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BaseReq req = new GrapReq(BaseApplication.getAccessToken(OrderDetailsActivity.this),
					mOrderId, BaseApplication.getLatitude(OrderDetailsActivity.this),
					BaseApplication.getLogtitude(OrderDetailsActivity.this));
			CommonRequest request = new CommonRequest(OrderDetailsActivity.this,
					req, new CommonListener<JSONObject>(OrderDetailsActivity.this, true) {
				@Override
				public void onSuccess(JSONObject response) {
					GrapResp resp = new Gson().fromJson(response.toString(), GrapResp.class);
					initDialog(resp.getStatus(), resp.getMessage());
				}
			});
			NetworkClient.getInstance(OrderDetailsActivity.this).getRequestQueue().add(request);
		}
	};

	/**
	 * The creator evaluates responders in ResponseCommentActivity, which receives the followers
	 * list as a Serializable. A follower evaluates the publisher in PublishCommentActivity, and
	 * anyone else gets a toast. Both screens are started with RESULT_REQUEST_COMMENT so
	 * onActivityResult can reload afterwards.
	 */
	private OnClickListener evaluateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String user_id = BaseApplication
					.getUserId(getApplicationContext());
			if (mOrderDetails.isCreator(user_id)) {
				Intent intent = new Intent(getApplicationContext(),
						ResponseCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list",
						(Serializable) mOrderDetails.getFollowers());
				bundle.putString("orderId",
						mOrderId);
				intent.putExtras(bundle);
				startActivityForResult(intent, RESULT_REQUEST_COMMENT);
			} else if (mOrderDetails.isFollower(user_id)) {
				Intent intent = new Intent(getApplicationContext(),
						PublishCommentActivity.class);
				intent.putExtra("orderId", mOrderId);
				startActivityForResult(intent, RESULT_REQUEST_COMMENT);
			} else {
				ToastUtils.showToast(getApplicationContext(), "您不属于此订单，不能评价");
			}
		}
	};

	private static final int RESULT_REQUEST_COMMENT = 3;

	/**
	 * Reacts to any result for this request code, including a cancelled one. The entry button is
	 * hidden at once, and the details and comments are requested again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_REQUEST_COMMENT) {
			mHeaderHolder.btnEnter.setVisibility(View.GONE);
			getOrderDetails(mOrderId);
			getComments();
		}
	}

	/**
	 * View holder for the list header. inflate builds the layout without a parent, stores the
	 * holder as the root's tag and returns the root. parent is the layout_root child inside it,
	 * which initView hides and setViewByInfo shows.
	 */
	static class HeaderHolder {
		private View parent;
		private CircleImageView civ_header;
		private TextView tvSenderName;
		private TextView tvTime;
		private TextView tvContent;
		private TextView tvNumber;
		private TextView tvFee;
		private TextView tvPayType;
		private TextView tvAddress;
		private TextView tvState;
		private RatingBar rbSender;
		private Button btnEnter;
		private ImageView ivPhone;
		private LinearLayout layoutReceiver;
		private ViewGroup layoutRespond;
		private TextView tvDangerousTip;
		private Button btnLeft;
		private Button btnRight;

		public static View inflate(Context context) {
			View parent = LayoutInflater.from(context).inflate(
					R.layout.layout_order_details_header, null);
			HeaderHolder holder = new HeaderHolder();
			holder.parent = parent.findViewById(R.id.layout_root);
			holder.civ_header = (CircleImageView) parent
					.findViewById(R.id.civ_sender_header);
			holder.tvSenderName = (TextView) parent
					.findViewById(R.id.tvSenderName);
			holder.tvTime = (TextView) parent.findViewById(R.id.tvSenderTime);
			holder.tvContent = (TextView) parent.findViewById(R.id.tvContent);
			holder.tvNumber = (TextView) parent.findViewById(R.id.tvNumber);
			holder.tvFee = (TextView) parent.findViewById(R.id.tvFee);
			holder.tvAddress = (TextView) parent.findViewById(R.id.tvAddress);
			holder.rbSender = (RatingBar) parent.findViewById(R.id.rbSender);
			holder.btnEnter = (Button) parent.findViewById(R.id.btnEnter);
			holder.ivPhone = (ImageView) parent.findViewById(R.id.ivSendPhone);
			holder.layoutReceiver = (LinearLayout) parent
					.findViewById(R.id.layoutReceiver);
			holder.tvState = (TextView) parent.findViewById(R.id.tvState);
			holder.layoutRespond = (ViewGroup) parent
					.findViewById(R.id.layout_respond);
			holder.btnLeft = (Button) parent.findViewById(R.id.btnLeft);
			holder.btnRight = (Button) parent.findViewById(R.id.btnRight);
			holder.tvDangerousTip = (TextView) parent
					.findViewById(R.id.tvDangerousTip);
			holder.tvPayType = (TextView) parent.findViewById(R.id.tvPayType);
			parent.setTag(holder);
			return parent;
		}
	}

	/**
	 * Reply target kept in etComment's tag. Both fields are null for a top-level comment, only
	 * comment_id is set for a reply to a comment, and both are set for a reply to one user inside
	 * a comment.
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

	/**
	 * When the screen was opened from the map, Back brings IndexActivity forward instead of
	 * popping this screen. With CLEAR_TOP and SINGLE_TOP, an IndexActivity already in the task is
	 * reused through onNewIntent, and every activity above it, this one included, is finished.
	 */
	@Override
	public void onBackPressed() {
		if (ORDER_TYPE_FROM_MAP == mOrderType) {
			Intent intent = new Intent(this, IndexActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void titleRightButtonEvent() {
		super.titleRightButtonEvent();
		startComplainActivity();
	}

	private void startComplainActivity() {
		Intent intent = new Intent(this, ComplainActivity.class);
		intent.putExtra("order_id", mOrderId);
		startActivity(intent);
	}

	/**
	 * A status of 200 shows the success icon and text; any other status shows the server's message
	 * with the failure icon. The window size is set after show(), converting 260 by 189 dp to
	 * pixels with CommonUtils.dip2px. A background thread then waits two seconds and dismisses the
	 * dialog. Only on success does it also open HelpGuideActivity for this order and finish this
	 * screen.
	 */
	private void initDialog(final int status, String message) {
		View view = getLayoutInflater().inflate(R.layout.dialog_confirm_quit_no_btn,
				null);
		if (status == 200) {
			ImageView warning = (ImageView) view.findViewById(R.id.warning);
			warning.setImageResource(R.mipmap.ico_succeed);
			TextView confirm_txt = (TextView) view.findViewById(R.id.confirm_txt);
			confirm_txt.setText("成功抢单");
		} else {
			ImageView warning = (ImageView) view.findViewById(R.id.warning);
			warning.setImageResource(R.mipmap.ico_no_succeed);
			TextView confirm_txt = (TextView) view.findViewById(R.id.confirm_txt);
			confirm_txt.setText(message);
		}

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		WindowManager.LayoutParams params = alertDialog.getWindow()
				.getAttributes();// 获取Dialog布局参数对象
		int width = CommonUtils.dip2px(this, 260);
		int height = CommonUtils.dip2px(this, 189);
		params.width = width;
		params.height = height;
		alertDialog.getWindow().setAttributes(params);
		alertDialog.getWindow().setContentView(view);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				alertDialog.dismiss();
				if (status == 200) {
					Intent intent = new Intent(OrderDetailsActivity.this,
							HelpGuideActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", mOrderId);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		}.start();
	}

	/**
	 * Shared by initDialog and the thread it starts. Each grab result replaces it with a new
	 * dialog.
	 */
	private AlertDialog alertDialog;

	/**
	 * Rebuilds the follower rows from scratch, inflating one row per follower; a null or empty
	 * list leaves the container empty. Ratings show only when their score string is non-empty.
	 * getBe_evaluation_score drives the publish rating row, and getEvaluation_score drives the
	 * response rating row. Empty evaluation texts fall back to a fixed default label.
	 */
	private void addFollowerView(final HeaderHolder headerHolder,
			final OrderDetails info) {
		System.out.println("得到的信息" + info.toString());
		BaseApplication.getUserId(getApplicationContext());
		headerHolder.layoutReceiver.removeAllViews();
		List<Follower> list = info.getFollowers();
		if (list != null && list.size() > 0) {
			for (final Follower follower : list) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.layout_receiver_info, null);
				ImageView ivHeader = (ImageView) view.findViewById(R.id.civHeader);
				TextView tvName = (TextView) view.findViewById(R.id.tvName);
				TextView tvTime = (TextView) view.findViewById(R.id.tvTime);

				TextView tvComment = (TextView) view.findViewById(R.id.tvComment);
				TextView tvBeComment = (TextView) view.findViewById(R.id.tvBeComment);
				TextView tvResponseComment = (TextView) view
						.findViewById(R.id.tvResponseComment);
				TextView tvPublishComment = (TextView) view
						.findViewById(R.id.tvPublishComment);

				ImageView ivPhone = (ImageView) view.findViewById(R.id.ivPhone);
				RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

				RatingBar ratingPublishBar = (RatingBar) view
						.findViewById(R.id.ratingPublishBar);
				RatingBar ratingResponseBar = (RatingBar) view
						.findViewById(R.id.ratingResponseBar);

				RelativeLayout relResponseComment = (RelativeLayout) view
						.findViewById(R.id.relResponseComment);
				RelativeLayout relPublishComment = (RelativeLayout) view
						.findViewById(R.id.relPublishComment);

				tvName.setText(follower.getNickname());
				tvTime.setText(DateUtils.formatTime(follower.getTime()));
				ImageLoader.getInstance().displayImage(
						follower.getHeadimgurl(), ivHeader, DisplayOpitionFactory.sHeaderDisplayOption);
				// Same own-profile versus other-profile choice as the header avatar in
				// setViewByInfo, keyed on this follower's user id.
				ivHeader.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!BaseApplication.getUserId(OrderDetailsActivity.this)
								.equals(follower.getUser_id())) {
							Intent intent = new Intent(OrderDetailsActivity.this,
									UserCenterOtherActivity.class);
							intent.putExtra("user_id", follower.getUser_id());
							startActivity(intent);
						} else {
							Intent intent = new Intent(OrderDetailsActivity.this,
									UserCenterActivity.class);
							startActivity(intent);
						}
					}
				});
				ivPhone.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the rating bar's space in the row when the
				// follower has no score.
				if (!TextUtils.isEmpty(follower.getScore())) {
					ratingBar.setVisibility(View.VISIBLE);
					ratingBar.setRating(Float.parseFloat(follower.getScore()));
				} else {
					ratingBar.setVisibility(View.INVISIBLE);
				}
				System.out.println("发布者对响应者的评价"
						+ follower.getEvaluation_score());
				System.out.println("响应者对发布者的评价"
						+ follower.getBe_evaluation_score());
				if (!TextUtils.isEmpty(follower.getBe_evaluation_score())) {
					relPublishComment.setVisibility(View.VISIBLE);
					ratingPublishBar.setRating(Float.parseFloat(follower
							.getBe_evaluation_score()));
				} else {
					relPublishComment.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(follower.getEvaluation_score())) {
					relResponseComment.setVisibility(View.VISIBLE);
					ratingResponseBar.setRating(Float.parseFloat(follower
							.getEvaluation_score()));
				} else {
					relResponseComment.setVisibility(View.GONE);
				}
				// tvComment is only made visible when there is content. With empty content it
				// keeps the visibility from the layout but still receives the default label.
				if (!TextUtils.isEmpty(follower.getEvaluation_content())) {
					tvComment.setVisibility(View.VISIBLE);
					tvComment.setText("响应者的评价：" + follower.getEvaluation_content());
				} else {
					tvComment.setText("响应者的评价：好评");
				}
				if (!TextUtils.isEmpty(follower.getBe_evaluation_content())) {
					tvBeComment.setVisibility(View.VISIBLE);
					tvBeComment.setText("发布者的评价："
							+ follower.getBe_evaluation_content());
				} else {
					tvBeComment.setText("发布者的评价：好评");
				}
				headerHolder.layoutReceiver.addView(view);
			}
		}
	}

	/**
	 * Adds the ad fragment with ad id "trading_detail" through the platform fragment manager.
	 */
	private void addAdView() {
		AdFragment fragment = new AdFragment();
		Bundle bundle = new Bundle();
		bundle.putString("AD_ID", "trading_detail");
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction()
				.add(R.id.layout_ad_content, fragment).commit();
	}

	/**
	 * The retry hides both layouts while loading; the next details response shows one of them
	 * again.
	 */
	private void addNetWorkErrorView() {
		NetworkErrorFragment fragment = new NetworkErrorFragment();
		fragment.setOnRefreshListener(new OnRefreshListener() {
			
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
	 * Parses every pushed message but keeps only the last order message in the batch, then reloads
	 * only if that message names this order. For example, a batch with messages for order A and
	 * then order B, received while showing A, does not reload. A single parse failure logs and
	 * drops the whole batch.
	 */
	class OrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ott_process")) {
				ArrayList<PushMessage> dataList = intent
						.getParcelableArrayListExtra("ott_process");
				OrderMessageBean bean = null;
				for (PushMessage data : dataList) {
					try {
						PushMessageBean messageBean = ParseUtil
								.parseBean(data);
						// Messages that are not order messages are skipped without clearing an
						// earlier match.
						if (messageBean.isOrderMessage()) {
							bean = (OrderMessageBean) messageBean;
						}
					} catch (JSONException e) {
						Log.e(HelpWaitingActivity.class.getName(),
								e.getMessage());
						return;
					}
				}
				if (bean != null && bean.getOrderId().equals(mOrderId)) {
					getOrderDetails(mOrderId);
				}
			}
		}
	}
}
