/*
 * Lets the user pick a delivery address, either from places near the map centre or from
 * suggestions for typed keywords, and returns it to the caller with RESULT_OK as an address string
 * plus lat and lng extras. onCreate initialises the map SDK, then initUI builds the search views
 * and initMap wires up the map, the reverse geocoder, the suggestion search and the location
 * client, which starts locating at once. The first location fix centres the map, sets mSelectCity
 * and asks for a reverse geocode. Each finished map move reverse-geocodes the new centre, and the
 * results refill mPoiInfoList, which mPoiAdapter shows. acStateIsMap records whether the map panel
 * or the search panel is visible, and the back key uses it.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.beltevex.mylife.R;
import com.beltevex.mylife.shop.adapter.PoiAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressByMapActivity extends AppCompatActivity{
    private Integer REQUEST_CODE_CITY = 999;
    private TextView m_title, mTvSelectedCity;
    private EditText mEtJiedaoName;
    private MapView mMap;
    private PoiAdapter mPoiAdapter;
    private List<PoiInfo> mPoiInfoList;
    
    // 搜索相关
    private GeoCoder geoCoder;

    private LatLng locationLatLng;

    private LocationClient mLocClient;

    private List<SuggestionResult.SuggestionInfo> mSuggestionInfos;
    
    private BDLocationListener myListener = new MyLocationListener();

    private Context mContext;
    private ListView mLvResult;
    private LinearLayout mLlMap, mLlSearch;
    private ListView mLvSearch;
    /**
     * True while the map panel is shown and false while the suggestion list is; tapping the search
     * field sets it false and the back key sets it true again.
     */
    private boolean acStateIsMap = true;

    // 搜索模块
    private SuggestionSearch mSuggestionSearch;
    private ArrayAdapter<String> sugAdapter;

    /**
     * City of the first location fix, also shown in mTvSelectedCity; suggestion requests are
     * skipped while it is null.
     */
    private String mSelectCity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised with the application context before setContentView, because
        // the inflated layout contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_selectaddress);
        // initUI must run first: initMap passes mContext and mPoiInfoList to the adapter and sets
        // listeners on views that initUI looks up.
        initUI();
        initMap();
    }



    private BaiduMap mBaiduMap;

    @Override
    public void onPause() {
        super.onPause();
        // The MapView gets the activity's pause and resume calls so that it follows the activity
        // lifecycle.
        mMap.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mLocClient.stop();
        // The location layer is switched off before the MapView is destroyed; the geocoder and the
        // suggestion search were made with newInstance() and are released here with destroy().
        mBaiduMap.setMyLocationEnabled(false);
        mMap.onDestroy();

        geoCoder.destroy();
        mSuggestionSearch.destroy();
    }

    /**
     * Back from the search panel switches to the map and returns false. Back from the map finishes
     * with RESULT_CANCELED and no intent, which the caller's data-null check relies on. Any other
     * key goes to the default handling but is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(!acStateIsMap) {
                mLlMap.setVisibility(View.VISIBLE);
                mLlSearch.setVisibility(View.GONE);
                acStateIsMap = true;
            } else {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        } else {
            super.onKeyDown(keyCode, event);
            return true;
        }
        return false;
    }

    private void initUI() {
        // Kept as a field because initMap hands it to PoiAdapter.
        mContext = this;
        m_title = findViewById(R.id.top_text);
        m_title.setText("地址选择");

        mPoiInfoList = new ArrayList<>();
        mSuggestionInfos = new ArrayList<>();

        mEtJiedaoName = findViewById(R.id.mEtJiedaoName);
        mLlMap = findViewById(R.id.mLlMap);
        mMap = findViewById(R.id.mMap);
        mLlSearch = findViewById(R.id.mLlSearch);
        mLvResult = findViewById(R.id.mLvResult);
        mTvSelectedCity = findViewById(R.id.mTvSelectedCity);

        mLvSearch = findViewById(R.id.mLvSearch);

        mEtJiedaoName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap leaves the map; further taps while the list is already
                // showing change nothing.
                if(acStateIsMap) {
                    mLlMap.setVisibility(View.GONE);
                    mLlSearch.setVisibility(View.VISIBLE);
                    acStateIsMap = false;
                }
            }
        });

        // sugAdapter holds the display strings and mSuggestionInfos holds the matching
        // SuggestionInfo objects; the result listener fills both in the same order, so one list
        // position indexes both.
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        mLvSearch.setAdapter(sugAdapter);

        mLvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionResult.SuggestionInfo suggestionInfo = mSuggestionInfos.get(position);
                // A suggestion without a point (a category or an area) has no address to hand back.
                if (suggestionInfo.pt == null) {
                    return;
                }
                Intent intent = new Intent();
                // The address joins city, district and key: city A, district B and key C give
                // "ABC". The coordinates are sent as doubles.
                intent.putExtra("address", suggestionInfo.city + suggestionInfo.district + suggestionInfo.key);
                intent.putExtra("lat", suggestionInfo.pt.latitude);
                intent.putExtra("lng", suggestionInfo.pt.longitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mEtJiedaoName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s == null || mSelectCity == null) {
                    return;
                }
                // Every text change sends a new request limited to mSelectCity. That city stays
                // null, and nothing is asked, until the first location fix gives one: the search needs it.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).citylimit(true).keyword(s.toString()).city(mSelectCity));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    
    private void initMap() {
        // 初始化地图
        mBaiduMap = mMap.getMap();
        // The default zoom is 15 until the first fix zooms in to 18.
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15f).build());
        mBaiduMap.setMapStatus(msu);

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus status){

            }

            /**
             * 因某种原因导致地图状态开始改变，例如手势操作、动画、地图状态变换。
             * @param status 地图状态改变开始时的地图状态
             * @param reason 状态改变的原因
             */
            public void onMapStatusChangeStart(MapStatus status, int reason){

            }

            /**
             * 地图状态变化中
             * @param status 当前地图状态
             */
            public void onMapStatusChange(MapStatus status){

            }

            /**
             * 地图状态改变结束
             * @param status 地图状态改变结束后的地图状态
             */
            public void onMapStatusChangeFinish(MapStatus status){
                // Reverse-geocoding the centre after every finished move keeps the place list
                // matched to what the map shows.
                geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(status.target));
            }
        });

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 配置定位图层显示方式,定位模式，是否允许方向信息，用户自定义定位图标
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Normal mode, direction shown, and null leaves the default location icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));
        // 定位初始化
        mLocClient = new LocationClient(this);

        // 地址编码
        geoCoder = GeoCoder.newInstance();

        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A failed reverse geocode, or one with no place list, leaves the previous list on
                // screen.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址获取失败
                } else {
                    //详细地址获取成功
                    List<PoiInfo> poiInfoList = reverseGeoCodeResult.getPoiList();
                    if(poiInfoList != null) {
                        // The same list object that was passed to PoiAdapter is cleared and
                        // refilled, then the adapter is notified.
                        mPoiInfoList.clear();
                        mPoiInfoList.addAll(poiInfoList);
                        mPoiAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mPoiAdapter = new PoiAdapter(mContext, mPoiInfoList);
        mLvResult.setAdapter(mPoiAdapter);

        mLvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo poiInfo = mPoiInfoList.get(position);
                Intent intent = new Intent();
                // The address joins the place's city, address and name, in that order.
                intent.putExtra("address", poiInfo.city + poiInfo.address + poiInfo.name);
                intent.putExtra("lat", poiInfo.location.latitude);
                intent.putExtra("lng", poiInfo.location.longitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mSuggestionSearch = SuggestionSearch.newInstance();

        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // Both lists are cleared before the null check, so a reply without suggestions
                // empties the shown list.
                mSuggestionInfos.clear();
                sugAdapter.clear();
                List<SuggestionResult.SuggestionInfo> suggestionInfos = suggestionResult.getAllSuggestions();
                if(suggestionInfos != null) {
                    for(int i = 0; i < suggestionInfos.size(); i ++) {
                        mSuggestionInfos.add(suggestionInfos.get(i));
                        // The display text is district plus key; the city is added only when an
                        // item is picked.
                        sugAdapter.add(suggestionInfos.get(i).district + suggestionInfos.get(i).key);
                    }
                    sugAdapter.notifyDataSetChanged();
                }
            }
        });


        // 注册定位监听事件
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度
        option.setCoorType("bd09ll"); // 百度加密经纬度坐标
        // With a span of 1000 ms, fixes keep arriving every second; only the first one moves the
        // map, and later ones only update the location marker.
        option.setScanSpan(1000);// 可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true); // 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true); // 可选，默认false,设置是否使用gps
        option.setLocationNotify(false); // 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(false); // 可选，默认false，设置是否需要位置语义化结果，
        option.setIsNeedLocationPoiList(true); // 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList()中得到
        option.setIgnoreKillProcess(true); // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false); // 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false); // 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocClient.setLocOption(option);
        // start() begins locating, and fixes arrive in myListener.
        mLocClient.start();
    }



    // 定位相关
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Cleared by the first fix, so only that fix recentres the map, sets mSelectCity and triggers
     * reverse geocoding.
     */
    private boolean isFirstLoc = true;// 是否首次定位

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mBaiduMap == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude()).longitude(location.getLongitude())
                    .build();
            // Every fix, not only the first, updates the location marker, including its accuracy
            // circle and direction.
            mBaiduMap.setMyLocationData(locData);

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // Zoom 18 shows street-level detail around the fix, closer than the initial 15.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 18f);
                mBaiduMap.animateMapStatus(u);
                locationLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // Setting the city here enables suggestion requests from the search field from
                // this point on.
                mSelectCity = location.getCity();
                mTvSelectedCity.setText(location.getCity());
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                reverseGeoCodeOption.location(locationLatLng);
                // The reverse geocode of the fix fills the place list before the user has moved
                // the map.
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
            }
        }
    }
}
