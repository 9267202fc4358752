/*
 * Shows a Baidu map with a fixed center marker and turns the spot under that marker into a
 * selected address. When a drag ends, the marker's screen position is projected to coordinates,
 * reverse-geocoded, and the nearest POI fills the address popup and the fields location,
 * addressNameStr, addressInfoStr and mSelectCity. A LocationClient reports a fix every 3000 ms,
 * stores it in preferences and moves the user's marker. On the first fix it centers either on the
 * user or on a "lat,lng" passed in the arguments. The flags isChangeToLocal and isProcessArguments
 * tell the next map-status-finish callback which of these moves it is ending. Header and bottom
 * buttons open other screens, some behind a one-time ConfirmDialog.
 */
package com.tallanor.helpeach.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.util.common.StringUtils;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.HelpDetailActivity;
import com.tallanor.helpeach.activity.HelpOrdersActivity;
import com.tallanor.helpeach.activity.IndexActivity;
import com.tallanor.helpeach.activity.TransactActivity;
import com.tallanor.helpeach.activity.question.QuestionActivity;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.utils.Jumper;
import com.tallanor.helpeach.utils.Logger;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.List;

/**
 * A single onClick serves every header and button view, telling them apart by view id.
 */
public class LocalFragment extends Fragment implements View.OnClickListener {

	/**
	 * Cast in onAttach, so attaching this fragment to any activity other than IndexActivity throws
	 * ClassCastException.
	 */
	private IndexActivity activity = null;
	private BaiduMap baiduMap = null;
	private View centerPoint = null;
	private ImageView locationIcon = null;
	private GeoCoder geoCoder = null;

	private MapView mapView = null;
	private LocationClient mLocationClient = null;// 定位SDK的核心类
	/**
	 * True until the first location fix has placed the user marker and made the first camera move.
	 */
	private boolean isFirstLoad = true;

	private View addressNameContainer;
	private TextView addressName;
	private TextView addressInfo;

	private String addressNameStr;
	private String addressInfoStr;

	/**
	 * Coordinates of the selected POI as "latitude,longitude"; nulled when a drag starts, so a
	 * non-empty value means the current center has been resolved.
	 */
	private String location = "";

	private LatLng localLatLng;

	/**
	 * Center marker position relative to the map area, recomputed by setPoint before each
	 * projection.
	 */
	private Point point = null;

	/**
	 * Set when the camera is animated to the user's fix, so the following finish callback geocodes
	 * localLatLng instead of treating the move as a drag.
	 */
	private boolean isChangeToLocal;

	private TextView tvLeft;

	private ImageButton ibnBaiwenEntry;

	private Marker myLocationMarker;

	// 搜索
	private PoiSearch mPoiSearch;
	// 搜索地址所属城市
	private String mSelectCity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (IndexActivity) activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstLoad = true;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local, container, false);
		// Must be assigned before initBaiduView runs, because setPoint subtracts this header's
		// height.
		mLayoutTitle = view.findViewById(R.id.header);
		ibnBaiwenEntry = (ImageButton) view.findViewById(R.id.ib_baiwen_entry);
		ibnBaiwenEntry.setOnClickListener(this);
		// The address views are looked up here before the map listeners that write to them are
		// registered.
		initClick(view);
		initBaiduView(view);
		initPoi();
		return view;
	}

	private void initPoi(){
		mPoiSearch = PoiSearch.newInstance();

		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			// Only detail searches are issued (from getLocationStr), so this list callback is left
			// empty.
			public void onGetPoiResult(PoiResult result){
			}
			public void onGetPoiDetailResult(PoiDetailResult result) {
				//获取Place详情页检索结果
				Logger.d(this, "=====地址PoiDetailResult.getAddress() = " + result.getAddress());
			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}

	private void initBaiduView(View view) {
		geoCoder = GeoCoder.newInstance();
		mapView = (MapView) view.findViewById(R.id.bmapView);
		int count = mapView.getChildCount();
		// Hides every ZoomControls or ImageView child that the MapView adds to itself.
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		mapView.showZoomControls(false);
		centerPoint = view.findViewById(R.id.center_point);
		setPoint(centerPoint);
		locationIcon = (ImageView) view.findViewById(R.id.location_img);

		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				// Clearing location at drag start makes helpMe and the address click reject the
				// old address until the new geocode result arrives.
				location = null;
				addressNameContainer.setVisibility(View.GONE);
				addressName.setText("");
				addressInfo.setText("");
				Logger.d(this, "======更换位置onMapStatusChangeStart");
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Three cases: a move to the user's fix geocodes that fix once; a move started
				// from arguments restores the passed address; any other move attaches a Jumper to
				// the location icon.
				if (isChangeToLocal) {
					if (localLatLng != null) {
						getLocationStr(localLatLng);
						isChangeToLocal = false;
					}
				} else {
					if(!isProcessArguments) {
						Jumper jumper = new Jumper(500, 50, LocalFragment.this);
						jumper.attachToView(locationIcon);
					}else{
						// Uses the passed name, info, city and location as they are, without
						// geocoding, and clears the flag so later drags take the Jumper path.
						String name = getArguments().getString("name");
						String info = getArguments().getString("info");
						mSelectCity = getArguments().getString("city");
						location = getArguments().getString("location");
						setAddressPopUp(name);
						setAddressInfo(info);
						Logger.d(this, "======更换位置onMapStatusChangeFinish " + name);
						isProcessArguments = false;
					}
				}
			}
		});

		// 定位初始化
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		MyLocationListener mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		baiduMap.setMyLocationEnabled(true);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);//设置获取位置信息
		option.setCoorType("bd09ll");// 设置坐标类型
		// Requests a fix every 3000 ms; each fix calls MyLocationListener.onReceiveLocation.
		option.setScanSpan(3000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public void viewUpdate() {
		// Resolves whatever lies under the center marker now, by projecting it and
		// reverse-geocoding the result.
		getLocationStr(getLatLng(centerPoint));
	}

	private View mLayoutTitle;

	private void initClick(View view) {

		tvLeft = (TextView) view.findViewById(R.id.tv_title_left);
		tvLeft.setBackgroundResource(R.drawable.local_fragment_title_left_selector);

		view.findViewById(R.id.layout_title_left).setOnClickListener(this);
		((TextView)view.findViewById(R.id.tv_title)).setText("互帮");
		((TextView)view.findViewById(R.id.tv_title_right)).setText("成交大厅");
		view.findViewById(R.id.layout_title_right).setOnClickListener(this);
		view.findViewById(R.id.help_me).setOnClickListener(this);
		addressNameContainer = view.findViewById(R.id.address_name_container);
		addressName = (TextView) view.findViewById(R.id.address_name);
		addressInfo = (TextView) view.findViewById(R.id.address_info);
		addressNameContainer.setVisibility(View.GONE);
		addressNameContainer.setOnClickListener(this);
		view.findViewById(R.id.move_to_local).setOnClickListener(this);
		view.findViewById(R.id.help_other).setOnClickListener(this);
		view.findViewById(R.id.ib_baiwen_entry1).setOnClickListener(this);
	}

	private void showHelpOtherDialog(){
		final ConfirmDialog dialog = new ConfirmDialog();
		String text = "我来帮”可以通过选择距离和时间条件，查看、响应别人发布的任务。";
		dialog.init(text, -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesHelper.setHelpOrderFirstOpen(getActivity(), false);
				Intent intent = new Intent(activity, HelpOrdersActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show(getFragmentManager(), "version_dialog");
	}

	private void showHelpMeDialog(){
		final ConfirmDialog dialog = new ConfirmDialog();
		String text = "“请帮我”本功能可以有偿或无偿的发布你的任务，可以选择等待时间和位置；";
		dialog.init(text, -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesHelper.setHelpMeOrderFirstOpen(getActivity(), false);
				helpMe();
				dialog.dismiss();
			}
		});
		dialog.show(getFragmentManager(), "version_dialog");
	}

	private void showBaiwenNotifyDialog(){
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.init("百问是在线问答功能，你可以通过它向所有人发布你的问题，并且只需要一元钱悬赏你要的答案，“我的问题”可以发问、“等你答”你可以选择回答别人的问题，“大家看”你可以看以前的所有问答，“我的回答”可以看你以前的回答的问题。", -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesHelper.setQuestionFirstOpen(getActivity(), false);
				startActivity(new Intent(getActivity(), QuestionActivity.class));
				dialog.dismiss();
			}
		});
		dialog.show(getFragmentManager(), "question");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_title_left:
				activity.showNavigator();
				break;
			case R.id.layout_title_right:
				startActivity(new Intent(getActivity(),TransactActivity.class));
				break;
			case R.id.address_name_container:
				Bundle bundle = new Bundle();
				// Does nothing while no address is selected, for example during a drag or before
				// the first geocode result.
				if(!TextUtils.isEmpty(location)) {
					bundle.putString("location", location);
					bundle.putString("addressName", addressNameStr);
					bundle.putString("addressInfo", addressInfoStr);
					activity.changeFragment(new SerPlaceFragment(), bundle);
				}
				break;
			case R.id.move_to_local:
				// localLatLng is null until the first fix arrives; until then there is nowhere to
				// move to.
				if (localLatLng == null) {
					break;
				}
				// Zooms to the map's maximum level; isChangeToLocal makes the finish callback
				// geocode localLatLng.
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(localLatLng,
						baiduMap.getMaxZoomLevel());
				baiduMap.animateMapStatus(update);
				isChangeToLocal = true;
				break;
			case R.id.help_me:

				// On the first use a dialog is shown; its confirm button clears the first-open
				// flag and then continues as the else branch does.
				if(PreferencesHelper.isHelpMeFirstOpen(getActivity())){
					showHelpMeDialog();
				}else{
					helpMe();
				}

				break;
			case R.id.help_other:

				if(PreferencesHelper.isHelpOrderFirstOpen(getActivity())){
					showHelpOtherDialog();
				}else {
					Intent intent = new Intent(activity, HelpOrdersActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.ib_baiwen_entry1:
				if(PreferencesHelper.isQuestionFirstOpen(getActivity())){
					showBaiwenNotifyDialog();
				}else {
					startActivity(new Intent(getActivity(), QuestionActivity.class));
				}
				break;
		}
	}

	private void helpMe(){
		// All three address fields must be set, and the geocoded city must equal the app's current
		// city. For example, city X from the geocoder against a current city Y shows the "not in
		// selected city" toast.
		if (!StringUtils.isEmpty(location) && !StringUtils.isEmpty(addressNameStr) && !StringUtils.isEmpty(addressInfoStr)) {
			if(!TextUtils.isEmpty(mSelectCity) && mSelectCity.equals(BaseApplication.getCity(getActivity()).getCityName())){
				Bundle bundle = new Bundle();
				if (location == null || StringUtils.isEmpty(location)) {
					location = getArguments().getString("location");
				}
				bundle.putString("location", location);
				bundle.putString("name", addressNameStr);
				bundle.putString("info", addressInfoStr);
				Intent intent = new Intent(getActivity(), HelpDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				ToastUtils.showToast(activity, "需求位置不在当前所选城市");
			}
		} else {
			ToastUtils.showToast(activity, "请先滑动地图定位需求位置");
		}
	}

	// 将视图中心点转换为地图坐标
	private LatLng getLatLng(View view) {
		// Recomputes point on each call so the projection uses the center view's current window
		// position.
		setPoint(view);

		Projection projection = baiduMap.getProjection();
		return projection.fromScreenLocation(point);
	}

	// 计算视图中心相对地图区域的屏幕坐标
	private void setPoint(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// x is the view's horizontal center; y is its top edge in the window minus the header and
		// status bar heights. For example, a top at 400 px, a 96 px header and a 72 px status bar
		// give y = 232.
		int x = location[0] + view.getWidth() / 2;
		int y = location[1] - mLayoutTitle.getHeight() - getStatusBarHeight();

		point = new Point(x, y);
	}

	// 反地理编码，取最近的POI作为当前地址
	private void getLocationStr(final LatLng latLng) {
		if(latLng != null) {
			ReverseGeoCodeOption option = new ReverseGeoCodeOption();
			option.location(latLng);
			geoCoder.reverseGeoCode(option);
			// Each request replaces the listener, and the new one captures this latLng for the
			// nearest-POI distance.
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
				}

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					// A non-null, non-empty POI list is required; without it nothing is updated
					// and the popup stays hidden.
					if (result != null && result.getPoiList() != null && !result.getPoiList().isEmpty()) {
						// A non-empty POI list is required before getNearestPoi is called, since
						// that method reads element 0 and an empty list would throw there.
						mSelectCity = result.getAddressDetail().city;
						Logger.i("test", "===========onGetReverseGeoCodeResult" + result.getAddress() + "," + result.getBusinessCircle() + "," + result.getAddressDetail().toString());
						PoiInfo poiInfo = getNearestPoi(latLng, result.getPoiList());
						Logger.d(this, "=====地址PoiInfo.address = " + poiInfo.address);
						setAddressPopUp(poiInfo.name);
						setAddressInfo(poiInfo.address);
						mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poiInfo.uid));
						// Stored in the same "lat,lng" form that onReceiveLocation splits when it
						// reads the location argument.
						location = poiInfo.location.latitude + "," + poiInfo.location.longitude;
					} else {
						Logger.d(this, "搜索=========onGetReverseGeoCodeResult()为null");
					}
				}
			});
		}
	}

	/**
	 * Linear scan by straight-line distance from DistanceUtil. A tie keeps the earlier POI, so
	 * distances 120, 80, 80 return the second element. An empty list throws at get(0).
	 */
	public PoiInfo getNearestPoi(LatLng latLng, List<PoiInfo> poiInfoList){
		PoiInfo temp = poiInfoList.get(0);
		double distance = DistanceUtil.getDistance(latLng, temp.location);
		for(int i = 1; i < poiInfoList.size(); i++){
			double currentDistance = DistanceUtil.getDistance(latLng, poiInfoList.get(i).location);
			if(currentDistance < distance){
				temp = poiInfoList.get(i);
				distance = currentDistance;
			}
		}
		return temp;
	}


	private void setAddressPopUp(String str) {
		addressNameStr = str;
		// The popup becomes visible only here; setAddressInfo changes text alone, so the name must
		// be set to show an address.
		addressNameContainer.setVisibility(View.VISIBLE);
		addressName.setText(str);
	}

	private void setAddressInfo(String str) {
		addressInfoStr = str;
		addressInfo.setText(str);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Re-evaluated on each resume, so the header's left icon follows the notice flag stored in
		// preferences.
		if(PreferencesHelper.isNoticVisible(getActivity())){
			tvLeft.setBackgroundResource(R.drawable.local_fragment_has_notice);
		}else{
			tvLeft.setBackgroundResource(R.drawable.local_fragment_title_left_selector);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * The POI search, location client, map view and geocoder are made with each view in
	 * onCreateView, so they are released with it here; the location client is stopped before the
	 * map is destroyed, while MyLocationListener still holds baiduMap.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mPoiSearch.destroy();
		mLocationClient.stop();
		mapView.onDestroy();
		// Nulled so any fix arriving after this does not reach the destroyed view.
		mapView = null;
		geoCoder.destroy();
	}

	/**
	 * 定位
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {

			// Ignores fixes that arrive with no location or after the map is gone.
			if (bdLocation == null || baiduMap == null) {
				return;
			}
			// Latitude and longitude are saved as decimal strings through string concatenation.
			PreferencesHelper.saveUserLatitude(activity,bdLocation.getLatitude()+"");
			PreferencesHelper.saveUserLogtitude(activity, bdLocation.getLongitude() + "");
			localLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

			if (isFirstLoad) {
				isFirstLoad = false;
				OverlayOptions myOverlay = new MarkerOptions().position(localLatLng)
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.me_coord)).zIndex(9).anchor(0.5f, 0.5f);
				myLocationMarker = (Marker) baiduMap.addOverlay(myOverlay);
				// With no arguments the camera goes to the user. Otherwise "location" must hold
				// "lat,lng"; a value without a comma throws at index 1. Both parts are parsed as
				// float, so digits beyond float precision are lost.
				if (getArguments() == null) {
					MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(localLatLng,
							baiduMap.getMaxZoomLevel());
					baiduMap.animateMapStatus(update);
					isChangeToLocal = true;
				} else {
					location = getArguments().getString("location");
					String latitude = location.split(",")[0];
					String logitude = location.split(",")[1];
					LatLng selLatLng = new LatLng(Float.parseFloat(latitude), Float.parseFloat(logitude));

					MapStatus mapStatus = new MapStatus.Builder().zoom(baiduMap.getMaxZoomLevel()).target(selLatLng).build();

					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
					baiduMap.animateMapStatus(mapStatusUpdate);
					// Makes the finish callback of this animation restore the passed address
					// instead of running the Jumper path.
					isProcessArguments = true;
				}
			}
			// 设置定位数据
			myLocationMarker.setPosition(localLatLng);
		}

	}

	/**
	 * True only between the first-fix move to the argument location and the finish callback that
	 * consumes it.
	 */
	private boolean isProcessArguments = false;

	/**
	 * Looks up the platform's status_bar_height dimension and returns 0 when it is not found.
	 */
	public int getStatusBarHeight(){
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
