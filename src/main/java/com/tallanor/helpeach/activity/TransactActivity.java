/*
 * Lists orders in a paged, pull-to-refresh list filtered by three dropdown tabs for city, status
 * and sort. The filters live in cityName, status and order, and the page in mPage. A tab selection
 * changes one filter through onRefresh(View, String) and reloads page 1; pull-to-refresh reloads
 * page 1 without a dialog, and load-more asks for mPage + 1. getTransact sends each request with
 * the city name turned into a code by a local database lookup. Its handler clears the list only
 * for page 1, records the page, appends the rows, toggles the empty view and turns on load-more
 * while pages remain. Tapping a row opens that order's details, and tapping an avatar opens the
 * user's own center or the other user's.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.dao.CityDao;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.model.TransactOrderLists;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.TransactReq;
import com.tallanor.helpeach.network.resp.TransactResp;
import com.tallanor.helpeach.utils.DateUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.tallanor.helpeach.view.ExpandTabView;
import com.tallanor.helpeach.view.LeftTabView;
import com.tallanor.helpeach.view.MiddleTabView;
import com.tallanor.helpeach.view.RightTabView;
import com.tallanor.helpeach.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransactActivity extends BaseTitleActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    private ExpandTabView expandTabView;
    /**
     * Tab content views in tab order, 0 city, 1 status, 2 sort; getPositon turns a tab view into
     * its index by this order.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private LeftTabView viewLeft;
    private MiddleTabView viewMiddle;
    private RightTabView viewRight;
    private TransactAdapter mTransactAdapter;
    /**
     * Shared by reference with mTransactAdapter; getTransact clears and appends to it.
     */
    private List<TransactOrderLists> mOrderLists = new ArrayList<TransactOrderLists>();
    private RelativeLayout noTransact;
    private XListView lsTransact;
    /**
     * Read once in initView and reused by every later request.
     */
    private String access_toekn;
    private String CityCode;
    /**
     * Replaced in initView by the application's saved city, then by city tab choices.
     */
    private String cityName = "南京";
    private String status = RequestConstants.ORDER_STATUS_CREATE;
    private String order = RequestConstants.ORDER_BY_TIME;
    /**
     * Page of the last successful response, starting at 1.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transact);

        initView();
        addAdView();
        initVaule();
        initListener();
    }

    private void addAdView() {
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("AD_ID", "trading_hall");
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.layout_ad_content, fragment).commit();
    }

    /**
     * Looks the city name up in the local city table and returns the code of the first row found.
     */
    private String getCityCode(String mCity) {
        List<City> mList = new ArrayList<City>();
        mList = CityDao.getInstance(this).queryCityCode(mCity);
        return mList.get(0).getCityCode().toString();
    }

    private void initView() {
        initTitleBar(getString(R.string.transact_room), null,
                R.drawable.btn_back_selector, null,
                R.drawable.btn_search_selector);

        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        viewLeft = new LeftTabView(this);
        viewMiddle = new MiddleTabView(this);
        viewRight = new RightTabView(this);
        noTransact = (RelativeLayout) findViewById(R.id.noHistory);

        mTransactAdapter = new TransactAdapter(this, mOrderLists);
        lsTransact = (XListView) findViewById(R.id.lsTransact);
        lsTransact.setXListViewListener(this);
        lsTransact.setPullRefreshEnable(true);
        // Load-more stays off until a response shows that pages remain.
        lsTransact.setPullLoadEnable(false);
        lsTransact.setAdapter(mTransactAdapter);
        lsTransact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TransactOrderLists order = (TransactOrderLists) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent(TransactActivity.this,
                        OrderDetailsActivity.class);
                // OrderDetailsActivity receives the order id under the extra key "order_id".
                intent.putExtra("order_id", order.getOrder_id());
                startActivity(intent);
            }

        });

        // cityName is taken from the saved city, so later refreshes use the same city as the first
        // load.
        cityName = BaseApplication.getCity(this).getCityName();
        access_toekn = BaseApplication.getAccessToken(this);
        // status is "6" with or without a token, like the first load below, which asks for "6"
        // and "1" to match the "已完成" and time-sort tab titles set in initVaule.
        status = RequestConstants.ORDER_STATUS_FINISH;
        // The first load uses page 1 and an empty keyword and shows a dialog, with latitude and
        // longitude from the application.
        getTransact(access_toekn, getCityCode(BaseApplication.getCity(this).getCityName()),
                RequestConstants.ORDER_STATUS_FINISH, RequestConstants.ORDER_BY_TIME, BaseApplication.getLatitude(this), BaseApplication.getLogtitude(this)
                , String.valueOf(mPage), "", true);
    }

    /**
     * Pairs the three labels with their tab views and sets initial titles for the saved city,
     * "已完成" and time sort, which match the filters of the first load.
     */
    private void initVaule() {
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("城市");
        mTextArray.add("状态");
        mTextArray.add("排序");
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle(BaseApplication.getCity(this).getCityName(), 0);
        expandTabView.setTitle("已完成", 1);
        expandTabView.setTitle("按时间排序", 2);
    }

    @Override
    protected void titleRightButtonEvent() {
        Intent intent = new Intent(this, TransactSearchActivity.class);
        startActivity(intent);
    }

    private void initListener() {
        // Each tab reports its display text; only showText is passed on, and onRefresh maps it
        // back to a filter value.
        viewMiddle.setOnSelectListener(new MiddleTabView.OnSelectListener() {

            @Override
            public void getValue(String value, String showText) {
                onRefresh(viewMiddle, showText);
            }
        });
        viewLeft.setOnSelectListener(new LeftTabView.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(viewLeft, showText);
            }
        });
        viewRight.setOnSelectListener(new RightTabView.OnSelectListener() {

            @Override
            public void getValue(String value, String showText) {
                onRefresh(viewRight, showText);
            }
        });
    }

    /**
     * Maps the status tab's text to a request constant and also stores it in status. For example
     * "进行中" gives ORDER_STATUS_RESPONSE, and any text other than the three known labels gives
     * ORDER_STATUS_CANCEL.
     */
    private String judgeStatus(String content) {
        if (content.equals("已发布")) {
            status = RequestConstants.ORDER_STATUS_CREATE;
        } else if (content.equals("进行中")) {
            status = RequestConstants.ORDER_STATUS_RESPONSE;
        } else if (content.equals("已完成")) {
            status = RequestConstants.ORDER_STATUS_FINISH;
        } else {
            status = RequestConstants.ORDER_STATUS_CANCEL;
        }
        return status;
    }

    /**
     * "按时间排序" gives ORDER_BY_TIME, and any other text gives ORDER_BY_DISTANCE; the result is also
     * stored in order.
     */
    private String judgeOrder(String text) {
        if (text.equals("按时间排序")) {
            order = RequestConstants.ORDER_BY_TIME;
        } else {
            order = RequestConstants.ORDER_BY_DISTANCE;
        }
        return order;
    }

    /**
     * Closes the open dropdown, retitles the tab if its text changed, stores the new filter by tab
     * index, then reloads page 1 with a dialog. For example, choosing "已发布" in the status tab
     * gives position 1, sets status to ORDER_STATUS_CREATE and requests page 1.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0
                && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }

        if (position == 0) {
            cityName = showText;
        } else if (position == 1) {
            status = judgeStatus(showText);
        } else {
            order = judgeOrder(showText);
        }

        mPage = 1;
        getTransact(access_toekn, getCityCode(cityName),
                status, order, BaseApplication.getLatitude(this), BaseApplication.getLogtitude(this),
                String.valueOf(mPage), "", true);
    }

    /**
     * Matches by reference and returns -1 when the view is not one of the three tabs.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // When onPressBack returns true the press is spent on it and the activity stays open;
        // otherwise it finishes.
        if (!expandTabView.onPressBack()) {
            finish();
        }

    }

    private class TransactAdapter extends BaseAdapter {

        private BaseActivity mContext;
        private List<TransactOrderLists> mList;

        public TransactAdapter(BaseActivity context, List<TransactOrderLists> list) {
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

        /**
         * Recycled rows reuse the ViewHolder kept in their tag, so the views are looked up only
         * when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TransactOrderLists mTransact = mList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_transact, null);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tvName);
                holder.ivHead = (CircleImageView) convertView
                        .findViewById(R.id.ivHead);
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
            // Time is formatted only when it is all digits; a row with a bad time shows none, and
            // the rating likewise is empty when score is empty.
            if (!TextUtils.isEmpty(mTransact.getTime()) && TextUtils.isDigitsOnly(mTransact.getTime())) {
                holder.tvTime.setText(DateUtils.formatTime(mTransact.getTime()));
            } else {
                holder.tvTime.setText("");
            }
            holder.tvComment.setText("评论:" + mTransact.getComment_count());
            holder.tvName.setText(mTransact.getNickname());
            holder.tvText.setText(mTransact.getContent());

            if (!TextUtils.isEmpty(mTransact.getHeadimgurl())) {
                ImageLoader.getInstance().displayImage(mTransact.getHeadimgurl(),
                        holder.ivHead);
            } else {
                holder.ivHead.setImageResource(R.mipmap.ic_head);
            }
            // A new listener is set on every bind so it captures this row's order and not one from
            // an earlier use of the recycled view.
            holder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The signed-in user's own avatar opens UserCenterActivity with no extras; any
                    // other user opens UserCenterOtherActivity with "user_id".
                    if (!BaseApplication.getUserId(mContext).equals(mTransact.getUser_id())) {
                        Intent intent = new Intent(mContext, UserCenterOtherActivity.class);
                        intent.putExtra("user_id", mTransact.getUser_id());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, UserCenterActivity.class);
                        startActivity(intent);
                    }
                }
            });

            // The score string is parsed as the star count, for example "4.5" gives a rating of
            // 4.5; an empty score shows 0.
            if (!TextUtils.isEmpty(mTransact.getScore())) {
                holder.ratingBar.setRating(Float.parseFloat(mTransact.getScore()));
            } else {
                holder.ratingBar.setRating(0);
            }
            return convertView;
        }

        class ViewHolder {
            CircleImageView ivHead;
            TextView tvName;
            TextView tvTime;
            TextView tvText;
            TextView tvComment;
            RatingBar ratingBar;
        }
    }

    /**
     * page is a string and is echoed back into mPage on success; showDialog is passed to the
     * listener.
     */
    private void getTransact(String access_token, final String city_code, String order_status,
                             String sort_type, String lat, String lng, final String page, String keyword, Boolean showDialog) {
        final BaseReq baseReq = new TransactReq(access_token, city_code, order_status, sort_type,
                lat, lng, page, keyword);
        CommonRequest request = new CommonRequest(this, baseReq,
                new CommonListener<JSONObject>(this, showDialog) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        TransactResp resp = new Gson().fromJson(response.toString(),
                                TransactResp.class);
                        // Both indicators are stopped on every response, failed or not, so neither
                        // pull state stays open.
                        lsTransact.stopLoadMore();
                        lsTransact.stopRefresh();
                        if (resp.isSuccess()) {
                            // Only a page-1 response clears the list; later pages append to it,
                            // building one growing list.
                            if (page.equals("1")) {
                                mOrderLists.clear();
                            }
                            mPage = Integer.valueOf(page);

                            TransactResp pResp = new Gson().fromJson(response.toString(), TransactResp.class);
                            List<TransactOrderLists> orderLists = pResp.getData().getOrder_lists();
                            // The empty view follows the size of the page just received.
                            if (orderLists.size() == 0) {
                                noTransact.setVisibility(View.VISIBLE);
                            } else {
                                noTransact.setVisibility(View.GONE);
                            }

                            // mPage is now the page this response was for, so this decides from
                            // that page.
                            if (mPage < Integer.valueOf(resp.getData().getTotal_pages())) {
                                // For example, page 2 with total_pages "3" turns load-more on, and
                                // page 3 of 3 turns it off.
                                lsTransact.setPullLoadEnable(true);
                            } else {
                                lsTransact.setPullLoadEnable(false);
                            }

                            mOrderLists.addAll(orderLists);
                            mTransactAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);

                        lsTransact.stopLoadMore();
                        lsTransact.stopRefresh();
                    }
                });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        getTransact(access_toekn, getCityCode(cityName), status
                , order, BaseApplication.getLatitude(this), BaseApplication.getLogtitude(this), String.valueOf(mPage), "", false);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised only when the next page has come, so a failed load-more asks
        // for the same page again.
        getTransact(access_toekn, getCityCode(cityName), status
                , order, BaseApplication.getLatitude(this), BaseApplication.getLogtitude(this), String.valueOf(mPage + 1), "", false);
    }

    @Override
    public void onClick(View v) {
    }
}
