/*
 * Shows a paged list of help orders filtered by a time tab and a distance tab, plus a way to fetch
 * one random order. onCreate builds the views and, when an access token exists, loads page 1. Tab
 * picks, pull-to-refresh and load-more all go through getTransact, whose responses replace or
 * extend the shared mOrderLists that TransactAdapter renders. randomOne, reached from the title's
 * right button or the empty-result dialog, replaces the list with a single order. List requests
 * carry REQUEST_TAG so onDestroy can cancel them.
 */
package com.tallanor.helpeach.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.dao.CityDao;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.dialog.CustomDialog;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.model.HelpOrders;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.OrdersReq;
import com.tallanor.helpeach.network.req.RandomReq;
import com.tallanor.helpeach.network.resp.OrdersResp;
import com.tallanor.helpeach.network.resp.RandomResp;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.view.DistanceTabView;
import com.tallanor.helpeach.view.ExpandTabView;
import com.tallanor.helpeach.view.TimeTabView;
import com.tallanor.helpeach.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HelpOrdersActivity extends BaseTitleActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Set on every getTransact request so onDestroy can cancel the ones still queued; randomOne's
     * requests are added without it.
     */
    private static final String REQUEST_TAG = HelpOrdersActivity.class.getSimpleName();
    private ExpandTabView expandTabView;
    private TimeTabView timeTabView;
    private DistanceTabView distanceTabView;
    /**
     * Tab content views in the order given to expandTabView; getPositon returns an index into this
     * list, 0 for the time view and 1 for the distance view.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private TransactAdapter mTransactAdapter;
    /**
     * The adapter holds this same list reference, so the screen updates by clearing or adding here
     * and then calling notifyDataSetChanged.
     */
    private List<HelpOrders> mOrderLists = new ArrayList<HelpOrders>();
    private RelativeLayout noTransact;
    private String access_toekn;
    private XListView lsTransact;
    /**
     * Both filters hold entries from the value arrays, not the display text, and are sent with
     * every OrdersReq.
     */
    private String time;
    private String distance;
    /**
     * Last page number that loaded successfully; onLoadMore asks for mPage + 1.
     */
    private int mPage = 1;
    private AlertDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transact);
        // initView must come first because initVaule and initListener use the tab views it
        // creates; it may also send the first list request.
        initView();
        addAdView();
        initVaule();
        initListener();
    }

    private void addAdView() {
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("AD_ID", "response_condition");
        fragment.setArguments(bundle);
        // The ad fragment goes into the layout_ad_content container, with the fixed id passed as
        // the AD_ID argument.
        getFragmentManager().beginTransaction().add(R.id.layout_ad_content, fragment).commit();
    }

    /**
     * 获取城市数字编码
     */
    private String getCityCode(String city_id) {
        List<City> cityList = CityDao.getInstance(this).queryCityCode(city_id);
        return cityList.get(0).getCityCode();

    }

    private void initView() {
        initTitleBar("我来帮", null, R.drawable.btn_back_selector,
                "随机一个", NO_RES_ID);
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        timeTabView = new TimeTabView(this);
        distanceTabView =  new DistanceTabView(this);
        // Default filters are the first time value and the fourth distance value (index 3), used
        // until the user picks a tab entry.
        time = getResources().getStringArray(R.array.help_response_time_value)[0];
        distance = getResources().getStringArray(R.array.distance_value)[3];
        noTransact = (RelativeLayout) findViewById(R.id.noHistory);
        mTransactAdapter = new TransactAdapter(this, mOrderLists);
        lsTransact = (XListView) findViewById(R.id.lsTransact);
        lsTransact.setXListViewListener(this);
        lsTransact.setPullRefreshEnable(true);
        // Load-more stays off until a response shows that more pages remain.
        lsTransact.setPullLoadEnable(false);
        lsTransact.setAdapter(mTransactAdapter);
        lsTransact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked row's order_id is what opens the details screen.
                HelpOrders order = (HelpOrders) parent.getItemAtPosition(position);
                Intent intent = new Intent(HelpOrdersActivity.this, OrderDetailsActivity.class);
                intent.putExtra("order_id", order.getOrder_id());
                intent.putExtra("order_type", OrderDetailsActivity.ORDER_TYPE_FROM_MAP);
                startActivity(intent);
            }
        });
        access_toekn = BaseApplication.getAccessToken(this);
        // Without a token no request is sent here, and the list stays empty until a refresh or tab
        // selection.
        if (!TextUtils.isEmpty(access_toekn)) {
            getTransact(String.valueOf(mPage));
        }
    }

    @Override
    protected void titleRightButtonEvent() {
        randomOne();
    }

    private void initVaule() {
        mViewArray.add(timeTabView);
        mViewArray.add(distanceTabView);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("时间");
        mTextArray.add("距离");
        // setValue pairs titles with views by index, so mTextArray and mViewArray must keep the
        // same order.
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle("时间", 0);
        expandTabView.setTitle("距离", 1);
    }

    private void initListener() {
        timeTabView.setOnSelectListener(new TimeTabView.OnSelectListener() {
            @Override
            public void getValue(String value, String showText) {
                // Both listeners ignore value and pass only showText; the filter value is found
                // again from the text by judgeTime or judgeDistance.
                onRefresh(timeTabView, showText);
            }
        });
        distanceTabView.setOnSelectListener(new DistanceTabView.OnSelectListener() {
            @Override
            public void getValue(String value, String showText) {
                onRefresh(distanceTabView, showText);
            }
        });
    }

    /**
     * 根据传递过来的距离显示内容判断距离参数
     */
    private String judgeDistance(String text) {
        // Looks text up in distance_array and returns the entry at the same index of
        // distance_value, so the two arrays must stay parallel. For example, text equal to
        // distance_array[2] returns distance_value[2]. Unmatched text returns "", which is then
        // sent as the distance.
        String distance = "";
        String[] distanceArray = getResources().getStringArray(R.array.distance_array);
        String[] distanceValueArray = getResources().getStringArray(R.array.distance_value);
        for (int i = 0; i < distanceArray.length; i++) {
            if (text.equals(distanceArray[i])) {
                distance = distanceValueArray[i];
                break;
            }
        }
        return distance;
    }

    private void onRefresh(View view, String showText) {
        // Closes the open tab panel before the list reloads.
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
        // A position of -1 changes neither filter but still reloads page 1.
        if (position == 0) {
            time = judgeTime(showText);
        } else if (position == 1) {
            distance = judgeDistance(showText);
        }
        // Any filter change restarts from page 1, so the response replaces the list.
        mPage = 1;
        getTransact(String.valueOf(mPage));
    }

    /**
     * 根据传递过来的时间显示内容判断时间参数
     */
    private String judgeTime(String text) {
        // Works like judgeDistance: parallel lookup from help_response_time_array to
        // help_response_time_value, with "" when nothing matches.
        String time = "";
        String[] timeArray = getResources().getStringArray(R.array.help_response_time_array);
        String[] timeValueArray = getResources().getStringArray(
                R.array.help_response_time_value);
        for (int i = 0; i < timeArray.length; i++) {
            if (text.equals(timeArray[i])) {
                time = timeValueArray[i];
                break;
            }
        }
        return time;
    }

    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            // Compares by identity, so only the exact view instances added in initVaule match.
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when onPressBack reports that no open panel was closed.
        if (!expandTabView.onPressBack()) {
            finish();
        }
    }

    /**
     * Fetches one page of orders using the current time and distance filters. Page "1" replaces
     * the list and any later page appends to it; mPage becomes the page only once it has come.
     */
    private void getTransact(final String page) {
        BaseReq req = new OrdersReq(access_toekn, distance, time,  BaseApplication.getLatitude(this), BaseApplication.getLogtitude
                (this), page);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // Both indicators are stopped on any response, whether it was a refresh or a
                // load-more.
                lsTransact.stopLoadMore();
                lsTransact.stopRefresh();
                OrdersResp resp = new Gson().fromJson(response.toString(), OrdersResp.class);
                if (resp.isSuccess()) {
                    // Callers build page with String.valueOf, so page 1 always arrives as "1".
                    if (page.equals("1")) {
                        mOrderLists.clear();
                    }
                    // mPage moves only on success, so a failed load-more asks for the same page
                    // again.
                    mPage = Integer.valueOf(page);
                    List<HelpOrders> orderLists = resp.getData().getOrder_lists();
                    // An empty first page shows the empty view and the "random one" dialog.
                    if (orderLists.size() == 0 && page.equals("1")) {
                        noTransact.setVisibility(View.VISIBLE);
                        initDialog();
                    } else {
                        noTransact.setVisibility(View.GONE);
                    }
                    // Example: with total_pages "3", loading page 2 gives 2 < 3 and enables
                    // load-more, while page 3 disables it. total_pages must parse as an integer or
                    // Integer.valueOf throws NumberFormatException.
                    if (mPage < Integer.valueOf(resp.getData().getTotal_pages())) {
                        lsTransact.setPullLoadEnable(true);
                    } else {
                        lsTransact.setPullLoadEnable(false);
                    }
                    // Adding after the clear above makes page 1 replace the list and later pages
                    // append to it.
                    mOrderLists.addAll(orderLists);
                    mTransactAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                // On failure the list is left unchanged and only the indicators are stopped.
                lsTransact.stopLoadMore();
                lsTransact.stopRefresh();
            }
        });
        request.setTag(REQUEST_TAG);
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the queued list requests that carry REQUEST_TAG when the activity is destroyed.
        NetworkClient.getInstance(this).getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * Renders rows straight from the list it is given, which is mOrderLists itself, so it shows
     * whatever the callbacks leave there.
     */
    private class TransactAdapter extends BaseAdapter {
        private BaseActivity mContext;
        private List<HelpOrders> mList;

        public TransactAdapter(BaseActivity context, List<HelpOrders> list) {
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
            // Every item id is 0; the item click handler reads the order through
            // getItemAtPosition, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HelpOrders mTransact = mList.get(position);
            ViewHolder holder;
            // Rows are inflated and their views looked up only once; recycled rows reuse the
            // holder stored in the tag. Because a recycled row keeps its old contents, each field
            // below is set on every call, with an empty text, default image or zero rating as the
            // fallback.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_transact, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
                holder.tvComment = (TextView) convertView
                        .findViewById(R.id.tvComment);
                holder.ratingBar = (RatingBar) convertView
                        .findViewById(R.id.ratingBar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The time is only formatted when it is all digits. Otherwise the row shows no time.
            if (!TextUtils.isEmpty(mTransact.getTime()) && TextUtils.isDigitsOnly(mTransact.getTime())) {
                holder.tvTime.setText(DateUtils.formatTime(mTransact.getTime()));
            } else {
                holder.tvTime.setText("");
            }
            holder.tvName.setText(mTransact.getNickname());
            holder.tvText.setText(mTransact.getContent());
            holder.tvComment.setText("评论:" + mTransact.getComment_count());

            if (!TextUtils.isEmpty(mTransact.getHeadimgurl())) {
                ImageLoader.getInstance().displayImage(
                        mTransact.getHeadimgurl(), holder.ivHead);
            } else {
                holder.ivHead.setImageResource(R.mipmap.ic_head);
            }
            // A new listener is attached on every bind so it captures this row's order and
            // replaces the one from the row's earlier use.
            holder.ivHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping one's own avatar opens UserCenterActivity with no extras; any other
                    // user opens UserCenterOtherActivity with that user_id.
                    if (BaseApplication.getUserId(mContext).equals(
                            mTransact.getUser_id())) {
                        Intent intent = new Intent(mContext,
                                UserCenterActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,
                                UserCenterOtherActivity.class);
                        intent.putExtra("user_id", mTransact.getUser_id());
                        startActivity(intent);
                    }
                }
            });
            // The rating is only set when a score is present; without one it is empty. A
            // non-numeric score throws NumberFormatException.
            if (!TextUtils.isEmpty(mTransact.getScore())) {
                holder.ratingBar.setRating(Float.parseFloat(mTransact.getScore()));
            } else {
                holder.ratingBar.setRating(0);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvText;
            TextView tvTime;
            ImageView ivHead;
            TextView tvComment;
            RatingBar ratingBar;
        }

    }

    /**
     * 获取随机一个
     */
    private void randomOne() {
        // The request sends only the token and location; the time and distance filters are not
        // included.
        BaseReq req = new RandomReq(access_toekn, BaseApplication.getLatitude(this), BaseApplication.getLogtitude(this));
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                RandomResp resp = new Gson().fromJson(response.toString(), RandomResp.class);
                if (resp.isSuccess()) {
                    HelpOrders order = new HelpOrders();
                    // A non-empty order_id means an order came back, and the list becomes that
                    // single order; the load-more setting is left as it was.
                    if (!TextUtils.isEmpty(resp.getData().getOrder_id())) {
                        mOrderLists.clear();
                        mOrderLists.add(resp.getData());
                        noTransact.setVisibility(View.GONE);
                        mTransactAdapter.notifyDataSetChanged();
                    } else {
                        // With no order the empty view is shown, but the current list items are
                        // kept.
                        noTransact.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always starts again from page 1.
        mPage = 1;
        getTransact(String.valueOf(mPage));
    }

    @Override
    public void onLoadMore() {
        // Example: after page 2 has loaded, this asks for "3"; mPage changes only once that page
        // arrives.
        getTransact(String.valueOf(mPage + 1));
    }

    /**
     * Shown when the first page is empty. The first button only closes the dialog so the user can
     * change the filters; the second fetches a random order.
     */
    private void initDialog() {
        final CustomDialog dialog = new CustomDialog();
        dialog.init("没有搜寻到帮助", "重新设置", "随机一个", R.mipmap.ico_question,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        randomOne();
                        // After queueing the random request, the dialog is closed only when the
                        // top activity of the most recent task is this class.
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                        if (info.topActivity.getClassName().equals("com.tallanor.helpeach.activity.HelpOrdersActivity")) {
                            dialog.dismiss();
                        } // 判断顶部 Activity
                    }
                });

        dialog.show(getSupportFragmentManager(), "random");
    }

    @Override
    protected void onStop() {
        // Stopping does not cancel the list requests; they are cancelled only in onDestroy.
        super.onStop();

    }
}
