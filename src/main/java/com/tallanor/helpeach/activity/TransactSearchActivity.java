/*
 * Searches transaction orders by keyword within the user's current city, and shows the stored
 * search history while the keyword box is empty. A keyword search or a pull-to-refresh asks for
 * page 1, and load-more asks for the page after mPage. The getTransact listener fills the shared
 * mOrderLists that TransactAdapter displays, and toggles the empty panel and load-more. History
 * keys come from SearchHistoryDao into mSearchLists. They are reloaded on resume, on each text
 * change and after clearing. initView, run from onCreate, must come first because it creates the
 * adapters and reads the access token that every request sends.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.dao.CityDao;
import com.tallanor.helpeach.database.dao.SearchHistoryDao;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.database.model.SearchHistory;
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
import com.tallanor.helpeach.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransactSearchActivity extends BaseTitleActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Both adapters hold these same list objects by reference, so the lists are changed in place
     * and then followed by notifyDataSetChanged.
     */
    private SearchHistoryAdapter mSearchAdapter;
    private TransactAdapter mTransactAdapter;
    private List<String> mSearchLists = new ArrayList<String>();
    private List<TransactOrderLists> mOrderLists = new ArrayList<TransactOrderLists>();
    private Button btnClearHistory, btnSearch;
    private ListView lsSearch;
    private XListView lsTransact;
    private EditText etKeyword;
    private FrameLayout flReturn;
    /**
     * Read once in initView and passed to every getTransact call.
     */
    private String access_toekn;
    /**
     * Number of the last page received successfully, starting at 1.
     */
    private int mPage = 1;
    /**
     * Panel shown when a received page holds no orders.
     */
    private RelativeLayout noTransact;
    /**
     * History container, visible only when history exists and the keyword box is empty.
     */
    private LinearLayout mLinear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transact_search);
        initView();
    }

    /**
     * 获取 城市编号
     */
    private String getCityCode(String cityName) {
        List<City> mCityLists = new ArrayList<City>();
        mCityLists = CityDao.getInstance(this).queryCityCode(cityName);
        return mCityLists.get(0).getCityCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history each time the screen returns to the foreground, so the panel matches
        // what is stored.
        getHistoryKeys();
    }

    /**
     * Blank or whitespace-only input only shows a toast. Otherwise it asks for page 1 with the
     * trimmed keyword, showing the listener's dialog, and then stores the keyword in history.
     */
    public void keywordSearch(View v) {
        if (!TextUtils.isEmpty(etKeyword.getText().toString().trim())) {
            mPage = 1;
            getTransact(access_toekn, getCityCode(BaseApplication.getCity(this).getCityName()), etKeyword.getText().toString().trim(), String.valueOf(mPage), true);
            SearchHistoryDao.getInstance(getApplicationContext()).insert(etKeyword.getText().toString());
        } else {
            Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_LONG).show();
        }
    }

    public void returnClick(View v) {
        finish();
    }

    /**
     * After clearing, getHistoryKeys finds no rows, which empties mSearchLists and hides mLinear.
     */
    public void cleanHistory(View v) {
        SearchHistoryDao.getInstance(getApplicationContext()).clear();
        getHistoryKeys();
    }

    /**
     * The adapters must exist before setAdapter is called. Load-more starts disabled, and
     * onSuccess enables it only when more pages remain.
     */
    private void initView() {
        noTransact = (RelativeLayout) findViewById(R.id.noHistory);
        mTransactAdapter = new TransactAdapter(this, mOrderLists);//定义适配器
        mSearchAdapter = new SearchHistoryAdapter(mSearchLists);//SearchLists替换成历史记录数据
        lsTransact = (XListView) findViewById(R.id.lsTransact);
        lsTransact.setXListViewListener(this);//定义刷新与加载
        lsTransact.setPullRefreshEnable(true);
        lsTransact.setPullLoadEnable(false);

        lsSearch = (ListView) findViewById(R.id.lsSearch);
        etKeyword = (EditText) findViewById(R.id.etKeyword);
        lsTransact.setAdapter(mTransactAdapter);
        lsSearch.setAdapter(mSearchAdapter);
        btnClearHistory = (Button) findViewById(R.id.btnClearHistory);
        flReturn = (FrameLayout) findViewById(R.id.layout_title_left);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        mLinear = (LinearLayout) findViewById(R.id.linear);
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = etKeyword.getText().toString();
                // Keeps the cursor at the end, which matters when a history click replaces the
                // whole text.
                etKeyword.setSelection(content.length());
                // With text, getHistoryKeys hides mLinear and the search button appears. With
                // empty text, the results and button are hidden, and mLinear shows again if any
                // history exists.
                if (!TextUtils.isEmpty(content)) {
                    getHistoryKeys();
                    noTransact.setVisibility(View.GONE);
                    btnSearch.setVisibility(View.VISIBLE);
                } else {
                    getHistoryKeys();
                    lsTransact.setVisibility(View.GONE);
                    btnSearch.setVisibility(View.GONE);
                    noTransact.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lsSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires onTextChanged but does not search; the user still has to
                // press search.
                etKeyword.setText(mSearchLists.get(position));
            }
        });
        lsTransact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter rather than mOrderLists by index,
                // so the position is resolved by whatever adapter the list view wraps.
                TransactOrderLists order = (TransactOrderLists) parent.getItemAtPosition(position);
                Intent intent = new Intent(TransactSearchActivity.this, OrderDetailsActivity.class);
                intent.putExtra("order_id", order.getOrder_id());
                startActivity(intent);
            }
        });
        access_toekn = BaseApplication.getAccessToken(this);
    }

    @Override
    public void onRefresh() {
        // Asking for page "1" makes onSuccess clear mOrderLists before adding, so a refresh
        // replaces the list rather than appending to it.
        mPage = 1;
        // Unlike keywordSearch, this sends the keyword untrimmed and shows no dialog.
        getTransact(access_toekn, getCityCode(BaseApplication.getCity(this).getCityName()), etKeyword.getText().toString(), String.valueOf(mPage), false);
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page; onSuccess advances this field only when that page has come, and
        // then reads it to decide whether more pages remain.
        getTransact(access_toekn, getCityCode(BaseApplication.getCity(this).getCityName()), etKeyword.getText().toString(), String.valueOf(mPage + 1), false);
    }

    // 获取交易列表
    private void getTransact(String access_token, String city_code, String keyword, final String page, Boolean showDialog) {

        // The time sort and the null arguments are fixed for this search. Only the token, city, page and
        // keyword vary between calls.
        BaseReq req = new TransactReq(access_token, city_code, null, RequestConstants.ORDER_BY_TIME, null, null, page, keyword);
        // The page is captured as a final string so the callback knows which page this response
        // answers, whatever else was requested meanwhile.
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, showDialog) {

            @Override
            public void onSuccess(JSONObject json) {
                // Both indicators are stopped, since either a refresh or a load-more may have
                // started this request.
                lsTransact.stopLoadMore();
                lsTransact.stopRefresh();
                TransactResp resp = new Gson().fromJson(json.toString(), TransactResp.class);
                if (resp.isSuccess()) {
                    // Only a first-page response replaces the list; any other page appends to it.
                    if (page.equals("1")) {
                        mOrderLists.clear();
                    }
                    // mPage changes only here, so after a failed load-more the next attempt asks
                    // for the same page again.
                    mPage = Integer.valueOf(page);
                    TransactResp pResp = new Gson().fromJson(json.toString(), TransactResp.class);
                    List<TransactOrderLists> orderLists = pResp.getData().getOrder_lists();
                    // Results replace the history panel once a page arrives.
                    mLinear.setVisibility(View.GONE);
                    // The emptiness check looks at the page just received, not at the accumulated
                    // mOrderLists.
                    if (orderLists.size() == 0) {
                        noTransact.setVisibility(View.VISIBLE);
                        lsTransact.setVisibility(View.GONE);
                    } else {
                        noTransact.setVisibility(View.GONE);
                        lsTransact.setVisibility(View.VISIBLE);
                        mOrderLists.addAll(orderLists);
                        mTransactAdapter.notifyDataSetChanged();
                    }
                    // Compares the field mPage, now the page argument, against the server's page
                    // count. For example, mPage 2 with total_pages "3" keeps load-more on, and
                    // mPage 3 turns it off.
                    if (mPage < Integer.valueOf(resp.getData().getTotal_pages())) {
                        lsTransact.setPullLoadEnable(true);
                    } else {
                        lsTransact.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                // After the base listener's handling, the indicators are stopped so the list does
                // not stay in its loading state.
                super.onError(error);
                lsTransact.stopLoadMore();
                lsTransact.stopRefresh();
            }
        });
        // The request runs asynchronously on the shared queue, and the listener methods run later
        // with the response.
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Rebuilds mSearchLists in place rather than assigning a new list, because the adapter keeps
     * the original reference. For example, with two stored keys and an empty box, mLinear shows;
     * typing "a" hides it.
     */
    private void getHistoryKeys() {
        mSearchLists.clear();
        List<SearchHistory> list = SearchHistoryDao.getInstance(getApplicationContext()).queryForAll();
        for (SearchHistory his : list) {
            mSearchLists.add(his.getKey());
        }
        mSearchAdapter.notifyDataSetChanged();
        if (list != null && list.size() != 0) {
            if (etKeyword.getText().toString().length() == 0) {
                mLinear.setVisibility(View.VISIBLE);

            } else {
                mLinear.setVisibility(View.GONE);
            }
        } else {
            mLinear.setVisibility(View.GONE);
        }

    }

    /**
     * Row adapter over mOrderLists. getItemId always returns 0, so click handlers look up the item
     * instead of relying on ids.
     */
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TransactOrderLists mTransact = mList.get(position);
            ViewHolder holder;
            // Rows are recycled, so every field below is set in both branches of each check.
            // Otherwise a reused row would keep the previous order's time, avatar or rating.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_transact, null);
                holder = new ViewHolder();

                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The time is formatted only when it is a non-empty string of digits. Any other value
            // clears it.
            if (!TextUtils.isEmpty(mTransact.getTime()) && TextUtils.isDigitsOnly(mTransact.getTime()))
                holder.tvTime.setText(DateUtils.formatTime(mTransact.getTime()));
            else
                holder.tvTime.setText("");
            holder.tvName.setText(mTransact.getNickname());
            holder.tvText.setText(mTransact.getContent());
            if (!TextUtils.isEmpty(mTransact.getHeadimgurl())) {
                ImageLoader.getInstance().displayImage(mTransact.getHeadimgurl(), holder.ivHead);
            } else
                holder.ivHead.setImageResource(R.mipmap.ic_head);

            // The listener is replaced on each bind so it captures this row's order. If the
            // order's user_id equals the logged-in user's id, the click opens the user's own
            // center. Otherwise it opens the other user's page with user_id as an extra.
            holder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            // Shows the count after a fixed label prefix, e.g. a count of 3 appears as the label
            // followed by 3.
            holder.tvComment.setText("评论:" + mTransact.getComment_count());
            // The score is parsed only when it is present; without one the rating is empty. A score
            // that is present but not numeric makes parseFloat throw.
            if (!TextUtils.isEmpty(mTransact.getScore()))
                holder.ratingBar.setRating(Float.parseFloat(mTransact.getScore()));
            else
                holder.ratingBar.setRating(0);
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
     * Shows one text row per history key, in the order the DAO returned them, reusing each row's
     * cached TextView.
     */
    class SearchHistoryAdapter extends BaseAdapter {
        private List<String> mList;

        public SearchHistoryAdapter(List<String> list) {
            mList = list;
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String key = mList.get(position);
            ViewCache cache;
            if (convertView == null) {
                cache = new ViewCache();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_search_key_history, null);
                cache.tv = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(cache);
            } else {
                cache = (ViewCache) convertView.getTag();
            }
            cache.tv.setText(key);
            return convertView;
        }

        class ViewCache {
            private TextView tv;
        }
    }

}
