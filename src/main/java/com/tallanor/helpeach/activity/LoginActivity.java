/*
 * Login screen that needs a chosen city, a valid mobile number and a valid password before it
 * sends a login request. The city arrives either as the "city" extra from the splash screen or
 * from the city picker opened by the title bar's left button. It is shown on that button and kept
 * as its tag, which loginOnClick checks. On success, session data and credentials are saved and
 * the user moves to the index screen. The right title button opens registration.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.LoginReq;
import com.tallanor.helpeach.network.resp.LoginResp;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.MD5;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseTitleActivity {

    /**
     * Compared only within this activity's onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_CITY = 110;

    /**
     * Same literal key that LoadingActivity uses when it passes the city.
     */
    public static final String EXTRA_CITY = "city";
    
    private EditText etUserName;
    private EditText etPassword;
    /**
     * Left title-bar view. Its text is the city name and its tag is the City object; a null tag
     * means no city has been chosen yet.
     */
    private TextView tvCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initView();

        Bundle bundle = getIntent().getExtras();
        // Extras can be absent. The city then stays unset until the user picks one.
        if (bundle != null && bundle.containsKey(EXTRA_CITY)) {
            City city = (City) bundle.getSerializable(EXTRA_CITY);
            setCity(city);
        }
    }

    private void initView() {
        // Left title text is the city prompt and right is register; NO_RES_ID leaves both without
        // an icon resource.
        initTitleBar(getString(R.string.login), getString(R.string.select_city), NO_RES_ID, getString(R.string.register), NO_RES_ID);
        setLeftCompoundDrawable(R.mipmap.icon_location);

        tvCity = (TextView) findViewById(R.id.tv_title_left);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
    }

    @Override
    protected void titleRightButtonEvent() {
        super.titleRightButtonEvent();
        startActivity(new Intent(this, RegisterActivity.class));
    }
    
    @Override
    protected void titleLeftButtonEvent() {
        startActivityForResult(new Intent(this, CitySelectActivity.class), REQUEST_CODE_SELECT_CITY);
    }

    public void forgetPasswordOnClick(View v) {
        Intent intent = new Intent(this, VerifyMsgCodeActivity.class);
        startActivity(intent);
    }

    public void loginOnClick(View v) {
        // Checks run in order: city, then mobile format, then password rule. The first failure
        // shows its toast and no request is sent.
        if (tvCity.getTag() == null) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.please_select_city));
        } else {
            final String userName = getTextNoSpace(etUserName);
            final String password = getTextNoSpace(etPassword);
            if (!InputCheckUtils.isMobile(userName)) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_mobile));
            } else if (!InputCheckUtils.checkPassword(password)) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_password));
            } else {
                login(userName, password);
            }
        }
    }

    private void login(final String userName, final String password) {
        // Only the MD5 hash goes into the request, while saveLoginInfo below receives the unhashed
        // value.
        String passwordEncrypt = MD5.MD5(password);
        BaseReq req = new LoginReq(userName, passwordEncrypt);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {

            @Override
            public void onSuccess(JSONObject response) {
                LoginResp resp = new Gson().fromJson(response.toString(), LoginResp.class);
                if (resp.isSuccess()) {
                    BaseApplication.setUserInfo(getApplicationContext(), resp.getData().getAccess_token(), resp.getData().getUser_id());
                    PreferencesHelper.saveLoginInfo(getApplicationContext(), userName, password);
                    PreferencesHelper.saveChannelKey(getApplicationContext(), resp.getData().getChannel());
                    // Resets the max message id to its default after each successful login.
                    PreferencesHelper.saveMaxMsgId(getApplicationContext(), PreferencesHelper.MESSAGE_ID_DEFAULT);
                    
                    startActivity(new Intent(LoginActivity.this, IndexActivity.class));
                    // Finishing removes the login screen from the back stack.
                    finish();
                } else {
                    // On a failed result the server message is shown and the user stays here to
                    // retry.
                    ToastUtils.showToast(LoginActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the current city as it is.
        if (requestCode == REQUEST_CODE_SELECT_CITY && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Both keys must be present; otherwise the reply is ignored.
            if (bundle.containsKey("city_code") && bundle.containsKey("city_name")) {
                String cityCode = bundle.getString("city_code");
                String cityName = bundle.getString("city_name");
                City city = new City();
                city.setCityCode(cityCode);
                city.setCityName(cityName);
                BaseApplication.setCity(LoginActivity.this, city);
                setCity(city);
            }
        }
    }

    private void setCity(City city) {
        tvCity.setText(city.getCityName());
        // Setting the tag is what lets loginOnClick proceed.
        tvCity.setTag(city);
    }
}
