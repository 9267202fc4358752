package com.tallanor.helpeach.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.ApplyReq;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetOrderDetailsReq;
import com.tallanor.helpeach.network.resp.ApplyResp;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp;
import com.tallanor.helpeach.ott.OTTConstants;
import com.tallanor.helpeach.ott.OrderMessageBean;
import com.tallanor.helpeach.ott.ParseUtil;
import com.tallanor.helpeach.ott.PushMessage;
import com.tallanor.helpeach.ott.PushMessageBean;
import com.tallanor.helpeach.service.LocationService;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the requester's side of an accepted help order. It handles cancel and completion, dialing,
 * chat, and order push events that close this screen.
 */
public class HelpSenderActivity extends BaseTitleActivity {

	private AlertDialog alertDialog = null;
	private ConfirmDialog confirmDialog;
	private String orderId;
	private String selfChannelKey;
	private String helperNickName;
	private String helperHeaderUrl;
	private String helperChannelKey;
	private String selfNickName;
	private String selfHeaderUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_sender);
		// Every request and the chat screen use this orderId, so it must come with the launching
		// intent.
		orderId = getIntent().getStringExtra("orderId");
		selfChannelKey = PreferencesHelper.getChannelKey(this);
		initTitleBar("发布方", null, R.drawable.btn_back_selector, null, NO_RES_ID);
		addAdView();
		serDataByNet();
		proceClick();
		registerBroadcastReceiver();
	}

	private void registerBroadcastReceiver() {
		if (chatReceiver == null) {
			chatReceiver = new ChatReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("ott_process");
			// Registered once with the push permission, so only holders of
			// OTTConstants.BROADCAST_PERMISSION can deliver "ott_process". It is removed in
			// onDestroy.
			registerReceiver(chatReceiver, intentFilter, OTTConstants.BROADCAST_PERMISSION, null);
		}
	}

	private void addAdView() {
		AdFragment fragment = new AdFragment();

		Bundle bundle = new Bundle();
		bundle.putString("AD_ID", "publish_type");
		fragment.setArguments(bundle);

		getFragmentManager().beginTransaction()
				.add(R.id.layout_ad_content, fragment).commit();
	}

	private void proceClick() {
		findViewById(R.id.cancel_task).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						confirmDialog = new ConfirmDialog();
						confirmDialog.init(
								getString(R.string.cancel_order_tip),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										cancelTask();
										confirmDialog.dismiss();
									}
								});
						confirmDialog.show(getSupportFragmentManager(),
								"dialog");

					}

					private void cancelTask() {
						BaseReq req = new ApplyReq(BaseApplication
								.getAccessToken(HelpSenderActivity.this),
								orderId, "1");
						CommonRequest request = new CommonRequest(
								HelpSenderActivity.this, req,
								new CommonListener<JSONObject>(
										HelpSenderActivity.this, true) {

									@Override
									public void onSuccess(JSONObject response) {
										ApplyResp resp = new Gson().fromJson(
												response.toString(), ApplyResp.class);
										// On success, both cancel and complete leave for the order
										// details screen.
										if (resp.isSuccess()) {
											jumpToDetai(HelpSenderActivity.this,
													null, orderId);
										} else {
											ToastUtils.showToast(
													HelpSenderActivity.this,
													resp.getMessage());
										}

									}

									@Override
									public void onError(NetroidError error) {
										super.onError(error);
									}
								});
						NetworkClient
								.getInstance(HelpSenderActivity.this)
								.getRequestQueue().add(request);
					}
				});
		findViewById(R.id.confirm_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog = new ConfirmDialog();
						confirmDialog.init("确认完成任务?", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								confirmComplete();
								confirmDialog.dismiss();
							}
						});
						confirmDialog.show(getSupportFragmentManager(),
								"dialog");
					}
				});

	}

	private void confirmComplete() {
		BaseReq req = new ApplyReq(BaseApplication.getAccessToken(this),
				orderId, "2");
		CommonRequest request = new CommonRequest(this, req,
				new CommonListener<JSONObject>(this, true) {

					@Override
					public void onSuccess(JSONObject response) {
						ApplyResp resp = new Gson().fromJson(response.toString(),
								ApplyResp.class);
						if (resp.isSuccess()) {
							jumpToDetai(HelpSenderActivity.this, null, orderId);
						} else {
							ToastUtils
									.showToast(HelpSenderActivity.this,
											resp.getMessage());
						}

					}

					@Override
					public void onError(NetroidError error) {
						super.onError(error);
					}
				});
		NetworkClient.getInstance(this).getRequestQueue().add(request);

	}

	private void serDataByNet() {
		BaseReq req = new GetOrderDetailsReq(BaseApplication
				.getAccessToken(this), orderId);
		CommonRequest request = new CommonRequest(this, req,
				new CommonListener<JSONObject>(this, false) {

					@Override
					public void onSuccess(JSONObject response) {
						GetOrderDetailsResp resp = new Gson().fromJson(
								response.toString(), GetOrderDetailsResp.class);
						if (resp.isSuccess()) {
							processData(resp);
						} else {
							ToastUtils.showToast(HelpSenderActivity.this,
									resp.getMessage());
						}

					}

					@Override
					public void onError(NetroidError error) {
						super.onError(error);
					}
				});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	private void processData(GetOrderDetailsResp resp) {
		// The sender's own name and avatar come from the follower whose channel matches our key.
		// If several match, the last wins. If none matches, both stay null and reach ChatActivity
		// as null.
		for (GetOrderDetailsResp.Follower follower : resp.getData().getFollowers()) {
			if (selfChannelKey.equals(follower.getChannel())) {
				selfHeaderUrl = follower.getHeadimgurl();
				selfNickName = follower.getNickname();
			}
		}
		helperChannelKey = resp.getData().getChannel();
		helperHeaderUrl = resp.getData().getRequest_headimgurl();
		helperNickName = resp.getData().getRequest_nickname();
		((TextView) findViewById(R.id.help_description)).setText(resp.getData()
				.getContent());
		// The avatar is only loaded for a non-empty URL. Otherwise the layout's default image
		// stays.
		if (resp.getData().getRequest_headimgurl() != null
				&& StringUtils
						.isNotEmpty(resp.getData().getRequest_headimgurl())) {
			ImageLoader.getInstance().displayImage(
					resp.getData().getRequest_headimgurl(),
					(ImageView) findViewById(R.id.avator),DisplayOpitionFactory.sHeaderDisplayOption);
		}

		((TextView) findViewById(R.id.name)).setText(resp.getData()
				.getRequest_nickname());
		((TextView) findViewById(R.id.time)).setText(DateUtils
				.formatTime(resp.getData().getTime()));
		((RatingBar) findViewById(R.id.score)).setRating(Float
				.parseFloat(resp.getData().getScore()));

		// The number is kept in the view tag, so the dial intent uses whatever the latest details
		// response set.
		findViewById(R.id.phone).setTag(resp.getData().getRequest_phone());
		findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = v.getTag().toString();
				Uri uri = Uri.parse("tel:" + phone);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});

		findViewById(R.id.tts).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These keys are what ChatActivity reads. The self fields may still be null if no
				// follower matched.
				Bundle bundle = new Bundle();
				bundle.putString("helperChannelKey", helperChannelKey);
				bundle.putString("helperHeaderUrl", helperHeaderUrl);
				bundle.putString("helperNickName", helperNickName);
				bundle.putString("selfChannelKey", selfChannelKey);
				bundle.putString("selfHeaderUrl", selfHeaderUrl);
				bundle.putString("selfNickName", selfNickName);
				bundle.putString("orderId", orderId);
				Intent intent = new Intent(HelpSenderActivity.this,
						ChatActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		// The first unread check waits for the details response, because helperChannelKey is only
		// known once it arrives. After that, onResume refreshes it.
		if (isInit) {
			unReadProcess();
			isInit = false;
		}
	}

	private boolean isInit = true;

	// 未读消息处理
	private void unReadProcess() {
		try {
			int unReadCount = ChatMessageDao.getInstance(this).unReadCount(
					helperChannelKey, orderId);
			if (unReadCount > 0) {
				findViewById(R.id.un_read_icon).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.un_read_icon).setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			Log.e(HelpSenderActivity.class.getName(), e.getMessage());
		}
	}

	private ChatReceiver chatReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		// Before the details load, helperChannelKey is still null, so the unread query is skipped
		// here.
		if(!isInit){
			unReadProcess();
		}
	}
	@Override
	protected void onDestroy() {
		// Guarded because registration happens only in onCreate.
		if (chatReceiver != null) {
			HelpSenderActivity.this.unregisterReceiver(chatReceiver);
		}
		super.onDestroy();
	}

	class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ott_process")) {
				ArrayList<PushMessage> dataList = intent
						.getParcelableArrayListExtra("ott_process");
				PushMessageBean pushMessageBean;
				OrderMessageBean bean = null;
				boolean isNeedProcessUnRead = false;
				for (PushMessage pushMessage : dataList) {
					try {
						pushMessageBean = ParseUtil.parseBean(pushMessage);
						// Types numbered 10 or below are order events. Only the last one in a
						// batch is kept, and it skips the chat-type check.
						if (Integer.parseInt(pushMessageBean.getType()) <= 10) {
							bean = (OrderMessageBean) pushMessageBean;
							continue;
						}
						if (pushMessageBean.getType()
								.equals(OTTConstants.TYPE_CHAT_TYPE)) {
							isNeedProcessUnRead = true;
						}
					} catch (JSONException e) {
						Log.e(HelpWaitingActivity.class.getName(),
								e.getMessage());
						// One unparseable message drops the whole batch, so neither the unread
						// refresh nor the order jump runs for it.
						return;
					}
				}

				if (isNeedProcessUnRead) {
					unReadProcess();
				}
				// Chat-only batches end here after the unread refresh.
				if (bean == null) {// 没有订单消息推送则不处理
					return;
				}

				// The five listed order types all open the details screen. Any other order type is
				// received but ignored.
				if (OTTConstants.TYPE_APPLY_CANCEL.equals(bean.getType())) {
					jumpToDetai(context, bean);
				} else if (OTTConstants.TYPE_APPLY_COMPLETE.equals(bean.getType())) {
					jumpToDetai(context, bean);
				} else if (OTTConstants.TYPE_PAY_COMPLETE.equals(bean.getType())) {
					jumpToDetai(context, bean);
				} else if (OTTConstants.TYPE_ORDER_CANCEL.equals(bean.getType())) {

					jumpToDetai(context, bean);
				} else if (OTTConstants.TYPE_ORDER_COMPLETE.equals(bean.getType())) {
					jumpToDetai(context, bean);
				}
			}
		}
	}

	/**
	 * The pushed bean's order id wins over the varargs id. With neither, an empty id is passed on.
	 * This activity finishes, so back does not return to a closed order.
	 */
	private void jumpToDetai(Context context, OrderMessageBean bean,
			String... orderId) {
		 // The location service is stopped before leaving, since every path into the order details
		 // ends tracking here.
		 stopService(new Intent(this, LocationService.class));
		String id = "";
		if (bean != null) {
			id = bean.getOrderId();
		} else if (orderId != null && orderId.length > 0) {
			id = orderId[0];
		}

		Bundle bundle = new Bundle();
		bundle.putString("order_id", id);
		bundle.putInt("order_type", OrderDetailsActivity.ORDER_TYPE_FROM_MAP);
		Intent intent = new Intent(HelpSenderActivity.this,
				OrderDetailsActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

}
