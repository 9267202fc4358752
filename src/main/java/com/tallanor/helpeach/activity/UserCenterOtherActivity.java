/*
 * Shows another user's profile read-only, for the user id passed in the launching intent. onCreate
 * binds the views and sends one request for that user's info. A successful response fills the
 * nickname, circle, sex, signature, avatar and a three-per-row label grid. A failed one shows the
 * server's message in a custom toast, and the views keep their layout defaults.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetUserInfoOtherReq;
import com.tallanor.helpeach.network.resp.GetUserInfoOtherResp;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class UserCenterOtherActivity extends BaseTitleActivity {

    /**
     * Intent extra key that callers must set to the user's id as a String; if it is absent, null
     * is passed into the request.
     */
    public static final String EXTRA_KEY_USER_ID = "user_id";

    private LinearLayout lineaLables;
    private TextView tvPoint;
    private TextView tvCircle;
    private TextView tvCity;
    private TextView tvNickname;
    private TextView tvSex;
    private TextView tvSignature;

    private CircleImageView ivHeader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_other);
        String user_id = getIntent().getStringExtra(EXTRA_KEY_USER_ID);
        initView();
        getUserinfo(user_id);
    }

    private void initView() {
        initTitleBar("个人中心", "", R.drawable.btn_back_selector, "", NO_RES_ID);
        ivHeader = (CircleImageView) findViewById(R.id.civ_portrait);
        tvPoint = (TextView) findViewById(R.id.tvPoint);
        tvCity = (TextView) findViewById(R.id.tvCityName);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvCircle = (TextView) findViewById(R.id.tvCircle);

        lineaLables = (LinearLayout) findViewById(R.id.lineaLables);
    }

    /**
     * Sends the current access token together with the target user's id. The second CommonListener
     * argument is true here for every call, since this screen loads only once.
     */
    private void getUserinfo(String user_id) {
        String access_token = BaseApplication.getAccessToken(getApplicationContext());
        BaseReq req = new GetUserInfoOtherReq(access_token, user_id);
        final CommonRequest request = new CommonRequest(getApplicationContext(), req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                GetUserInfoOtherResp resp = new Gson().fromJson(jsonObject.toString(), GetUserInfoOtherResp.class);
                if (resp.isSuccess()) {
                    GetUserInfoOtherResp.UserInfo info = resp.getData();
                    refreshView(info);

                } else {
                    ToastUtils.showCustomToast(getApplicationContext(), resp.getMessage());
                }
            }
        });

        NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Fills the views from the fetched info. If the sex value matches none of the three constants,
     * tvSex keeps its layout text. There are no points or balance here, and tvPoint and tvCity are
     * left as the layout sets them.
     */
    private void refreshView(GetUserInfoOtherResp.UserInfo info) {
        setCustomTitle(info.getNickname());
        tvNickname.setText(info.getNickname());
        tvCircle.setText(info.getGroup_name());
        System.out.println("获取到的group_id"+info.getGroup_id());
        System.out.println("获取到的group_name"+info.getGroup_name());
        if (RequestConstants.SEX_MAN.equals(info.getSex())) {
            tvSex.setText("男");
        } else if (RequestConstants.SEX_WOMAN.equals(info.getSex())) {
            tvSex.setText("女");
        } else if (RequestConstants.SEX_SECRET.equals(info.getSex())) {
            tvSex.setText("保密");
        }
        tvSignature.setText(info.getSignature());

        ImageLoader.getInstance().displayImage(info.getHeadimgurl(), ivHeader, DisplayOpitionFactory.sHeaderDisplayOption);

        addLabelView(info.getLabel());
    }

    /**
     * Same layout as the own-profile screen, with rows of three and INVISIBLE filler cells, but no
     * text size is set, so labels use the TextView default.
     */
    private void addLabelView(List<GetUserInfoOtherResp.Label> lables) {
        lineaLables.setTag(lables);
        lineaLables.removeAllViews();
        if (lables == null || lables.size() == 0) {
            return;
        }

        lineaLables.setVisibility(View.VISIBLE);
        int lines;
        // Ceiling division: 4 labels gives 4 / 3 + 1 = 2 rows, and the second row shows one label
        // plus two invisible cells.
        if (lables.size() % 3 == 0) {
            lines = lables.size() / 3;
        } else {
            lines = lables.size() / 3 + 1;
        }

        for (int i = 0; i < lines; i++) {
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row after the first gets an 18-pixel top gap.
            if (i != 0) {
                layoutParams.setMargins(0, 18, 0, 0);
            }
            layout.setLayoutParams(layoutParams);
            lineaLables.addView(layout);

            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;
                TextView tv = new TextView(getApplicationContext());
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setBackgroundResource(R.mipmap.bg_label);
                tv.setPadding(5, 5, 5, 5);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                if (j != 0) {
                    // Cells after the first in a row get a 20-pixel left gap, while the equal
                    // weights keep each cell at one third of the row.
                    params.setMargins(20, 0, 0, 0);
                }
                tv.setLayoutParams(params);
                if (index < lables.size()) {
                    tv.setVisibility(View.VISIBLE);
                    GetUserInfoOtherResp.Label lable = lables.get(index);
                    tv.setText(lable.getLabel_content());
                } else {
                    // Invisible cells still take their share of width, so a lone label in the last
                    // row stays one-third wide.
                    tv.setVisibility(View.INVISIBLE);
                }
                layout.addView(tv);
            }
        }
    }
}
