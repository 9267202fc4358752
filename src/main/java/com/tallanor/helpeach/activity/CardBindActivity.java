/*
 * Binds a bank card. On create it reads the stored username as the phone number, along with the
 * access token, then queries the bank list, which fills the spinner and sets bankName.
 * getMsgOnClick locks the send button for 60 seconds and requests an SMS code. bindOnclick
 * validates the code and checks that both card numbers match, then sends the confirmed number, the
 * name, the selected bank and the code. A successful bind closes the activity, and failures show
 * the server's message.
 */
package com.tallanor.helpeach.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.BindCardReq;
import com.tallanor.helpeach.network.req.GetBankListReq;
import com.tallanor.helpeach.network.req.GetCodeReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetBankListResp;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardBindActivity extends BaseTitleActivity {
	private EditText etMessage, etName, etNumber, etConfirmNumber;
	private TextView tvPhone;
	private EditText etBank;
	private Button btnSendMessage, btnBind;
	private Spinner spBank;
	private String phone ;
	
	private String bankName ;
	 
	private BankAdapter mBankAdapter;
	private List<String> spAdapterList = new ArrayList<String>();
	private String access_token;
	private CountDownTimer cd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_bind);
		// A null username throws here, before the view is built.
		phone = PreferencesHelper.getUsername(this).toString();
		
		access_token = BaseApplication.getAccessToken(this);
		initView();
	}
	private void initView() {
		initTitleBar("绑定银行卡","", R.drawable.btn_back_selector,
				"", NO_RES_ID);
		btnBind = (Button) findViewById(R.id.btnBind);
		etMessage = (EditText) findViewById(R.id.etMeaasge);
		btnSendMessage = (Button) findViewById(R.id.btnSendMsg);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvPhone.setText(phone);

		spBank = (Spinner) findViewById(R.id.spBank);
		
		etName = (EditText) findViewById(R.id.etName);
		
		etNumber = (EditText) findViewById(R.id.etNumber);
		
		etConfirmNumber = (EditText) findViewById(R.id.etConfirmNumber);
		
		loadSpinner();
		
	}
	
	private void loadSpinner() {
		//请求网络获取适配器中的数据
		queryBank(BaseApplication.getAccessToken(this));
		
		// The adapter wraps spAdapterList itself, so names appended in the queryBank callback
		// appear after notifyDataSetChanged. The request is queued before this line, and its
		// callback relies on mBankAdapter being set by the time a response is handled.
		mBankAdapter = new BankAdapter(getApplicationContext(), spAdapterList);
		spBank.setAdapter(mBankAdapter);
		spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps bankName equal to the name shown in the spinner; bindOnclick sends it as
				// the bank name. The spinner already shows position; selecting it again here
				// re-entered this listener without end under the host (Robolectric).
			
				bankName = mBankAdapter.getItem(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	public void getMsgOnClick(View v) {
		// 60秒后从新发送验证码
		startCountDown();
		sendMessageCode(phone);
	}
	
	public void bindOnclick(View v) {
		// Only the confirmation number is sent; checkInput has already required it to equal
		// etNumber. bankName holds whatever queryBank or the spinner last set, and it is null if
		// the bank list never loaded.
		if (checkInput()) {
			//先判断再调用	
			bindCard(etConfirmNumber.getText().toString().trim(),
				etName.getText().toString().trim(),
				bankName,etMessage.getText().toString().trim());
		}
	}
	
	
	private void startCountDown() {
		// 60秒后从新发送验证码倒数计时
		btnSendMessage.setEnabled(false);
		// Counts down 60000 ms in 1000 ms steps. Each tick shows whole seconds, so 42500 ms left
		// shows "42秒后重发" because integer division drops the rest. onFinish restores the button.
		cd = new CountDownTimer(60000, 1000) {

			public void onTick(long millisUntilFinished) {
				btnSendMessage.setText(millisUntilFinished / 1000
						+ "秒后重发");
			}

			public void onFinish() {
				btnSendMessage.setEnabled(true);
				btnSendMessage.setText("获取验证码");
			}
		};
		cd.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone. cd stays null if no code was ever requested.
		if (cd != null) {
			cd.cancel();
		}
	}
	
	// 发送验证码
		private void sendMessageCode(String phone) {
			BaseReq req = new GetCodeReq(phone, RequestConstants.MSG_TYPE_GET_CASH);
			CommonRequest request = new CommonRequest(this, req,
					new CommonListener<JSONObject>(this, true) {
						@Override
						public void onSuccess(JSONObject response) {
							BaseResp resp = new Gson().fromJson(
									response.toString(), BaseResp.class);
							if (resp.isSuccess()) {
								ToastUtils.showToast(
										CardBindActivity.this,
										getString(R.string.message_send_success));
							} else {
								ToastUtils.showToast(
										CardBindActivity.this,
										resp.getMessage());
								// cd is non-null here because getMsgOnClick starts the timer
								// before sending. Cancelling ends the countdown early so the user
								// can retry at once.
								cd.cancel();
								btnSendMessage.setEnabled(true);
								btnSendMessage.setText("获取验证码");
							}
						}
					});
			NetworkClient.getInstance(this).getRequestQueue().add(request);
		}
		
		
		private boolean checkInput(){

			
			// The checks run in order and stop at the first failure, so only one message shows.
			// The SMS code format is checked first, then whether the two trimmed card numbers
			// match.
			if (!InputCheckUtils.checkMsgCode(etMessage.getText().toString().trim())) {
				ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_code));
				return false;
			}else if (!etNumber.getText().toString().trim().equals(etConfirmNumber.getText().toString().trim())) {
				ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_number_differ));
				return false;
			}
			return true;
		}
		
		  // 绑定银行卡
		
		private void bindCard(String unionpay_card,String unionpay_name,
					String unionpay_bankname,String code){
		BaseReq req  = new BindCardReq(access_token,unionpay_card,unionpay_name,
				unionpay_bankname,code);
			CommonRequest request = new  CommonRequest(this,req,
					new CommonListener<JSONObject>(this,true) {
				@Override
				public void onSuccess(JSONObject response) {
					// The response is parsed only as a BaseResp, so only its success flag and
					// message are used.
					BaseResp resp = new Gson().fromJson(
							response.toString(), BaseResp.class);
					if (resp.isSuccess()) {
						finish();
					} else {
						ToastUtils.showToast(CardBindActivity.this, resp.getMessage());
					}
				}
					});
				NetworkClient.getInstance(this).getRequestQueue().add(request);
			}
			
		  // 获取银行列表
		
		private void queryBank(String  access_token){
			BaseReq req  = new GetBankListReq(access_token);
			CommonRequest request = new  CommonRequest(this,req,
					new CommonListener<JSONObject>(this,true) {
				@Override
				public void onSuccess(JSONObject response) {
					BaseResp resp = new Gson().fromJson(
							response.toString(), BaseResp.class);
					if (resp.isSuccess()) {
						GetBankListResp pResp = new Gson().fromJson(response.toString(),
								GetBankListResp.class);
						// The first bank becomes the default bankName. An empty list makes get(0)
						// throw IndexOutOfBoundsException before any name is added.
						List<GetBankListResp> banks = pResp.getData().getBanks();
						
						//得到第一个银行名称
						bankName = banks.get(0).getBank_name();
						
						for(GetBankListResp bank: banks){
							spAdapterList.add(bank.getBank_name());

						}
						mBankAdapter.notifyDataSetChanged();
						// Shows the first bank, which matches the default bankName set above.
						spBank.setSelection(0);
						
					} else {
						ToastUtils.showToast(CardBindActivity.this, resp.getMessage());
					}
				}
					});
				NetworkClient.getInstance(this).getRequestQueue().add(request);
			}
		
		
		/**
		 * Adapter over the bank-name list shared with the activity. Each row inflates
		 * list_item_bank_select once and keeps its TextView in a ViewHolder stored as the view's
		 * tag, so recycled rows only have their text reset.
		 */
		class BankAdapter extends BaseAdapter {
			private Context mContext;
			private List<String> mList;


			public BankAdapter(Context context,	List<String> list) {
				this.mContext = context;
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
				// The position serves as the id, since the names have no separate key.
				return position;
			}
			
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder ;
				

					if(convertView == null){
						convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_bank_select, null);
						holder = new ViewHolder();
						holder.tvBank = (TextView) convertView.findViewById(R.id.tvBank); //银行
						
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					
				
					holder.tvBank.setText(mList.get(position));
				
					
				
				return convertView;
			}

			


						class ViewHolder {
							TextView tvBank;
			
							
				
			
						}
			

			
		}
}
