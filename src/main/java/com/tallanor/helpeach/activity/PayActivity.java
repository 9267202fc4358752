/*
 * Runs the payment screen for one order, either a normal order or a question order as chosen by
 * the EXTRA_ORDER_TYPE extra. onCreate loads the total and balance through getPayinfo, then a tap
 * on a payment option calls pay, which asks the server for a payment. Depending on the type, pay
 * then finishes at once (balance), hands an order string to the Alipay SDK on a worker thread, or
 * sends a request to the WeChat SDK. mOrderType picks the request class in every network call and
 * the screen opened afterwards. A WeChat result is handled when a new intent with a "code" extra
 * reaches onStart, which then asks the server for the final status.
 */
package com.tallanor.helpeach.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.question.QuestionDetailsActivity;
import com.tallanor.helpeach.alipay.PayResult;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetPayStatusReq;
import com.tallanor.helpeach.network.req.PayInfoReq;
import com.tallanor.helpeach.network.req.PayReq;
import com.tallanor.helpeach.network.req.QuestionPayInfoReq;
import com.tallanor.helpeach.network.req.QuestionPayReq;
import com.tallanor.helpeach.network.req.QuestionPayStatusReq;
import com.tallanor.helpeach.network.resp.GetPayStatusResp;
import com.tallanor.helpeach.network.resp.PayResp;
import com.tallanor.helpeach.network.resp.PayinfoResp;
import com.tallanor.helpeach.utils.Logger;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PayActivity extends BaseTitleActivity implements View.OnClickListener{
	private TextView tvOrderContent, tvPayTotal, tvBalance, tvPayTip, tvAlipay, tvWeixinPay;
	private Button btnPay;
	private ViewGroup layoutOnlinePay;
	public static final String EXTRA_ORDER_ID = "order_id";
	private String mOrderId;
	public static final String EXTRA_PAY_STATUS = "pay_status";
	/**
	 * Defaults to the normal type when the extra is absent; every request builder and both
	 * navigation methods compare against this value.
	 */
	private String mOrderType = EXTRA_ORDER_TYPE_NORMAL;
	public static final String EXTRA_ORDER_TYPE = "order_type";
	public static final String EXTRA_ORDER_TYPE_QUESTION = "question";
	public static final String EXTRA_ORDER_TYPE_NORMAL = "normal";
	public static final String EXTRA_ANSWER_ID = "answer_id";
	public static final int EXTRA_PAY_STATUS_SUCCESS = 1;
	public static final int EXTRA_PAY_STATUS_FAILED = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The launching intent is expected to carry extras including the order id, which every
		// later request and navigation intent uses.
		mOrderId = getIntent().getExtras().getString(EXTRA_ORDER_ID);
		if (bundle != null && bundle.containsKey(EXTRA_ORDER_TYPE)) {
			mOrderType = bundle.getString(EXTRA_ORDER_TYPE);
		}
		setContentView(R.layout.activity_pay);
		initView();
		addAdView();
		// getPayinfo chooses its request class from mOrderType itself, so both branches issue the
		// same call.
		if (mOrderType.equals(EXTRA_ORDER_TYPE_NORMAL)) {
			getPayinfo(mOrderId);
		} else {
			getPayinfo(mOrderId);
		}
	}

	/**
	 * 添加广告界面
	 */
	private void addAdView() {
		AdFragment adFragment = new AdFragment();
		Bundle arguments = new Bundle();
		// The ad slot is identified by the fixed id "pay_type" and placed into layout_ad_content.
		arguments.putString("AD_ID", "pay_type");
		adFragment.setArguments(arguments);
		getFragmentManager().beginTransaction().add(R.id.layout_ad_content, adFragment).commit();
	}

	private void initView() {
		initTitleBar("支付", "", R.drawable.btn_back_selector, "", NO_RES_ID);
		tvOrderContent = (TextView) findViewById(R.id.tvContent);
		tvPayTotal = (TextView) findViewById(R.id.tvTotal);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvPayTip = (TextView) findViewById(R.id.tvPayTip);

		layoutOnlinePay = (ViewGroup) findViewById(R.id.layoutOnlinePay);
		tvAlipay = (TextView) findViewById(R.id.tvAlipay);
		tvWeixinPay = (TextView) findViewById(R.id.tvWeixinPay);

		btnPay = (Button) findViewById(R.id.btnPay);
		
		// All three options route to onClick, which maps the tapped view to a pay type constant.
		tvAlipay.setOnClickListener(this);
		tvWeixinPay.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}
	
	/**
	 * The raw string returned by PayTask.pay is posted to mHandler, so the toasts that report it
	 * run on the main thread rather than on this worker thread.
	 */
	private void payByAlipay(final String orderInfo) {
		// 必须异步调用
		new Thread() {
			 @Override
			public void run() {
				super.run();
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = ALIPAY_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Message codes for mHandler: ALIPAY_PAY_FLAG carries the string returned by PayTask.pay,
	 * ALIPAY_CHECK_FLAG shows msg.obj as text.
	 */
	private static final int ALIPAY_PAY_FLAG = 1;
	private static final int ALIPAY_CHECK_FLAG = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showToast(PayActivity.this, "支付成功");
				} else if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtils.showToast(PayActivity.this, "支付结果确认中");
                } else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					ToastUtils.showToast(PayActivity.this, "支付失败");
				}
				break;
			}
			case ALIPAY_CHECK_FLAG:
				Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Balance payment uses the button and the two online choices use their text views; any
		// other view is ignored.
		if (btnPay == v) {
			pay(mOrderId, RequestConstants.PAY_TYPE_BALANCE);
		} else if (v == tvAlipay) {
			//支付宝
			pay(mOrderId, RequestConstants.PAY_TYPE_ALIPAY);
		} else if (v == tvWeixinPay) {
			//微信支付
			pay(mOrderId, RequestConstants.PAY_TYPE_WEIXIN);
		}
	}

	/**
	 * 详情接口
	 */
	private void getPayinfo(String order_id) {
		// Normal orders use PayInfoReq and question orders QuestionPayInfoReq; both carry the
		// access token and the order id.
		BaseReq req;
		
		if (mOrderType.equals(EXTRA_ORDER_TYPE_NORMAL)) {
			req = new PayInfoReq(BaseApplication.getAccessToken(getApplicationContext()), order_id);
		} else {
			req = new QuestionPayInfoReq(BaseApplication.getAccessToken(getApplicationContext()), order_id);
		}
		
		CommonRequest commonRequest = new CommonRequest(this, req, new CommonListener<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				PayinfoResp deatilResp = new Gson().fromJson(jsonObject.toString(), PayinfoResp.class);
				if (deatilResp.isSuccess()) {
					PayinfoResp.Data data = deatilResp.getData();

					tvOrderContent.setText(data.getOrder_content());
					tvPayTotal.setText(data.getTotal_fee() + "元");
					tvBalance.setText(data.getBalance() + "元");

					// Both amounts arrive as strings, so a non-numeric total or balance throws
					// NumberFormatException here.
					double total_fee = Double.parseDouble(data.getTotal_fee());
					double balance = Double.parseDouble(data.getBalance());
					double balance_pay = 0;
					
					// balance_pay stays 0, so online_pay equals the total: a total_fee of "12.5"
					// gives a tip of 余额可支付0.0元,还需支付12.5元.
					double online_pay = total_fee - balance_pay;
					tvPayTip.append("余额可支付" + balance_pay + "元");
					tvPayTip.append(",还需支付" + online_pay + "元");
					
					// After loading, the online options are shown while the balance button and the
					// tip are hidden, leaving Alipay and WeChat as the visible choices.
					layoutOnlinePay.setVisibility(View.VISIBLE);
					btnPay.setVisibility(View.GONE);
					tvPayTip.setVisibility(View.GONE);
				}else{
					// A failed lookup closes the screen; the toast uses the application context
					// because the activity is finishing.
					finish();
					ToastUtils.showToast(getApplicationContext(), deatilResp.getMessage());
				}
			}
		});
		
		// The request joins the shared NetworkClient queue, and the callback above runs when the
		// server answers.
		NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(commonRequest);
	}

	/**
	 * 查询在线支付状态接口
	 */
	private void queryOnlinePayStatus(String order_id) {
		// Mirrors getPayinfo: GetPayStatusReq for normal orders, QuestionPayStatusReq for question
		// orders.
		BaseReq req;
		if (mOrderType.equals(EXTRA_ORDER_TYPE_NORMAL)) {
			req = new GetPayStatusReq(BaseApplication.getAccessToken(getApplicationContext()), order_id);
		} else {
			req = new QuestionPayStatusReq(BaseApplication.getAccessToken(getApplicationContext()), order_id);
		}
		
		CommonRequest commonRequest = new CommonRequest(this, req, new CommonListener<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				GetPayStatusResp getPayStatusResp = new Gson().fromJson(jsonObject.toString(), GetPayStatusResp.class);
				if (getPayStatusResp.isSuccess()) {
					int pay_status = getPayStatusResp.getData().getPay_status();
					// Only a pay_status of 1 counts as paid and leaves the screen; any other value
					// keeps the user here without a message.
					if (pay_status == 1) {
						changeActivityWhenPaySuccess();
					}
				}else{
					ToastUtils.showToast(getApplicationContext(), getPayStatusResp.getMessage());
				}
			}
		});
		
		NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(commonRequest);
	}
	

	/**
	 * type is final because the anonymous callback reads it to decide how the payment continues.
	 */
	private void pay(String order_id, final String type) {
		BaseReq req;
		if (mOrderType.equals(EXTRA_ORDER_TYPE_NORMAL)) {
			req = new PayReq(BaseApplication.getAccessToken(getApplicationContext()), order_id, type);
		} else {
			req = new QuestionPayReq(BaseApplication.getAccessToken(getApplicationContext()), order_id, type);
		}
		
		CommonRequest commonRequest = new CommonRequest(this, req, new CommonListener<JSONObject>(this) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				PayResp payResp = new Gson().fromJson(jsonObject.toString(), PayResp.class);
				if (payResp.isSuccess()) {
					// A successful response to a balance payment needs no further step, so the
					// screen moves on at once.
					if (RequestConstants.PAY_TYPE_BALANCE.equals(type)) {
						changeActivityWhenPaySuccess();
					} else if (RequestConstants.PAY_TYPE_ALIPAY.equals(type)) {
						//支付宝
						String order_info = payResp.getData().getAlipay_info().getOrder_info();
						payByAlipay(order_info);
					} else if (RequestConstants.PAY_TYPE_WEIXIN.equals(type)) {
						//微信
						PayResp.WXPayInfo wxPayInfo = payResp.getData().getWeixin_info();
						payByWX(wxPayInfo);
					}
				}else{
					ToastUtils.showToast(getApplicationContext(), payResp.getMessage());
				}
			}
		});
		
		NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(commonRequest);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the next onStart read the "code" extra of the latest
		// intent instead of the one that created the activity.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Bundle bundle = getIntent().getExtras();
		// 0 triggers a server status query, -1 and -2 show failure or cancel messages, and any
		// other code is ignored.
		if (bundle != null && bundle.containsKey("code")) {
			int code = bundle.getInt("code");
			if (code == 0) {
				Logger.d(this, "微信支付成功");
				// The client-side result alone does not end the flow; queryOnlinePayStatus must
				// report the order paid before the screen moves on.
				queryOnlinePayStatus(mOrderId);
				
			} else if (code == -1) {
				ToastUtils.showToast(getApplicationContext(), "微信支付失败");
			} else if (code == -2) {
				ToastUtils.showToast(getApplicationContext(), "微信取消支付");
			}
		}
		
	}
	
	/**
	 * 支付成功后修改界面
	 */
	private void changeActivityWhenPaySuccess() {
		ToastUtils.showToast(getApplicationContext(), "支付成功");
		
		// Normal orders open OrderDetailsActivity with ORDER_TYPE_FROM_MAP; question orders return
		// to QuestionDetailsActivity with CLEAR_TOP, which removes activities stacked above an
		// existing instance of it.
		if (mOrderType.equals(EXTRA_ORDER_TYPE_NORMAL)) {
			Intent intent = new Intent(this, OrderDetailsActivity.class);
			intent.putExtra("order_id", mOrderId);
			intent.putExtra("order_type", OrderDetailsActivity.ORDER_TYPE_FROM_MAP);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, QuestionDetailsActivity.class);
			intent.putExtra("order_id", mOrderId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		// Finishing in both cases keeps Back from returning to the payment screen of an order that
		// is already paid.
		finish();
	}
	
	/**
	 * 支付失败修改界面
	 */
	private void changeActivityWhenPayFailed() {
		// Reached on Back. For question orders CLEAR_TOP with SINGLE_TOP reuses a running
		// QuestionDetailsActivity and delivers the intent to it instead of recreating it; normal
		// orders just close.
		if (mOrderType.equals(EXTRA_ORDER_TYPE_QUESTION)) {
			Intent intent = new Intent(getApplicationContext(), QuestionDetailsActivity.class);
			intent.putExtra("order_id", mOrderId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		changeActivityWhenPayFailed();
	}
	
	
	/**
	 * Copies the server-provided fields one-to-one into the WeChat SDK PayReq, written fully
	 * qualified because the app's own PayReq is imported. The app is registered with WeChat before
	 * sendReq, and the outcome is handled when a "code" extra arrives in onStart.
	 */
	private void payByWX(PayResp.WXPayInfo wxPayInfo) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		// 将该app注册到微信
		msgApi.registerApp("YOUR_WX_APP_ID");
		com.tencent.mm.sdk.modelpay.PayReq request = new com.tencent.mm.sdk.modelpay.PayReq();
		request.appId = wxPayInfo.getAppid();
		request.partnerId = wxPayInfo.getPartnerid();
		request.prepayId = wxPayInfo.getPrepayid();
		request.packageValue = wxPayInfo.getPackage_value();
		request.nonceStr = wxPayInfo.getNoncestr();
		request.timeStamp = wxPayInfo.getTimestamp();
		request.sign = wxPayInfo.getSign();
		msgApi.sendReq(request);
	}
	
	
}
