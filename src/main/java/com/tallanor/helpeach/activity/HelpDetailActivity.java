/*
 * Collects a help request (a typed or dictated description, a help type, a person count, a
 * per-person amount, a distance, a response time and a pay type), validates it and submits it as
 * an order, then opens the waiting screen with the new order id. Dictation runs through a speech
 * dialog whose segments printResult gathers in mIatResults and appends to the description field.
 * The four numeric choices are picked on wheels inside one shared floating panel. Each display
 * TextView holds the label as its text and the value sent in the request as its tag;
 * setDefaultValue seeds the tags, btn_complete updates them, and onClick reads them along with the
 * starting intent's extras, helpType and mPayType.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.question.QuestionActivity;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.OrderReq;
import com.tallanor.helpeach.network.resp.OrderResp;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.JsonParser;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.TextWatcherFactory;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.widget.wheelview.ArrayWheelAdapter;
import com.tallanor.helpeach.widget.wheelview.WheelView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpDetailActivity extends BaseTitleActivity implements OnClickListener {

    public static final int REQUEST_CODE = 1554;
    /**
     * Maps each dictation segment's sn to its text. The linked map keeps insertion order, so
     * segments are joined in the order they arrive. A repeated sn replaces its text but keeps its
     * first position.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private RecognizerDialog recognizerDialog;
    private SpeechRecognizer speechRecognizer;
    private EditText desEditText;
    /**
     * Taken from the tag of whichever type button was clicked last; it stays 1 if neither button
     * is clicked.
     */
    private int helpType = 1;
    /**
     * Set by printResult after the last segment. While it is true, the dialog listener drops
     * incoming results.
     */
    private boolean isRecognized = false;
    private ViewGroup wheelLayout;
    private WheelView wheelViewTime = null;
    private WheelView wheelViewDistance = null;
    private WheelView wheelViewFee;
    private WheelView wheelViewPerson;
    private TextView txtTime;
    private TextView txtDistance;
    private TextView personNumberInput;
    private TextView perPayInput;
    /**
     * Switched by the person_number_single and person_number_multi buttons and sent as the last
     * field of the order request.
     */
    private String mPayType = RequestConstants.PAY_TYPE_WEIXIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initView must run before
        // setDefaultValue, which writes into the TextViews initView finds.
        setContentView(R.layout.help_fragment);
        initView();
        addAdView();
        initTTS();
        setDefaultValue();
    }

    private void addAdView() {
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        // The fragment reads its ad slot from the "AD_ID" argument, so the bundle has to be
        // attached before the transaction commits.
        bundle.putString("AD_ID", "publish_condition");
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.layout_ad_content, fragment).commit();
    }

    /**
     * Shared by the dialog and the recognizer. Any init code other than SUCCESS only shows a
     * toast, so later tts clicks still reach an object that did not initialise.
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                ToastUtils.showToast(HelpDetailActivity.this, "初始化未成功");
            }
        }
    };

    private void initTTS() {
        recognizerDialog = new RecognizerDialog(this, initListener);
        recognizerDialog.setParameter("language", "zh_cn");
        recognizerDialog.setParameter("accent", "mandarin");
        recognizerDialog.setListener(new RecognizerDialogListener() {
            public void onResult(RecognizerResult results, boolean isLast) {
                // Gathers the segments of a session; with the last one the sentence is printed,
                // then listening stops and the dialog closes. isRecognized is reset only by the
                // tts click.
                if (!isRecognized) {
                    printResult(results, isLast);
                    if (isLast) {
                        speechRecognizer.stopListening();
                        recognizerDialog.dismiss();
                    }
                }
            }

            /**
             * 识别回调错误.
             */
            public void onError(SpeechError error) {

            }

        });

        // A recognizer separate from the dialog, set up for the "iat" dictation domain. The tts
        // click starts it with recognizerListener while the dialog is shown at the same moment.
        speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
        speechRecognizer.setParameter(SpeechConstant.DOMAIN, "iat");
        speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin ");
    }

    /**
     * Results from this listener only appear as toasts of the raw result string and are never
     * written to the description field. Errors are shown by their description.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            ToastUtils.showToast(HelpDetailActivity.this, results.getResultString());
        }

        @Override
        public void onError(SpeechError error) {
            ToastUtils.showToast(HelpDetailActivity.this, error.getErrorDescription());
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle extras) {

        }
    };

    private void initView() {
        initTitleBar(getString(R.string.publish_condition), null, R.drawable.btn_back_selector, "", NO_RES_ID);
        findViewById(R.id.tts).setOnClickListener(this);
        desEditText = (EditText) findViewById(R.id.help_description);
        // The watcher comes from TextWatcherFactory, built with a limit of 150 and the message to
        // show.
        desEditText.addTextChangedListener(TextWatcherFactory.limitedLengthTextWatcher(this, 150, "需求表述最大长度为150个字"));
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.type_local).setOnClickListener(this);
        findViewById(R.id.type_public).setOnClickListener(this);
        findViewById(R.id.person_number_single).setOnClickListener(this);
        findViewById(R.id.person_number_multi).setOnClickListener(this);
        findViewById(R.id.help_person_number_container).setOnClickListener(this);
        findViewById(R.id.help_per_pay_container).setOnClickListener(this);
        findViewById(R.id.help_response_time_container).setOnClickListener(this);
        findViewById(R.id.help_distance_container).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        txtTime = (TextView) findViewById(R.id.help_response_time_value);
        txtDistance = (TextView) findViewById(R.id.help_distance_value);
        personNumberInput = (TextView) findViewById(R.id.person_number_input);
        perPayInput = (TextView) findViewById(R.id.per_pay_input);
        wheelLayout = (ViewGroup) findViewById(R.id.float_win_container);
        // The panel stays hidden until one of the four container rows is clicked.
        wheelLayout.setVisibility(View.GONE);
        wheelViewDistance = (WheelView) findViewById(R.id.wheelview_distance);
        wheelViewTime = (WheelView) findViewById(R.id.wheelview_time);
        wheelViewPerson = (WheelView) findViewById(R.id.wheelview_person);
        wheelViewFee = (WheelView) findViewById(R.id.wheelview_fee);
        // The wheel labels come from string arrays. btn_complete indexes these same arrays, and
        // the matching value arrays, by the wheel's current item, so each label array must line up
        // entry for entry with its value array.
        wheelViewDistance.setAdapter(new ArrayWheelAdapter<String>(getResources().getStringArray(R.array.distance_array)));
        wheelViewTime.setAdapter(new ArrayWheelAdapter<String>(getResources().getStringArray(R.array.help_response_time_array)));
        wheelViewPerson.setAdapter(new ArrayWheelAdapter<String>(getResources().getStringArray(R.array.help_person_array)));
        wheelViewFee.setAdapter(new ArrayWheelAdapter<String>(getResources().getStringArray(R.array.help_fee_array)));

        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTip.append("发布前请确认您发布的信息符合");
        tvTip.append(CommonUtils.getBlueSpanString(getApplicationContext(), "《互帮用户注册协议》"));
        tvTip.append(",注意人身及财产安全，谨防意外");

        // Opens the agreement page in CommonWebViewActivity, passing the "title" and "url" extras
        // it reads.
        tvTip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDetailActivity.this, CommonWebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "http://m.mutualaid.example/protocols");
                startActivity(intent);
            }
        });
    }

    /**
     * The tags, not the texts, go into the request. The defaults give time "5", distance "2000",
     * persons "1" and fee "0", matching what btn_complete would store for the equivalent picks,
     * for example person index 0 giving "1".
     */
    private void setDefaultValue() {
        txtTime.setText("5分钟");
        txtTime.setTag("5");
        txtDistance.setText("2公里");
        txtDistance.setTag("2000");
        personNumberInput.setText("1人");
        personNumberInput.setTag("1");
        perPayInput.setText("0元");
        perPayInput.setTag("0");
    }

    @Override
    protected void titleRightButtonEvent() {
        startActivity(new Intent(this, QuestionActivity.class));
    }

    @Override
    protected void titleLeftButtonEvent() {
        // Routes through onBackPressed so the title back button also closes an open wheel panel
        // before leaving.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A back press while the panel is showing only closes the panel; a second press leaves the
        // screen.
        if (wheelLayout.getVisibility() == View.VISIBLE) {
            wheelLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_left:
                finish();
                break;
            case R.id.tts:
                // Resets the dictation state before a new session, so the dialog listener accepts
                // results again and old segments are not joined into the new text.
                isRecognized = false;
                mIatResults.clear();
                speechRecognizer.startListening(recognizerListener);
                recognizerDialog.show();
                break;
            case R.id.confirm_btn:
                String content = desEditText.getText().toString();
                // Three checks run in order (empty, too short, sensitive words). Each one shows a
                // toast, focuses the field and returns before any request is built.
                if (content == null || StringUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, "请输入描述文字");
                    desEditText.requestFocus();
                    return;
                }
                // The check counts only trimmed text. Twenty spaces followed by 10 characters
                // trims to 10 and is rejected, even though the raw length is 30.
                if (content.trim().length() < 15) {
                    ToastUtils.showToast(this, "描述性文字不能少于15个字");
                    desEditText.requestFocus();
                    return;
                }
                SensitivewordFilter filter = SensitivewordFilter.getInstance(this);
                boolean isContainSensitiveWord = filter.isContaintSensitiveWord(content);
                if (isContainSensitiveWord) {
                    ToastUtils.showToast(this, "您输入的文字描述包含敏感词汇");
                    desEditText.requestFocus();
                    return;
                }
                // The person count chosen on the person wheel, held in personNumberInput's tag.
                final String person_number = (String) personNumberInput.getTag();
                String fee = (String) perPayInput.getTag();
                String distance = (String) txtDistance.getTag();
                final String time = (String) txtTime.getTag();
                // These extras must come from the starting intent. "location" must hold at least
                // two comma-separated parts.
                String location = getIntent().getStringExtra("location");
                String addressName = getIntent().getStringExtra("name");
                String addressInfo = getIntent().getStringExtra("info");
                // The location string is split twice. For "a,b" the first part goes in as one
                // argument and the second as the next; nothing after a second comma is sent.
                BaseReq req = new OrderReq(BaseApplication.getAccessToken(this), content, location.split(",")[0], location.split(",")[1], helpType, person_number, fee, distance, time,
                        PreferencesHelper.getCityCode(this), addressName, addressInfo, mPayType);
                CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The JSON response is mapped onto OrderResp. Its success flag decides
                        // between moving on to the waiting screen and showing the server's
                        // message.
                        OrderResp resp = new Gson().fromJson(response.toString(), OrderResp.class);
                        if (resp.isSuccess()) {
                            Intent intent = new Intent(HelpDetailActivity.this, HelpWaitingActivity.class);
                            String orderId = resp.getData().getOrder_id();
                            Bundle bundle = new Bundle();
                            String location = HelpDetailActivity.this.getIntent().getStringExtra("location");
                            bundle.putString("time", time);
                            bundle.putString("location", location);
                            bundle.putString("orderId", orderId);
                            intent.putExtras(bundle);
                            HelpDetailActivity.this.startActivity(intent);
                            // The form finishes after the waiting screen opens, so going back does
                            // not return to a submitted form.
                            HelpDetailActivity.this.finish();
                        } else {
                            ToastUtils.showToast(HelpDetailActivity.this, resp.getMessage());
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);
                    }
                });
                // The request only joins the queue here. The outcome arrives later in the
                // listener's onSuccess or onError.
                NetworkClient.getInstance(this).getRequestQueue().add(request);
                break;
            case R.id.type_local:
                // The help type value is read from the button's tag, so each type button's tag
                // must parse as an int.
                helpType = Integer.parseInt(view.getTag().toString());
                view.setSelected(true);
                Button btn = (Button) view;
                btn.setBackgroundResource(R.mipmap.helpme_button);
                btn.setTextColor(getResources().getColor(R.color.txt_white));
                btn = (Button) findViewById(R.id.type_public);
                btn.setBackgroundResource(R.mipmap.helpme_gray_button);
                btn.setTextColor(getResources().getColor(R.color.txt_black));
                break;
            case R.id.type_public:
                helpType = Integer.parseInt(view.getTag().toString());
                btn = (Button) view;
                btn.setBackgroundResource(R.mipmap.helpme_button);
                btn.setTextColor(getResources().getColor(R.color.txt_white));
                btn = (Button) findViewById(R.id.type_local);
                btn.setBackgroundResource(R.mipmap.helpme_gray_button);
                btn.setTextColor(getResources().getColor(R.color.txt_black));
                break;
            case R.id.person_number_single:
                btn = (Button) view;
                btn.setBackgroundResource(R.mipmap.helpme_button);
                btn.setTextColor(getResources().getColor(R.color.txt_white));
                btn = (Button) findViewById(R.id.person_number_multi);
                btn.setBackgroundResource(R.mipmap.helpme_gray_button);
                btn.setTextColor(getResources().getColor(R.color.txt_black));
                // The two person_number buttons only swap their styles and set mPayType. The
                // person count itself comes from the person wheel.
                mPayType = RequestConstants.PAY_TYPE_WEIXIN;
                break;
            case R.id.person_number_multi:
                btn = (Button) view;
                btn.setBackgroundResource(R.mipmap.helpme_button);
                btn.setTextColor(getResources().getColor(R.color.txt_white));
                btn = (Button) findViewById(R.id.person_number_single);
                btn.setBackgroundResource(R.mipmap.helpme_gray_button);
                btn.setTextColor(getResources().getColor(R.color.txt_black));
                mPayType = RequestConstants.PAY_TYPE_CASH;
                break;
            case R.id.help_person_number_container:
                // Each container click shows the panel with exactly one wheel visible.
                // btn_complete depends on this to know which value to store.
                wheelLayout.setVisibility(View.VISIBLE);
                wheelViewTime.setVisibility(View.GONE);
                wheelViewDistance.setVisibility(View.GONE);
                wheelViewFee.setVisibility(View.GONE);
                wheelViewPerson.setVisibility(View.VISIBLE);
                break;
            case R.id.help_per_pay_container:
                wheelLayout.setVisibility(View.VISIBLE);
                wheelViewTime.setVisibility(View.GONE);
                wheelViewDistance.setVisibility(View.GONE);
                wheelViewFee.setVisibility(View.VISIBLE);
                wheelViewPerson.setVisibility(View.GONE);
                break;
            case R.id.help_distance_container:
                wheelLayout.setVisibility(View.VISIBLE);
                wheelViewTime.setVisibility(View.GONE);
                wheelViewDistance.setVisibility(View.VISIBLE);
                wheelViewFee.setVisibility(View.GONE);
                wheelViewPerson.setVisibility(View.GONE);
                // The distance wheel is reset to index 3 each time it opens, so an earlier pick is
                // not shown again. The other wheels keep their last position.
                wheelViewDistance.setCurrentItem(3);
                break;
            case R.id.help_response_time_container:
                wheelLayout.setVisibility(View.VISIBLE);
                wheelViewTime.setVisibility(View.VISIBLE);
                wheelViewDistance.setVisibility(View.GONE);
                wheelViewFee.setVisibility(View.GONE);
                wheelViewPerson.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel:
                wheelLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_complete:
                // Only the visible wheel is read, checked in the order distance, time, person,
                // fee. The panel then closes whichever wheel was picked.
                if (wheelViewDistance.getVisibility() == View.VISIBLE) {
                    int index = wheelViewDistance.getCurrentItem();
                    txtDistance.setText(getResources().getStringArray(R.array.distance_array)[index]);
                    txtDistance.setTag(getResources().getStringArray(R.array.distance_value)[index]);
                } else if (wheelViewTime.getVisibility() == View.VISIBLE) {
                    int index = wheelViewTime.getCurrentItem();
                    txtTime.setText(getResources().getStringArray(R.array.help_response_time_array)[index]);
                    txtTime.setTag(getResources().getStringArray(R.array.help_response_time_value)[index]);
                } else if (wheelViewPerson.getVisibility() == View.VISIBLE) {
                    int index = wheelViewPerson.getCurrentItem();
                    personNumberInput.setText(getResources().getStringArray(R.array.help_person_array)[index]);
                    // The person tag is the index plus one, so the first entry (index 0) stores
                    // "1" and index 2 stores "3".
                    personNumberInput.setTag(String.valueOf(index + 1));
                } else if (wheelViewFee.getVisibility() == View.VISIBLE) {
                    int index = wheelViewFee.getCurrentItem();
                    perPayInput.setText(getResources().getStringArray(R.array.help_fee_array)[index]);
                    // The fee tag is the bare index, so the first entry (index 0) stores "0".
                    perPayInput.setTag(String.valueOf(index));
                }
                // Looks up the same container held in wheelLayout and hides it.
                findViewById(R.id.float_win_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog and the recognizer created in initTTS when the activity is torn
        // down.
        recognizerDialog.cancel();
        speechRecognizer.destroy();
    }

    private void printResult(RecognizerResult results, boolean isLast) {
        // JsonParser turns the segment's JSON into plain text. The raw string is parsed a second
        // time below only to get its sn.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // optString gives an empty string when "sn" is missing. A parse failure leaves sn
            // null, and the segment is then stored under the null key, which the map accepts.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);
        // Segments before the last one are only stored. Nothing changes in the field until the
        // last segment arrives.
        if (!isLast) {
            return;
        }

        // The join follows the map's insertion order. Segments with sn 1, 2 and 3 arriving in that
        // order give their texts back to back.
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        // The joined text is appended to what the field already holds. mIatResults is cleared by
        // each tts click, so a later dictation appends only its own segments.
        desEditText.setText(desEditText.getText().toString() + resultBuffer.toString());
        desEditText.setSelection(desEditText.length());
        // From here on the dialog listener ignores further results until the tts button resets the
        // flag. Only the segments up to the last one of each session reach the field.
        isRecognized = true;
    }

}
