/*
 * Lets the user pick one city from those marked open, listed under letter headers, and returns
 * that city's code and name to the caller. loadCities fills two parallel lists once in onCreate,
 * before the adapter is built. The adapter reads both lists by the same position. The item click
 * reads mCities at that position to build the result intent.
 */
package com.tallanor.helpeach.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.dao.CityDao;
import com.tallanor.helpeach.database.model.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择城市：开通的城市按首字母分组；点选后以 RESULT_OK 返回 "city_code" 与 "city_name"。
 */
public class CitySelectActivity extends BaseTitleActivity {

    /**
     * 索引字母，CityDao.queryAllByLetter 按此顺序分组；拼音不以 A-Z 开头的城市在 "#" 下。
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Open cities in display order. Index i here matches index i in mHeaders and the ListView
     * position.
     */
    private final List<City> mCities = new ArrayList<City>();

    /**
     * 与 mCities 对应：分组第一个城市的字母，其余为 null。
     */
    private final List<String> mHeaders = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        initTitleBar("选择城市", null, R.drawable.btn_back_selector, null, NO_RES_ID);
        // Must run before the adapter is set so that getCount sees the filled lists. If the DAO
        // returns null, both lists stay empty and the tvEmpty view is shown.
        loadCities();
        ListView listView = (ListView) findViewById(R.id.lvCity);
        listView.setEmptyView(findViewById(R.id.tvEmpty));
        listView.setAdapter(new CityAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no separate header rows because headers are drawn inside the city
                // rows, so position indexes mCities directly.
                City city = mCities.get(position);
                Intent data = new Intent();
                data.putExtra("city_code", city.getCityCode());
                data.putExtra("city_name", city.getCityName());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadCities() {
        // The loop does not sort, so the map's iteration order decides the group order on screen.
        Map<String, List<City>> byLetter = CityDao.getInstance(this).queryAllByLetter();
        if (byLetter == null) {
            return;
        }
        for (Map.Entry<String, List<City>> entry : byLetter.entrySet()) {
            String header = entry.getKey();
            for (City city : entry.getValue()) {
                // Closed cities are skipped before a header is taken, so a group with no open city
                // adds nothing and its letter never appears.
                if (city.isOpen()) {
                    mCities.add(city);
                    mHeaders.add(header);
                    // Only the first open city of a group keeps the letter. For example, group "B"
                    // holding a closed, an open and another open city adds the headers "B" and
                    // null.
                    header = null;
                }
            }
        }
    }

    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public Object getItem(int position) {
            return mCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_city_select, parent, false);
            }
            TextView tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
            String header = mHeaders.get(position);
            // Rows are recycled, so visibility is set on every call. Otherwise a reused header row
            // would still show its letter above a city that is not first in its group.
            tvLetter.setVisibility(header == null ? View.GONE : View.VISIBLE);
            tvLetter.setText(header);
            ((TextView) convertView.findViewById(R.id.tvCityName)).setText(mCities.get(position).getCityName());
            return convertView;
        }
    }
}
