/*
 * Lets the user pick a place. Typing in the input field asks for keyword suggestions in the stored
 * city. Each suggestion becomes a list entry, and entries with a uid are then completed one at a
 * time by POI detail searches that add their address and coordinates. When opened with a
 * "location" argument, it first reverse-geocodes that point and lists the nearby POIs, marking the
 * one whose name and address equal the passed ones. dataList and index are shared by every
 * callback, and the detail walk relies on index naming the entry whose result is awaited.
 */
package com.tallanor.helpeach.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.navisdk.util.common.StringUtils;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.IndexActivity;
import com.tallanor.helpeach.adapter.SerPlaceAdapter;
import com.tallanor.helpeach.adapter.SerPlaceBean;
import com.tallanor.helpeach.utils.Logger;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述: 搜索地点
 */
public class SerPlaceFragment extends Fragment {

    /**
     * Runs the sequential POI detail searches; initPoi replaces it on each suggestion result, and
     * its listener writes into dataList at index.
     */
    private PoiSearch mPoiSearch;

    /**
     * Asked for suggestions on every edit of inputTxt.
     */
    private SuggestionSearch suggestionSearch;

    private ListView listView;

    private EditText inputTxt;

    /**
     * Set by the cast in onAttach, so a host that is not an IndexActivity fails there with
     * ClassCastException.
     */
    private IndexActivity activity;

    /**
     * Read from preferences in onCreateView; every suggestion request is limited to this city.
     */
    private String city;

    private SerPlaceAdapter serPlaceAdapter;

    private Button inputBtn;

    /**
     * Position in dataList of the entry whose POI detail result is awaited; the suggestion
     * listener sets it, and processData advances it.
     */
    private int index = 0;

    /**
     * Taken with addressInfo from the arguments; a listed place whose name and address equal both
     * is marked selected.
     */
    private String addressName;

    private String addressInfo;

    /**
     * Entries shown by the list; the adapter is handed this same list, which suggestion results
     * clear and the reverse geocode appends to.
     */
    List<SerPlaceBean> dataList = new ArrayList<>();

    /**
     * Created in initData and used only for the reverse geocode of the passed location.
     */
    private GeoCoder geoCoder = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (IndexActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The city and both search objects are set up before initView, whose text listener calls
        // suggestionSearch; initData runs after it, since its geocode callback uses
        // serPlaceAdapter.
        city = PreferencesHelper.getCityName(getActivity());
        initPoi();
        initSearch();
        View view = inflater.inflate(R.layout.fragment_ser_place, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        geoCoder = GeoCoder.newInstance();
        if (getArguments() != null && getArguments().containsKey("location")) {
            String location = getArguments().getString("location");
            addressName = getArguments().getString("addressName");
            addressInfo = getArguments().getString("addressInfo");
            // location is read as "latitude,longitude", so "39.9,116.4" gives latitude 39.9 and
            // longitude 116.4, each parsed as a float.
            String latitude = location.split(",")[0];
            String logitude = location.split(",")[1];
            LatLng latLng = new LatLng(Float.parseFloat(latitude), Float.parseFloat(logitude));
            getLocationStr(latLng);
        }
    }

    private void initSearch() {
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // Every new suggestion result replaces the whole list, including entries from an
                // earlier reverse geocode. A detail walk of the earlier list may still wait on a
                // result; its search is dropped so that result can't land on this list, and this
                // list's walk runs on a search of its own.
                mPoiSearch.destroy();
                initPoi();
                dataList.clear();
                serPlaceAdapter.setDataList(dataList);
                serPlaceAdapter.notifyDataSetChanged();
                // A null result, a null suggestion list or RESULT_NOT_FOUND shows the "not found"
                // toast and leaves the list empty.
                if (suggestionResult == null || suggestionResult.getAllSuggestions() == null
                        || suggestionResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    ToastUtils.showToast(getActivity(), "没有找到数据");
                    return;
                }
                for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {

                    Logger.d(this, "搜索====城市" + info.city);
                    SerPlaceBean bean = new SerPlaceBean();
                    bean.setName(info.key);
                    bean.setUid(info.uid);
                    bean.setCity(info.city);
                    dataList.add(bean);
                }
                // The adapter holds dataList itself, so the list is told of the new entries now;
                // the detail walk, if any entry has a uid, refreshes it again with the addresses.
                serPlaceAdapter.notifyDataSetChanged();

                // Starts the detail walk at the first entry with a uid, setting index before the
                // search so the result lands on that entry. With uids [none, "a", "b"] it stops at
                // 1 and searches "a"; processData then continues to 2. If no entry has a uid, no
                // search starts.
                for (int i = 0; i < dataList.size(); i++) {
                    index = i;
                    if (dataList.get(i).getUid() != null && StringUtils.isNotEmpty(dataList.get(i).getUid())) {
                        mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(
                                dataList.get(i).getUid()));
                        break;
                    }
                }

            }
        });
    }

    private void initView(View view) {
        inputTxt = (EditText) view.findViewById(R.id.input_txt);
        listView = (ListView) view.findViewById(R.id.data_list);
        inputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires for every change, including setText from a tap on a list entry, and sends
                // the whole current text as the keyword.
                suggestionSearch.requestSuggestion((new SuggestionSearchOption()).city(city).keyword(editable.toString()));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SerPlaceBean bean = (SerPlaceBean) serPlaceAdapter.getItem(position);
                // An entry without coordinates is a bare suggestion whose detail has not arrived
                // or failed; copying its name into the input starts a new suggestion search for
                // it.
                if (bean.getLatLng() == null) {
                    inputTxt.setText(bean.getName());
                    inputTxt.setTag(position);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putString("name",bean.getName());
                    // The coordinates were stored by this class as "latitude,longitude" text, the
                    // same form that initData splits when LocalFragment passes them back.
                    bundle.putString("location",bean.getLatLng().toString());
                    Log.i("test",bean.getLatLng().toString());
                    bundle.putString("info",bean.getAddress());
                    bundle.putString("city",bean.getCity());
                    activity.changeFragment(new LocalFragment(), bundle);
                }

            }
        });
        serPlaceAdapter = new SerPlaceAdapter(getActivity());
        listView.setAdapter(serPlaceAdapter);
        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to LocalFragment with no arguments.
                activity.changeFragment(new LocalFragment(),null);
            }
        });
    }

    /**
     * Creates a fresh PoiSearch with its own listener; the earlier instance is destroyed by the
     * caller before this runs.
     */
    private void initPoi() {
        mPoiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                // Guards against an index that has run past the list, as happens after the walk
                // has finished.
                if (index < dataList.size()) {
                    // A null or failed result leaves the entry without an address or coordinates,
                    // so a tap only copies its name, but the walk still moves on.
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        dataList.get(index).setAddress(result.getAddress());
                        if (dataList.get(index).getName().equals(addressName) && result.getAddress().equals(addressInfo)) {
                            dataList.get(index).setIsSelected(true);
                        }
                        // Stores coordinates as text, so latitude 39.9 and longitude 116.4 become
                        // "39.9,116.4".
                        dataList.get(index).setLatLng(result.getLocation().latitude + "," + result.getLocation().longitude);
                    }
                    processData();
                }

            }
        };
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    /**
     * Moves to the next entry, skipping those without a uid, and refreshes the adapter after the
     * last one.
     */
    private void processData() {
        index++;
        if (index < dataList.size()) {
            if (StringUtils.isNotEmpty(dataList.get(index).getUid())) {
                mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(dataList.get(index).getUid()));
            } else {
                // Skips each entry without a uid with one recursive call. For example, after index
                // 1 with size 4 and no uid at 2 or 3, the calls reach 4 and refresh the adapter.
                processData();
            }
        } else {
            serPlaceAdapter.setDataList(dataList);
            serPlaceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the POI, suggestion and geocoder search objects when the fragment goes away.
        mPoiSearch.destroy();
        suggestionSearch.destroy();
        geoCoder.destroy();
        super.onDestroy();
    }

    /**
     * 根据位置反编码出地址
     */
    private void getLocationStr(LatLng latLng) {

        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(latLng);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // Builds one entry per nearby POI with its address and coordinates already set, so
                // a tap opens LocalFragment directly. The entries are appended and stay until a
                // suggestion result clears the list.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.getPoiList() != null) {
                    // One city from the address detail is given to every entry built from this
                    // result.
                    String city = reverseGeoCodeResult.getAddressDetail().city;
                    for (PoiInfo poiInfo : reverseGeoCodeResult.getPoiList()) {
                        SerPlaceBean bean = new SerPlaceBean();
                        bean.setName(poiInfo.name);
                        bean.setUid(poiInfo.uid);
                        bean.setAddress(poiInfo.address);
                        bean.setCity(city);
                        bean.setLatLng(poiInfo.location.latitude + "," +poiInfo.location.longitude);
                        if (poiInfo.name.equals(addressName) && poiInfo.address.equals(addressInfo)) {
                            bean.setIsSelected(true);
                        }
                        dataList.add(bean);
                    }
                    serPlaceAdapter.setDataList(dataList);
                    serPlaceAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
