/*
 * Shows the wallet balance and the bound bank card, and submits withdrawals. The balance first
 * comes from the "money" extra. queryBank then fills in the card details and tvBalance, and it
 * runs again on every onResume, so the view updates after returning from CardBindActivity.
 * getCash(View) opens a MoneyEditDialog; input that passes the format check and does not exceed
 * tvBalance is sent as a cash request. A successful withdrawal refetches both the user info and
 * the bank info. Both back paths return RESULT_OK.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.MoneyEditDialog;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetCashReq;
import com.tallanor.helpeach.network.req.GetUserInfoReq;
import com.tallanor.helpeach.network.req.QueryBankReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetUserInfoResp;
import com.tallanor.helpeach.network.resp.QueryBankResp;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 我的钱包界面
 *
 */
public class MyWalletActivity extends BaseTitleActivity {

    /**
     * Balance text, taken first from the intent extra and later replaced by getUserinfo after a
     * withdrawal.
     */
    private String money;

    private TextView tvMoney;

    private TextView tvInfo;

    private ImageView ivArrow;

    private RelativeLayout relChangeBind;

    private RelativeLayout relBind;

    private TextView tvBind;

    /**
     * Its text is the upper limit that the withdrawal dialog compares input against, so it must
     * hold a number parseable by Double.valueOf.
     */
    private TextView tvBalance;

    private String access_token;

    /**
     * Kept as a field so the dialog's click listener can read the input and dismiss it.
     */
    private MoneyEditDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
    }

    private void initView() {
        initTitleBar("我的钱包", "", R.drawable.btn_back_selector, "",
                NO_RES_ID);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        relChangeBind = (RelativeLayout) findViewById(R.id.relChangeBind);
        relBind = (RelativeLayout) findViewById(R.id.relBind);
        ivArrow = (ImageView) findViewById(R.id.arrow1);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        access_token = BaseApplication.getAccessToken(this);
        // Requires the launching intent to carry extras; the "money" value is shown until
        // getUserinfo replaces it.
        money = getIntent().getExtras().getString("money");
        tvMoney.setText(money);
        queryBank(access_token, true);
    }

    @Override
    protected void titleLeftButtonEvent() {
        onBackPressed();
    }

    /**
     * Sets RESULT_OK on every back exit, so the caller can refresh whether or not a withdrawal
     * happened.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Both card rows open the same screen without awaiting a result; onResume re-runs queryBank to
     * show any change.
     */
    public void changeBind(View v) {
        Intent intent = new Intent(this, CardBindActivity.class);
        startActivity(intent);
    }

    public void bind(View v) {
        Intent intent = new Intent(this, CardBindActivity.class);
        startActivity(intent);
    }

    public void getCash(View v) {
        showEditDialog();
    }

    /**
     * 获取用户银行卡信息接口
     *
     * @param access_token
     */
    private void queryBank(String access_token, boolean showDialog) {

        BaseReq req = new QueryBankReq(access_token);
        CommonRequest request = new CommonRequest(this, req,
                new CommonListener<JSONObject>(this,showDialog) {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        QueryBankResp resp = new Gson().fromJson(jsonObject.toString(), QueryBankResp.class);
                        if (resp.isSuccess()) {
                            System.out.println("resp--------" + jsonObject.toString());
                            // A null Unionpay_name is treated as no card bound: the change row is
                            // hidden and the bind row becomes clickable.
                            if (resp.getData().getUnionpay_name() == null) {
                                relChangeBind.setVisibility(View.GONE);
                                relBind.setClickable(true);
                                ivArrow.setVisibility(View.VISIBLE);
                                tvInfo.setVisibility(View.GONE);
                                tvBalance.setText(resp.getData().getBalance());
                            } else {
                                tvInfo.setVisibility(View.VISIBLE);
                                // Masks the card to its first and last four characters after the
                                // bank name; card "1234567890123456" shows as bankname +
                                // "1234****3456".
                                tvInfo.setText(resp.getData().getUnionpay_bankname() +
                                        resp.getData().getUnionpay_card().substring(0, 4) + "****" +
                                        resp.getData().getUnionpay_card().substring(resp.getData().getUnionpay_card().length() - 4,
                                                resp.getData().getUnionpay_card().length()));
                                ivArrow.setVisibility(View.GONE);
                                relBind.setClickable(false);
                                relChangeBind.setVisibility(View.VISIBLE);
                                tvBalance.setText(resp.getData().getBalance());
                            }
                        }
                    }
                });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * balance here is the amount typed in the dialog, not the account balance. On success, tvMoney
     * and the card section are both refetched without a dialog.
     */
    private void getCash(final String access_token, final String balance) {
        BaseReq req = new GetCashReq(access_token, balance);
        CommonRequest request = new CommonRequest(this, req,
                new CommonListener<JSONObject>(this, true) {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        System.out.println("返回的数据" + jsonObject.toString());
                        BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
                        if (resp.isSuccess()) {
                            ToastUtils.showToast(MyWalletActivity.this, "提现成功");
                            getUserinfo(false);
                            queryBank(access_token, false);
                        } else {
                            ToastUtils.showToast(MyWalletActivity.this, resp.getMessage());
                        }
                    }
                });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Updates only money and tvMoney; tvBalance is refreshed separately by queryBank.
     */
    private void getUserinfo(boolean showDialog) {
        String access_token = BaseApplication.getAccessToken(getApplicationContext());
        BaseReq req = new GetUserInfoReq(access_token);
        CommonRequest request = new CommonRequest(this, req,
                new CommonListener<JSONObject>(this,showDialog) {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        GetUserInfoResp resp = new Gson().fromJson(jsonObject.toString(), GetUserInfoResp.class);

                        if (resp.isSuccess()) {
                            GetUserInfoResp.UserInfo info = resp.getData();
                            money = info.getBalance();
                            tvMoney.setText(money);

                        }
                    }
                });
        NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first open the bank query goes out twice:
        // first with a dialog, then without.
        super.onResume();
        // Back from CardBindActivity (a plain startActivity), the bound card is shown afresh.
        queryBank(access_token, false);
    }

    private boolean judgeInput(String input) {

        // 浮点型的输入(不准小于0)

        String regEx = "^[0-9]+([.]{1}[0-9]+){0,1}$";

        // Requires digits, optionally followed by one dot and more digits; the ^ and $ anchors
        // make find() match the whole string. "12" and "12.5" pass, while "12.", ".5" and "-3"
        // fail with a toast.
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(input);

        if (!matcher.find()) {
            ToastUtils.showToast(this, "输入的格式有误");
            return false;
        }

        return true;
    }

    private void showEditDialog() {
        dialog = new MoneyEditDialog();
        dialog.init(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = dialog.getInputContent();
                // An empty input shows a toast and leaves the dialog open, since dismiss is
                // reached only in the else branch.
                if (TextUtils.isEmpty(content)) {

                    ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_money_null));

                } else {

                    if (judgeInput(dialog.getInputContent())) {
                        // Compares as doubles. For example, input "50" against tvBalance "30.00"
                        // gives 50 > 30, so no request is sent and the insufficient-balance toast
                        // is shown.
                        if (Double.valueOf(dialog.getInputContent()) <= Double.valueOf(tvBalance.getText().toString()))

                        {
                            getCash(BaseApplication.getAccessToken(MyWalletActivity.this), dialog.getInputContent());
                        } else {
                            ToastUtils.showToast(MyWalletActivity.this, "可提现余额不足");
                        }
                    }
                    // Dismissed once the input is non-empty, whether it was rejected by the checks
                    // or sent.
                    dialog.dismiss();
                }
            }
        });
        dialog.show(getFragmentManager(), "cash");

    }
}
