/*
 * Shows the user's circles as a list with at most one selected row and saves that choice to the
 * server. initView builds the title bar and list, then getGroups appends the server's circles into
 * mCircleLists, which the adapter reads directly. Once the list is loaded, the circle name passed
 * in the intent preselects the matching row. Row taps toggle the shared index pos, and getView
 * compares each row against it to show the check icon. The right title button sends the selected
 * group_id, or "0" with no selection; on success the screen returns RESULT_OK and closes.
 */
package com.tallanor.helpeach.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.model.Circles;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.MyCircleReq;
import com.tallanor.helpeach.network.req.UserinfoEditReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.MyCircleResp;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的圈列表
 *
 */
public class MyCircleActivity extends BaseTitleActivity {

    /**
     * The adapter holds this same list object, so appending here and calling notifyDataSetChanged
     * is enough to show new rows.
     */
    private List<Circles> mCircleLists = new ArrayList<Circles>();

    private String access_token;

    private ListView lsMyCircle;

    /**
     * 上个页面传过来的intent
     */
    public static final String EXTRA_CIRCLE = "myCircle";

    /**
     * Circle name from the EXTRA_CIRCLE extra, read only after the list has loaded, because it can
     * only be matched against loaded rows.
     */
    private String content;

    private MyCircleAdapter mMyCircleAdapter;

    // 初始化坐标为-1
    private int pos = -1;

    // 记录每项的点击状态
    private int[] click = new int[9999];

    /**
     * Last tapped row, or -1 before any tap; a tap on a different row uses it to reset that row's
     * toggle state in click.
     */
    private int lastPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        initView();
    }

    // 保持显示原圈列表的选择状态
    private void setPosition(String content) {

        // Scans by group name and stops at the first match; if no name matches, pos keeps its
        // value, so no row shows the icon. content is non-null here because the caller checks it
        // with TextUtils.isEmpty first.
        for (int i = 0; i < mCircleLists.size(); i++) {
            if (content.equals(mCircleLists.get(i).getGroup_name())) {
                pos = i;
                mMyCircleAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Save action: pos is -1 or a valid index into mCircleLists, because the adapter rows and the
     * list are the same data.
     */
    @Override
    protected void titleRightButtonEvent() {
        super.titleRightButtonEvent();
        // 上传圈id
        if (pos == -1) {
            System.out.println("要上传的group_id12345678");
            changeCircle("0");
        } else {
            String group_id = mCircleLists.get(pos).getGroup_id();
            System.out.println("要上传的group_id" + group_id);
            changeCircle(group_id);
        }
    }

    @Override
    protected void titleLeftButtonEvent() {
        super.titleLeftButtonEvent();
    }

    /**
     * Sends a user-info edit in which only group_id is set and the other five fields are null. The
     * request runs asynchronously once it is queued. On success the caller gets RESULT_OK and the
     * screen closes; on failure the server message is shown and the screen stays open.
     */
    public void changeCircle(String group_id) {
        String access_token = BaseApplication.getAccessToken(getApplicationContext());
        BaseReq req = new UserinfoEditReq(access_token, null, null, null, null, null, group_id);
        CommonRequest request = new CommonRequest(getApplicationContext(), req,
                new CommonListener<JSONObject>(this, true) {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        // Parsed only as BaseResp because just the success flag and the message
                        // are needed.
                        BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
                        if (resp.isSuccess()) {
                            ToastUtils.showToast(MyCircleActivity.this.getApplicationContext(), "修改成功");
                            MyCircleActivity.this.setResult(RESULT_OK);
                            MyCircleActivity.this.finish();
                        } else {
                            ToastUtils.showToast(MyCircleActivity.this.getApplicationContext(), resp.getMessage());
                        }
                    }
                });
        NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    private void initView() {
        initTitleBar(getString(R.string.my_circle), null, R.drawable.btn_back_selector,
                "保存", NO_RES_ID);
        // The adapter must exist before getGroups runs, since the response callback and
        // setPosition call notifyDataSetChanged on it.
        mMyCircleAdapter = new MyCircleAdapter(this, mCircleLists);
        lsMyCircle = (ListView) findViewById(R.id.lsMyCircle);

        lsMyCircle.setAdapter(mMyCircleAdapter);

        access_token = BaseApplication.getAccessToken(this);
        getGroups(access_token, true);

        lsMyCircle.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Circles circles = (Circles) parent.getItemAtPosition(position);

                if (lastPosition != position && lastPosition != -1) {
                    click[lastPosition] = 0;
                }
                if (circles != null) {
                    if (click[position] % 2 == 0) {
                        pos = position;
                        mMyCircleAdapter.notifyDataSetChanged();
                        click[position] = 1;
                        lastPosition = position;
                    } else {
                        pos = -1;
                        mMyCircleAdapter.notifyDataSetChanged();
                        click[position] = 0;
                        lastPosition = position;
                    }
                } else {
                    pos = -1;
                    mMyCircleAdapter.notifyDataSetChanged();
                    pos = position;
                }
            }
        });
    }

    /**
     * showDilog is passed unchanged to CommonListener; later calls reuse the same adapter, which
     * is already attached.
     */
    private void getGroups(String access_token, Boolean showDilog) {
        BaseReq req = new MyCircleReq(access_token);
        CommonRequest request = new CommonRequest(this, req,
                new CommonListener<JSONObject>(this, showDilog) {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        MyCircleResp resp = new Gson().fromJson(jsonObject.toString(), MyCircleResp.class);
                        if (resp.isSuccess()) {

                            MyCircleResp pResp = new Gson().fromJson(jsonObject.toString(), MyCircleResp.class);
                            System.out.println("我的圈列表......" + jsonObject.toString());
                            List<Circles> mLists = pResp.getData().getGroups();
                            // Appends rather than replaces, then redraws before the preselection
                            // is applied.
                            mCircleLists.addAll(mLists);
                            mMyCircleAdapter.notifyDataSetChanged();
                            // The launching intent must carry extras for getExtras() to return a
                            // Bundle.
                            content = getIntent().getExtras().getString(EXTRA_CIRCLE);
                            // A missing or empty name leaves the list with nothing selected.
                            if (TextUtils.isEmpty(content)) {
                                pos = -1;
                            } else {
                                setPosition(content);
                            }
                        }
                    }
                });
        NetworkClient.getInstance(this).getRequestQueue().add(request);

    }

    /**
     * Reads the outer pos on every getView, so any change to pos needs notifyDataSetChanged to
     * become visible.
     */
    private class MyCircleAdapter extends BaseAdapter {
        private BaseActivity mContext;
        private List<Circles> mList;

        public MyCircleAdapter(BaseActivity context, List<Circles> list) {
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

            return 0;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Circles mCircles = mList.get(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_my_circle, null);
                holder = new ViewHolder();
                holder.tvMyCircle = (TextView) convertView
                        .findViewById(R.id.tvMyCircle);
                holder.ivSelect = (ImageView) convertView
                        .findViewById(R.id.ivSelect);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvMyCircle.setText(mCircles.getGroup_name());
            //当前选中的position等于adapter正在绘制的position，就显示选中图标，否则隐藏
            if (position == pos){
                holder.ivSelect.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so the row layout is the same whether the row
                // is selected or not.
                holder.ivSelect.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvMyCircle;
            ImageView ivSelect;
        }
    }
}
