/*
 * Drives a Baidu map screen that finds a centre point, draws a circle of the chosen radius around
 * it, and fills a grid with the shops the server returns inside that circle. Shops with a category
 * icon also get a map marker. The centre comes from the device location client while area_count is
 * -1, or from a saved area picked in the popup. refreshAreaShop turns the centre into a "lat,lng"
 * string for loadAreaShop, whose answer goes to initAllMarkers. Radius and zoom change together
 * through setCheckKm, and the category id set from the paged category grid goes out with each
 * query. Other controls load a rotating notice line, search by keyword, save the centre as a named
 * area, and open shop, product, publish, history and sign-up screens; the MapView and location
 * client follow the fragment's lifecycle.
 */
package com.beltevex.mylife.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.altefen.adtextviewlib.view.ADTextView;
import com.altefen.adtextviewlib.view.OnAdChangeListener;
import com.beltevex.mylife.R;
import com.beltevex.mylife.home.adapter.MapListAdapter;
import com.beltevex.mylife.home.adapter.SQGridViewAdapter;
import com.beltevex.mylife.home.adapter.SQViewPagerAdapter;
import com.beltevex.mylife.model.ScopeCircle;
import com.beltevex.mylife.model.TradingIcon;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.publish.ChoosePublishActivity;
import com.beltevex.mylife.shop.HistoryActivity;
import com.beltevex.mylife.shop.IndustryActivity;
import com.beltevex.mylife.shop.IndustryPayActivity;
import com.beltevex.mylife.shop.ProductMsgActivity;
import com.beltevex.mylife.shop.ReceiveActivity;
import com.beltevex.mylife.shop.ShopDetailsActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.SharedUtils;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.MyMiddlePopup;
import com.beltevex.mylife.widget.SearchView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * A support-library Fragment whose map, location client and dialogs are created anew in each
 * onCreateView.
 */
public class MapFragment extends Fragment{
    public static final String CONTENT = "content";
    private ADTextView ad_textview;
    private MapView home_map;
    private ImageView map_dp;
    private ImageView map_red;
    private ImageView map_lq;
    private ImageView map_his;
    private ImageView map_fl;
    private ImageView map_fl2;
    private ImageView map_refresh;
    private ImageView map_refresh2;
    private ImageView map_length_hidden;
    private LinearLayout length_ll;
    private Button save_center_btn;
    private TextView txt_right;
    private TextView txt_quan;
    private SearchView searchView;
    private MyMiddlePopup myMiddlePopup;
    private LinearLayout ly_xz;
    /**
     * Request code passed to requestPermissions in showContacts and matched again in
     * onRequestPermissionsResult; it covers all three permissions asked there, not only phone
     * state.
     */
    private static final int BAIDU_READ_PHONE_STATE =100;//定位权限请求


    /**
     * Circle radius sent to the server and drawn by setUserMapCenter; setCheckKm keeps it paired
     * with km_zoom, so 1000 m goes with zoom 16.
     */
    private int km_radius = 1000;  // 单位米
    /**
     * Map zoom used whenever the map is recentred; saveArea maps it back to a grade, and any value
     * other than 16, 15, 14 or 13 would save grade "1".
     */
    private int km_zoom = 16;

    /*商圈*/
    private Integer area_count = -1;
    /**
     * Current centre; (0,0) stands for no position yet, and refreshAreaShop and searchArea refuse
     * to query while either coordinate is zero.
     */
    private LatLng _latLng = new LatLng(0,0);
    /**
     * One ScopeCircle per saved area, in the same order as areaList, for the area popup.
     */
    private List<ScopeCircle> scopeCircles = new ArrayList<>();
    /**
     * Saved areas as read from SharedUtils; area_count indexes this list, with -1 meaning the
     * centre comes from the device location instead.
     */
    private List<Map<String, Object>> areaList = new ArrayList<>();
    /**
     * The four radius labels in order; an index into this list is the same p that setCheckKm
     * switches on.
     */
    private List<TextView> list_km = new ArrayList<>();
    /*分类*/
    private int pageSize = 8 ;
    /**
     * Number of category pages, ceil(icons / pageSize); with pageSize 8 and 17 icons it is 3.
     */
    private int mPageCount = 0;
    /**
     * Page whose dot is currently highlighted; onPageSelected resets that dot before marking the
     * new one.
     */
    private int mCurrIndex = 0;
    /**
     * Absolute index into fenlList of the last tapped category.
     */
    private int mSelectIndex = 0;
    /**
     * Whether length_ll is currently shown; flipped on each tap of map_length_hidden.
     */
    private boolean is_length = false;
    private boolean is_hy = false;
    /**
     * Category id sent with the area-shop query; "0" is the starting value, and both refresh
     * buttons put it back.
     */
    private String hy_id = "0";
    /**
     * District name from the last location fix, sent with the area-shop query; empty until a fix
     * arrives.
     */
    private String city_name = "";

    /**
     * Options for each shop marker added in the last drawing pass.
     */
    private List<MarkerOptions> markerList = new ArrayList<>();
    private BaiduMap mBaiduMap;
    /**
     * Category icons in server order; the paged grids are built from this list and initListener
     * indexes into it.
     */
    private List<TradingIcon> fenlList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * One GridView per category page, handed to the ViewPager adapter.
     */
    private List<GridView> mPagerList = new ArrayList<>();
    private ViewPager map_vp;
    private LinearLayout ll_dot;
    private FrameLayout one_fl;
    private FrameLayout two_fl;
    private RadioGroup radio_group_test;
    private RadioGroup radio_group_test_1;
    /**
     * Most recently inflated category grid; initListener attaches its click handler to whatever
     * this field holds at the time of the call.
     */
    private GridView mGridView;
    private LinearLayout not_ll;

    private LinearLayout fl_ll;
    private Context context;
    private GridView gridView;

    /*定位服务*/
    private LocationClient mLocationClient = null;

    /**
     * Dialog shown while waiting for a location fix; the listener dismisses it on every callback.
     */
    private LoadingDailog dialog;

    /**
     * Created with the fragment, registered with the client in initView and unregistered in
     * onDestroy.
     */
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * Display size in pixels, filled in initView and passed to MyMiddlePopup.
     */
    public static int screenW;
    public static int screenH;

    /**
     * Dialog shown while an area-shop query runs; initAllMarkers dismisses it, including on its
     * early return.
     */
    private LoadingDailog loading;

    /*列表*/
    private List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Adapter over mapList for the shop grid; initAllMarkers clears and refills mapList in place
     * before notifying it.
     */
    private MapListAdapter mapListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are wired before loadData because its callbacks fill views found in initView.
        View view = inflater.inflate(R.layout.map_fragment,container , false);
        initUI(view);
        loadData();
        return view;
    }

    private void initUI(View view) {
        // The host activity serves as the Context for the dialogs, toasts, intents and network
        // requests below.
        context = getActivity();
        this.initView(view);
    }

    private void loadData() {
        // Saved areas are read at once; the notice and categories arrive later through network
        // callbacks.
        this.loadAreaList();
        this.loadNotice();
        this.loadFenl();
    }

    private void initView(View view) {

        // Screen size is read once per view creation and later sizes the area popup.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

        txt_quan = (TextView)view.findViewById(R.id.txt_quan);
        ly_xz = (LinearLayout)view.findViewById(R.id.ly_xz);
        txt_right = (TextView)view.findViewById(R.id.txt_right);
        searchView = (SearchView)view.findViewById(R.id.searchView);

        not_ll = (LinearLayout)view.findViewById(R.id.not_ll);
        ad_textview = (ADTextView) view.findViewById(R.id.ad_textview);
        home_map = (MapView)view.findViewById(R.id.home_map);
        map_dp = (ImageView)view.findViewById(R.id.map_dp);
        map_red = (ImageView)view.findViewById(R.id.map_red);
        map_lq = (ImageView)view.findViewById(R.id.map_lq);
        map_his = (ImageView)view.findViewById(R.id.map_his);
        map_refresh = (ImageView)view.findViewById(R.id.map_refresh);
        map_refresh2 = (ImageView)view.findViewById(R.id.map_refresh2);
        map_length_hidden = (ImageView)view.findViewById(R.id.map_length_hidden);
        length_ll = (LinearLayout)view.findViewById(R.id.length_ll);
        save_center_btn = (Button)view.findViewById(R.id.save_center_btn);

        map_fl = (ImageView)view.findViewById(R.id.map_fl);
        map_fl2 = (ImageView)view.findViewById(R.id.map_fl2);
        fl_ll = (LinearLayout)view.findViewById(R.id.fl_ll);
        map_vp = (ViewPager)view.findViewById(R.id.map_vp);
        ll_dot = (LinearLayout)view.findViewById(R.id.ll_dot);
        one_fl = (FrameLayout)view.findViewById(R.id.one_fl);
        two_fl = (FrameLayout)view.findViewById(R.id.two_fl);

        // The second tab's frame starts hidden; the radio group listeners below swap one_fl and
        // two_fl.
        two_fl.setVisibility(View.GONE);

        radio_group_test = (RadioGroup)view.findViewById(R.id.radio_group_test);
        // bringToFront raises the group above its sibling views in drawing order.
        radio_group_test.bringToFront();

        radio_group_test_1 = (RadioGroup)view.findViewById(R.id.radio_group_test_1);
        radio_group_test_1.bringToFront();
        gridView = (GridView) view.findViewById(R.id.rc_gv);

        txt_quan.setText("生活圈");

        ly_xz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup lists saved areas, so with none stored a toast is shown instead.
                if(scopeCircles.size() > 0)
                    showMiddlePopup(ly_xz);
                else
                    Toast.makeText(context,"暂无生活圈",Toast.LENGTH_SHORT).show();

            }
        });
        txt_right.setVisibility(View.GONE);

        searchView.setSearchViewListener(new SearchView.SearchViewListener() {

            @Override
            public void onSearch(String text) {
                // Search results replace the markers and the list around the current centre.
                searchArea(text);
            }

            @Override
            public void onRefreshAutoComplete(String text) {

            }
        });

        // Notice lines rotate every 2000 ms.
        ad_textview.setInterval(2000);

        // Cleared so list_km holds exactly these four labels, in index order 0 to 3.
        list_km.clear();
        TextView one_km = (TextView)view.findViewById(R.id.one_km);
        TextView two_km = (TextView)view.findViewById(R.id.two_km);
        TextView three_km = (TextView)view.findViewById(R.id.three_km);
        TextView four_km = (TextView)view.findViewById(R.id.four_km);

        list_km.add(one_km);
        list_km.add(two_km);
        list_km.add(three_km);
        list_km.add(four_km);
        // Runs before mBaiduMap is assigned further down, so it only sets radius, zoom and label
        // colours; the null check in setCheckKm skips the refresh.
        this.setCheckKm(0);

        one_km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckKm(0);

            }
        });
        two_km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setCheckKm(1);

            }
        });
        three_km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckKm(2);
            }
        });
        four_km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckKm(3);
            }
        });

        map_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for an unfinished shop sign-up before choosing between the resume dialog
                // and the payment screen.
                checkShopOrder();
            }
        });
        map_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ChoosePublishActivity.class);
                startActivity(intent);
            }
        });
        map_lq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the receive screen only if the server lists at least one shop for the
                // user.
                showDialog_dp();
            }
        });
        map_his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,HistoryActivity.class);
                startActivity(intent);
            }
        });
        map_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the device location: -1 stops refreshAreaShop from using a saved
                // area, the category resets, and refreshKm restores the 1000 m tier without
                // querying, since the new fix triggers the query.
                area_count = -1;
                hy_id = "0";
                txt_quan.setText("生活圈");
                refreshKm();
                startLocation();
            }
        });
        map_refresh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as map_refresh; checkFenlLayout shows this button in its place while
                // the category panel is open.
                area_count = -1;
                hy_id = "0";
                txt_quan.setText("生活圈");
                refreshKm();
                startLocation();
            }
        });
        map_length_hidden.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                // Shows the panel when it was hidden and hides it when shown, then flips the flag
                // to match.
                length_ll.setVisibility(is_length ? View.GONE:View.VISIBLE);
                is_length = !is_length;

            }
        });
        save_center_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for a name and saves the current centre as an area.
                showDialog();
            }
        });
        map_fl.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                // Opens the category panel and swaps the category and refresh buttons for their
                // alternates.
                checkFenlLayout(true);
                is_hy = true;

            }
        });
        map_fl2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                // Closes the category panel; hy_id keeps the last chosen category, so later
                // queries still send it.
                checkFenlLayout(false);
                is_hy = false;
            }
        });

        radio_group_test.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The group is always snapped back to its first button, and choosing the second
                // only swaps which frame shows. The check call fires this listener again with the
                // first id, which changes nothing.
                radio_group_test.check(R.id.radio_button_test_001);
                if(checkedId ==  R.id.radio_button_test_002){
                    one_fl.setVisibility(View.GONE);
                    two_fl.setVisibility(View.VISIBLE);
                }
            }
        });
        radio_group_test_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Mirror of the listener above for the second frame: its group stays on its own
                // default button, and choosing the other one shows one_fl again.
                radio_group_test_1.check(R.id.radio_button_test_002_1);
                if(checkedId ==  R.id.radio_button_test_001_1){
                    two_fl.setVisibility(View.GONE);
                    one_fl.setVisibility(View.VISIBLE);
                }
            }
        });
        mapListAdapter =new MapListAdapter(context,mapList);
        gridView.setAdapter(mapListAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mapList is the adapter's data, so position indexes straight into it.
                Map<String, Object> info = mapList.get(position);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                String product_id = String.valueOf(info.get("product_id"));

                // A missing product_id becomes "null" through String.valueOf, so "0", "" and
                // "null" all mean the entry is a shop, sent as "sid"; any other value opens the
                // product, sent as "pid".
                if (product_id.equals("0") ||
                        product_id.equals("") ||
                        product_id.equals("null")) {
                    bundle.putString("sid", String.valueOf(info.get("shop_id")));
                    intent.setClass(getContext(), ShopDetailsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    intent.setClass(getContext(), ProductMsgActivity.class);
                    bundle.putString("pid", product_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        /*百度地图初始化*/
        //设置Logo在地图上显示的位置
        home_map.setLogoPosition(LogoPosition.logoPostionleftBottom);
        mBaiduMap = home_map.getMap();
        //开启显示建筑物
        mBaiduMap.setBuildingsEnabled(true);
        //去除百度地图logo
        View child = home_map.getChildAt(1);
        // The view at child index 1 is only hidden, and only when it is an ImageView or
        // ZoomControls; it keeps its place in the layout.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
            child.setVisibility(View.INVISIBLE);
        }
        //隐藏地图上比例尺
        home_map.showScaleControl(false);
        // 隐藏缩放控件
        home_map.showZoomControls(false);
        // Sets the starting zoom, then a fixed starting centre at the same zoom; setUserMapCenter
        // replaces both once a centre is known.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(km_zoom);
        mBaiduMap.animateMapStatus(msu);
        MapStatus mapStatus=null;
        LatLng latLng = new LatLng(37.437783,121.396933);
            /*用给定的经纬度和缩放级别构造地图状态*/
        mapStatus = new MapStatus.Builder().target(latLng).zoom(km_zoom).build() ;
            /*改变地图状态*/
        MapStatusUpdate mapStatusUpdate= MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        /*地图移动监听*/
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override public void onMapStatusChangeStart(MapStatus mapStatus) { }

            @Override public void onMapStatusChange(MapStatus mapStatus) { }

            @Override public void onMapStatusChangeStart(MapStatus mapStatus, int i) { }

            @Override public void onMapStatusChangeFinish(MapStatus mapStatus) {
                finishCenter(mapStatus);
            }
        });
        /*Marker拖拽事件监听*/
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            // 当拖拽开始时调用
            public void onMarkerDragStart(Marker marker) {

            }
            // 当拖拽结束时调用
            public void onMarkerDragEnd(Marker marker) {

            }
            // 在拖拽过程中调用
            public void onMarkerDrag(Marker marker) {

            }
        });


        /*定位*/
        mLocationClient = new LocationClient(context);
        // The listener is registered and the options set before any start call, which is why
        // initLocation runs before the permission check.
        mLocationClient.registerLocationListener(myListener);
        this.initLocation();
        if(Build.VERSION.SDK_INT>=23) {//6.0才用动态权限
            //验证是否许可权限
            showContacts();
        }else {
            // Below API 23 permissions are granted at install, so locating starts at once.
            startLocation();
        }
    }

    private void loadAreaList() {

        // Replaces areaList with the list stored under "dd_home"/"area"; scopeCircles is rebuilt
        // from it so both stay in the same order.
        areaList = SharedUtils.getList("dd_home", "area",context);
        LogUtil.d(areaList.toString());
        scopeCircles = new ArrayList<>();
        for (int i = 0; i < areaList.size(); i++) {
            ScopeCircle scopeCircle = new ScopeCircle();
            // Ids start at 1, so circle i has id i+1 while the area it names sits at areaList
            // index i.
            scopeCircle.setId(i+1);
            scopeCircle.setName(String.valueOf(areaList.get(i).get("area_name")));
            scopeCircles.add(scopeCircle);

        }
    }

    /*滚动公告*/
    private void loadNotice(){
        // Each response is JSON whose "data" object carries a "code" and an "info" payload; the
        // requests in this class treat code "0" as success.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getNoticeShop(context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String, Object> map = (Map)JSON.parse(response);
                        final Map<String, Object> data_map = (Map)map.get("data");
                        String code = String.valueOf(data_map.get("code"));
                        if (code.equals("0")){

                            List<Map<String, Object>> list = (List)data_map.get("info");
                            // info is read as a list of objects with shop_name and shop_time.
                            checkNotice(list);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");

                    }
                });
    }

    private void loadFenl(){
        // Fetches the category list; failures only log, which leaves the category pager empty.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getHangye(context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String, Object> map = (Map)JSON.parse(response);
                        final Map<String, Object> data_map = (Map)map.get("data");
                        String code = String.valueOf(data_map.get("code"));
                        if (code.equals("0")){

                            List<Map<String, Object>> list = (List)data_map.get("info");
                            LogUtil.d(String.valueOf(list));
                            // checkFenl rebuilds the pages from scratch on each successful answer.
                            checkFenl(list);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");

                    }
                });
    }

    /*刷新商圈结果*/
    public void refreshAreaShop() {
        // Builds a "lat,lng" string such as "37.5,121.4" from the centre; it stays empty while no
        // usable centre exists.
        String latLng= "";
        // With a saved area chosen, its stored center_jingwei replaces _latLng; MD5.checkLatLngArr
        // gives the two parts or null, and null drops the centre to (0,0), so no query is made.
        if(area_count != -1){
            String center_jingwei = String.valueOf(areaList.get(area_count).get("center_jingwei"));

            String _center_jingwei[] = MD5.checkLatLngArr(center_jingwei);
            if(_center_jingwei != null){
                _latLng = new LatLng(Double.parseDouble(_center_jingwei[0]),Double.parseDouble(_center_jingwei[1]));
            }else{
                _latLng = new LatLng(0,0);
            }

        }
        // Both coordinates must be non-zero, so a point exactly on the equator or the prime
        // meridian counts as no position.
        if(_latLng.latitude != 0 && _latLng.longitude != 0){
            latLng = _latLng.latitude + "," + _latLng.longitude;
        }

        // An empty string means there is neither a fix nor a usable saved area, so only a toast is
        // shown.
        if(latLng.equals("")){
            Toast.makeText(context,"定位有误",Toast.LENGTH_SHORT).show();
        }else{
            // Whether or not saved areas exist, the query goes out only when MD5.checkLatLngArr
            // accepts the string.
            if(areaList.size() > 0 &&  !latLng.equals("")){
                String[] T_latLng = MD5.checkLatLngArr(latLng);
                if(T_latLng != null){
                    this.loadAreaShop(latLng);
                }
            }else{
                if( !latLng.equals("")){
                    String[] T_latLng = MD5.checkLatLngArr(latLng);
                    if(T_latLng != null){
                        this.loadAreaShop(latLng);
                    }

                }else{
                    startLocation();
                }
            }
        }
    }

    /*加载范围内的店铺*/
    private void loadAreaShop(final String latLng) {



        // A new dialog is created for each query and stored in loading, so initAllMarkers
        // dismisses the most recent one.
        loading = new LoadingDailog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        loading.show();

        // Sends the centre, the radius in metres, the category id and the district; latLng is
        // captured for the callback because _latLng may change before the answer arrives.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getAreaShop(
                        latLng,
                        String.valueOf(km_radius),
                        hy_id,
                        city_name,
                        context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String, Object> map = (Map)JSON.parse(response);
                        final Map<String, Object> data_map = (Map)map.get("data");
                        String code = String.valueOf(data_map.get("code"));
                        if (code.equals("0")){

                            List<Map<String, Object>> list = (List)data_map.get("info");
                            LogUtil.d(list.toString());
                            // Redraws the circle, the markers and the list around the centre the
                            // query used.
                            initAllMarkers(list,latLng);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        // On failure an empty list still recentres the map, draws the circle,
                        // clears the grid and dismisses the loading dialog.
                        initAllMarkers(new ArrayList<Map<String, Object>>(),latLng);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        initAllMarkers(new ArrayList<Map<String, Object>>(),latLng);
                    }
                });
    }

    /*搜索商圈*/
    private void searchArea(String keyword){
        // Search uses the current centre and radius but not hy_id or city_name.
        String latLng= "";
        if(_latLng.latitude != 0 && _latLng.longitude != 0){
            latLng = _latLng.latitude + "," + _latLng.longitude;
        }
        if(latLng.equals("")){
            Toast.makeText(context,"定位有误",Toast.LENGTH_SHORT).show();
        }else{
            if(keyword.equals("")){
                Toast.makeText(context,"关键词不能为空",Toast.LENGTH_SHORT).show();
            }else{

                // Copied into a final local so the anonymous callback can read it.
                final String finalLatLng = latLng;
                OkHttpRequest.post(WebUtil.DefaultUrl)
                        .params(MD5.searchShop(
                                keyword,
                                latLng,
                                String.valueOf(km_radius),
                                context))
                        .build()
                        .enqueueToString(new StringCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                LogUtil.d(response);
                                Map<String, Object> map = (Map)JSON.parse(response);
                                final Map<String, Object> data_map = (Map)map.get("data");
                                String code = String.valueOf(data_map.get("code"));
                                if (code.equals("0")){

                                    List<Map<String, Object>> list = (List)data_map.get("info");
                                    LogUtil.d(String.valueOf(list));
                                    // An empty or absent result leaves the current markers and
                                    // list as they were and only shows a toast.
                                    if(list != null && list.size() > 0){
                                        initAllMarkers(list, finalLatLng);
                                    }else{
                                        Toast.makeText(context,"暂无搜索结果",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(context,"暂无搜索结果",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailed(ErrorInfo errorInfo) {
                                // Failures only log; the map keeps what it showed.
                                LogUtil.d("failed");
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                LogUtil.d("error");
                            }
                        });
            }

        }
    }


    /*滚动公告布局*/
    private void checkNotice(List<Map<String, Object>> list) {

        // The notice bar is visible only when the server returned at least one entry.
        not_ll.setVisibility(list != null && list.size() > 0 ? View.VISIBLE:View.GONE);
        if(list != null && list.size() > 0){
            List<String> mData = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {

                // Each entry becomes one rotating line built from shop_name and shop_time; a
                // missing key is joined in as "null".
                mData.add("恭喜" + list.get(i).get("shop_name") + "," + list.get(i).get("shop_time") + "入住智慧烟台！");
            }
            ad_textview.init(mData, new OnAdChangeListener() {
                @Override
                public void DiyTextView(TextView textView) {
                    //这里是设置每个位置数据的显示方式和样式
                    if(context.getResources() != null){
                        // Called for each displayed line: small grey text, then the first two
                        // characters are recoloured red.
                        textView.setTextSize(12);
                        textView.setTextColor(context.getResources().getColor(R.color.grey_txt_scope));

                        SpannableStringBuilder ssb;
                        ssb = new SpannableStringBuilder(textView.getText());
                        //前两个字符的颜色改为红色
                        //Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ： 在起始点和终点不能插入任何字符，即前后都不核对，所以他的行为像“绝缘体”。
                        ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(ssb);

                    }

                }
            });
        }

    }

    /*分类布局*/
    private void checkFenl(List<Map<String, Object>> list) {

        // Both lists are cleared first so a repeated answer does not append duplicate icons or
        // pages.
        fenlList.clear();
        mPagerList.clear();

        if(list != null && list.size() > 0){

            for (int i = 0; i < list.size(); i++) {
                // hangye_id must parse as an integer; Integer.parseInt throws on anything else,
                // including a missing id that String.valueOf turned into "null".
                TradingIcon icon = new TradingIcon(String.valueOf(list.get(i).get("hangye_name")),0,String.valueOf(list.get(i).get("hangye_small_pic")),Integer.parseInt(String.valueOf(list.get(i).get("hangye_id"))));
                fenlList.add(icon);
            }

            mInflater = LayoutInflater.from(context);
            // Example: 17 icons with pageSize 8 give ceil(2.125) = 3 pages, the last holding one
            // icon.
            mPageCount = (int) Math.ceil(fenlList.size() * 1.0 / pageSize);
            for(int i=0; i < mPageCount; i ++){
                mGridView = (GridView) mInflater.inflate(R.layout.sq_gridview,map_vp ,false);
                // Each page's adapter receives the full list together with its page index i and
                // pageSize.
                mGridView.setAdapter(new SQGridViewAdapter(getContext(),fenlList,i,pageSize));
                mPagerList.add(mGridView);
                // Must follow the assignment to mGridView, because initListener attaches to that
                // field.
                initListener(i);
            }
            map_vp.setAdapter(new SQViewPagerAdapter(mPagerList));
            // Reached only when at least one page exists, which setOvlDot needs in order to
            // highlight child 0.
            setOvlDot(ll_dot,map_vp);
        }
    }

    private void setOvlDot(final LinearLayout mLlDot ,ViewPager map_vp) {
        // Old dots are removed so their count matches mPageCount after a reload.
        mLlDot.removeAllViews();
        for(int i=0; i<mPageCount; i ++){
            mLlDot.addView(mInflater.inflate(R.layout.dot, null));
        }
        // The first page starts selected; mCurrIndex must agree with this for the next page change
        // to clear the right dot.
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);

        map_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Clears the previously highlighted dot before marking the new page, so only one
                // dot shows as selected.
                mLlDot.getChildAt(mCurrIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                mCurrIndex = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void checkFenlLayout(boolean is_show) {

        // is_show true shows the category panel with map_fl2 and map_refresh2; false shows map_fl
        // and map_refresh instead, so one button of each pair is visible at a time.
        fl_ll.setVisibility(is_show ? View.VISIBLE: View.GONE);
        fl_ll.requestLayout();
        map_fl.setVisibility(is_show ? View.GONE: View.VISIBLE);
        map_fl.requestLayout();

        map_fl2.setVisibility(is_show ? View.VISIBLE: View.GONE);
        map_fl2.requestLayout();

        map_refresh.setVisibility(is_show ? View.GONE: View.VISIBLE);
        map_refresh.requestLayout();

        map_refresh2.setVisibility(is_show ? View.VISIBLE: View.GONE);
        map_refresh2.requestLayout();

    }

    private void initListener( final int currIndex) {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a position within page currIndex into an index into fenlList; page 1,
                // position 3 gives 3 + 1 * 8 = 11.
                mSelectIndex = position + currIndex * pageSize;
                TradingIcon trading_icon = fenlList.get(mSelectIndex);
                // The category is taken by its id, and the area-shop query then reruns with it for
                // the current centre.
                hy_id = String.valueOf(trading_icon.id);
                if(hy_id != null){
                    refreshAreaShop();
                }

            }
        });
    }

    /*所有mark*/
    private void initAllMarkers(List<Map<String, Object>> shopList,String center) {
        // An answer that comes after onDestroy finds no map to draw on.
        if (mBaiduMap == null) {
            loading.dismiss();
            return;
        }

        // Both lists are rebuilt from this answer, so the grid and the markers never mix the
        // results of two queries.
        markerList.clear();
        mapList.clear();
        // center is the "lat,lng" string the query was sent with; index 0 is latitude and index 1
        // longitude.
        String center_arr[] = center.split(",");
        List<Map<String, Object>> mSGList = new ArrayList<>();
        for (Map<String, Object> map : shopList) {
            String smap_red = String.valueOf(map.get("shop_red"));
            // Only shops whose shop_red is missing, empty or at most 0 are kept, for both the list
            // and the markers; any other shop_red must parse as an integer.
            if(map.get("shop_red") == null ||
                    smap_red.equals("") ||
                    Integer.parseInt(smap_red) <= 0){
                mapList.add(map);
                mSGList.add(map);
            }
        }
        // The grid is updated before the markers are drawn.
        mapListAdapter.notifyDataSetChanged();
        LogUtil.d(mSGList.toString());
        // The drawing pass runs twice: each pass recentres and clears the map through
        // setUserMapCenter, draws every kept shop again, then sleeps 700 ms on the calling thread.
        for (int i = 0; i < 2; i++) {
            this.setUserMapCenter(Double.parseDouble(center_arr[0]), Double.parseDouble(center_arr[1]));
            for (int k = 0; k < mSGList.size(); k++) {
                String shop_name = String.valueOf(mSGList.get(k).get("shop_name"));
                String shop_red = String.valueOf(mSGList.get(k).get("shop_red"));
                Map<String, Object> shop_hangye = (Map)mSGList.get(k).get("shop_hangye");
                LatLng point ;
                // shop_jingwei is "lat,lng" with spaces stripped, so "37.5, 121.4" gives 37.5 and
                // 121.4; a value that does not split into exactly two parts falls back to (0,0).
                String sg_center[] = String.valueOf(mSGList.get(k).get("shop_jingwei")).split(",");
                String lat = "0";
                String lng = "0";
                if(sg_center.length == 2){
                    lat = sg_center[0].replace(" ","");
                    lng = sg_center[1].replace(" ","");
                }

                point = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
                // Each marker is a view with the shop name above an icon, turned into a bitmap
                // further down.
                View marker = LayoutInflater.from(context).inflate(R.layout.text_up_img_down, null);
                //实例化组件，并赋值
                TextView text = (TextView) marker.findViewById(R.id.baidumap_custom_text);
                ImageView icon = (ImageView) marker.findViewById(R.id.baidumap_custom_img);
                text.setText(shop_name);

                // Every kept shop passes this test, so it takes its category icon when one exists;
                // Picasso loads the icon into the view at 90 by 90 pixels.
                if(mSGList.get(k).get("shop_red") == null ||
                        shop_red.equals("") ||
                        Integer.parseInt(shop_red) <= 0){
                    if(shop_hangye != null && shop_hangye.get("hangye_ico") != null && !shop_hangye.get("hangye_ico").equals("")){
                        Picasso.with(context).load(Uri.parse(String.valueOf(shop_hangye.get("hangye_ico")))).resize(90, 90).into(icon);
                    }
                }else{
                    icon.setImageResource(R.mipmap.map_1_1);
                }

                // A shop goes on the map only if its category has a non-empty hangye_ico; the
                // others still appear in the grid.
                if(shop_hangye != null && shop_hangye.get("hangye_ico") != null && !shop_hangye.get("hangye_ico").equals("")){
                    Bundle extraInfo = new Bundle();
                    // The marker carries the shop id and the product id so onMarkerClick can
                    // choose the screen without the list.
                    extraInfo.putString("id", String.valueOf(mSGList.get(k).get("shop_id")));
                    extraInfo.putString("pid", String.valueOf(mSGList.get(k).get("product_id")));
                    //显示在地图上
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(marker);
                    //构建MarkerOption，用于在地图上添加Marker
                    MarkerOptions option = new MarkerOptions()
                            .position(point)
                            .icon(bitmap)
                            .anchor(0.5f, 1f)
                            .zIndex(k+1)
                            .draggable(true);
                    //在地图上添加Marker，并显示
                    Marker mark = (Marker) mBaiduMap.addOverlay(option);
                    // setToTop and the rising zIndex k+1 keep later shops above earlier ones where
                    // markers overlap.
                    mark.setToTop();
                    mark.setExtraInfo(extraInfo);
                    markerList.add(option);
                }
            }
            SystemClock.sleep(700);
        }
        // Dismissed after both passes, whatever the size of the list.
        loading.dismiss();

    }
    /**
     * Renders a view off-screen: it is measured with no size limit, laid out at its own size and
     * copied out of its drawing cache.
     */
    private static Bitmap getViewBitmap(View view){
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    private void setUserMapCenter(double cLantitude, double cLongitude)
    {
        Log.v("pcw","setUserMapCenter : lat : " + cLantitude + " lon : " + cLongitude);
        LatLng cenpt = new LatLng(cLantitude, cLongitude);

        // The click listener is removed before the clear and set again at the end, so it is
        // attached once per recentring.
        mBaiduMap.removeMarkerClickListener(onMarkerClickListener);

        //清除所有图层
        mBaiduMap.clear();
        // Recentres at the current km_zoom, so the visible area follows the chosen radius tier.
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(km_zoom).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        LatLng llC = new LatLng(cLantitude, cLongitude);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.dian);

        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(llC)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

        // The circle's radius is km_radius in metres, matching the radius sent with the query.
        CircleOptions circleOptions = new CircleOptions()
                .fillColor(0x2201A4F1)                              // 填充颜色
                .center(llC)                                        // 圆心经纬度
                .stroke(new Stroke(2, 0xAA01A4F1))        // 外环 宽度和颜色
                .radius(km_radius);                                          // 圆半径
        mBaiduMap.addOverlay(circleOptions);
        // 百度地图设置 Marker点击监听
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);

    }

    // 百度地图设置 Marker点击监听
    BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {

            Intent intent = new Intent();
            // Shop markers carry the Bundle from initAllMarkers with "id" and "pid".
            Bundle bundle = marker.getExtraInfo();
            // The centre marker of setUserMapCenter carries no shop.
            if (bundle == null) {
                return false;
            }

            String pid = bundle.getString("pid");

            // Same rule as the grid: a pid of "0", "" or "null" (a missing product_id through
            // String.valueOf) opens the shop, with id passed on as "sid"; any other pid opens the
            // product.
            if(pid.equals("0") ||
                    pid.equals("") ||
                    pid.equals("null")
                    ){
                //设置商家
                bundle.putString("sid",bundle.getString("id"));
                intent.setClass(getContext(), ShopDetailsActivity.class);
                intent.putExtras(bundle);
                MapFragment.this.startActivity(intent);
            }else{
                //设置商品
                intent.setClass(getContext(), ProductMsgActivity.class);
                bundle.putString("pid",pid);
                intent.putExtras(bundle);
                MapFragment.this.startActivity(intent);
            }

            return false;
        }
    };

    private void checkShopOrder(){

        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getCheckShopOrder(context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String, Object> map = (Map)JSON.parse(response);
                        final Map<String, Object> data_map = (Map)map.get("data");
                        String code = String.valueOf(data_map.get("code"));
                        // Code "0" with an order_id in info means an unfinished sign-up exists;
                        // any other code, or no order_id, opens the payment screen.
                        if (code.equals("0")){
                            final Map<String, Object> to_map = (Map)data_map.get("info");
                            LogUtil.d(to_map.toString());
                            if(to_map.get("order_id") != null){
                                // The info map goes on to the dialog so the sign-up screen can
                                // resume with the stored order and shop details.
                                pushIndustry(to_map);
                            }else{
                                Intent intent = new Intent(context,IndustryPayActivity.class);
                                startActivity(intent);
                            }


                        }else{
                            Intent intent = new Intent(context,IndustryPayActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        // Failures only log, and no screen opens.
                        LogUtil.d("failed");

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");

                    }
                });

    }

    private void pushIndustry(final Map<String, Object> info) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("友情提示");
        builder.setMessage("您有未完善的店铺入驻流程，请完善");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Every value is passed on as a string; absent fields arrive as "null".
                bundle.putString("oid",String.valueOf(info.get("order_id")));
                bundle.putString("order_num",String.valueOf(info.get("order_num")));
                bundle.putString("shop_name",String.valueOf(info.get("shop_name")));
                bundle.putString("shop_tel",String.valueOf(info.get("shop_tel")));
                bundle.putString("shop_address",String.valueOf(info.get("shop_address")));
                bundle.putString("shop_address_jingwei",String.valueOf(info.get("shop_address_jingwei")));
                intent.setClass(context,IndustryActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /*显示生活圈*/
    private void showMiddlePopup(LinearLayout ll) {
        // The popup receives the current selection area_count and this fragment, whose public
        // setSelectScope takes a chosen circle and its index.
        myMiddlePopup = new MyMiddlePopup(context, screenW,screenH,scopeCircles,area_count,this);
        myMiddlePopup.show(ll);
    }

    public void setSelectScope(ScopeCircle circle, int p) {
        // p becomes area_count, so it must be a valid index into areaList; refreshAreaShop then
        // recentres on that area's stored centre.
        area_count =p;
        txt_quan.setText(circle.getName());
        refreshAreaShop();

    }


    // 初始化定位
    private void initLocation() {
        // With a scan every 1000 ms the client keeps delivering fixes until the listener stops it
        // after the first usable one.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 可选，设置定位模式，默认高精度
        // LocationMode.Hight_Accuracy：高精度；
        // LocationMode. Battery_Saving：低功耗；
        // LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        // 可选，设置返回经纬度坐标类型，默认gcj02
        // gcj02：国测局坐标；
        // bd09ll：百度经纬度坐标；
        // bd09：百度墨卡托坐标；
        // 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(1000);
        // 可选，设置发起定位请求的间隔，int类型，单位ms
        // 如果设置为0，则代表单次定位，即仅定位一次，默认为0
        // 如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        // 可选，设置是否需要地址信息

        option.setOpenGps(true);
        // 可选，设置是否使用gps，默认false
        // 使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(false);
        // 可选，设置是否当gps有效时按照1S/1次频率输出GPS结果，默认false

        option.setIsNeedLocationDescribe(false);
        // 可选，设置是否需要位置语义化结果，可以在BDLocation
        // .getLocationDescribe里得到，结果类似于“在北京天安门附近”，默认为false

        option.setIsNeedLocationPoiList(true);
        // 可选，设置是否需要POI结果，可以在BDLocation
        // .getPoiList里得到，默认为false

        option.setIgnoreKillProcess(true);
        // 可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，
        // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死

        option.SetIgnoreCacheException(false);
        // 可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);
        // 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    //百度地图定位监听
    public class MyLocationListener implements BDLocationListener {

        /**
         * Last received coordinates; a fix without a position leaves them at zero.
         */
        private double la =0;
        private double lo =0;
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            la=location.getLatitude();
            lo=location.getLongitude();
            // The locating dialog is closed on every callback, whether the fix is usable or not.
            if(dialog != null){
                dialog.dismiss();
            }

            LogUtil.d(la + "||"+lo);
            if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
            } else if (location.getLocType() == BDLocation.TypeServerError) {
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            }
            // Only a fix with both coordinates non-zero is used: it becomes the centre, its
            // district becomes city_name, and the client stops so later fixes cannot move the
            // centre.
            if(la!= 0 && lo!=0){
                _latLng = new LatLng(la,lo);
                city_name = location.getDistrict();
                mLocationClient.stop();
                // If a saved area is selected, refreshAreaShop queries around that area's centre
                // and not around this fix.
                refreshAreaShop();
            }
        }
    }
    public void setCheckKm(int p) {
        // Radius and zoom tiers: 0 gives 1000 m at zoom 16, 1 gives 1400 m at 15, 2 gives 4000 m
        // at 14, and 3 gives 8000 m at 13. p must be 0 to 3, since any other value keeps the old
        // pair and list_km.get throws.
        switch (p){
            case 0:
                km_radius = 1000; km_zoom = 16;
                break;
            case 1:
                km_radius = 1400;km_zoom = 15;
                break;
            case 2:
                km_radius = 4000;km_zoom = 14;
                break;
            case 3:
                km_radius = 8000;km_zoom = 13;
                break;
        }
        // The chosen label is highlighted and the other three are greyed.
        list_km.get(p).setTextColor(context.getResources().getColor(R.color.drop_down_selected));
        for (int i = 0; i < list_km.size(); i++) {

            if(i != p)
                list_km.get(i).setTextColor(context.getResources().getColor(R.color.grey_txt_scope));
        }
        // Once the map exists, its overlays are cleared and the query reruns with the new radius.
        if (mBaiduMap != null) {
            //清除所有图层
            this.mBaiduMap.clear();
            refreshAreaShop();
        }

    }

    private void refreshKm() {
        // Resets to the first tier like setCheckKm(0) but leaves the map and query alone, for use
        // right before a new location fix.
        km_radius = 1000;km_zoom = 16;
        list_km.get(0).setTextColor(context.getResources().getColor(R.color.drop_down_selected));
        for (int i = 0; i < list_km.size(); i++) {
            if(i != 0)
                list_km.get(i).setTextColor(context.getResources().getColor(R.color.grey_txt_scope));
        }
    }


    private void finishCenter(MapStatus mapStatus) {
    }

    // Each view starts its own client in initView, so the view's end stops it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocationClient.stop();
    }

    @Override
    public void onDestroy() {
        // The MapView is destroyed with the fragment, and mBaiduMap is nulled so the null checks
        // in initAllMarkers and setCheckKm see the map as gone.
        home_map.onDestroy();
        mBaiduMap = null;
        //退出是销毁定位
        if (mLocationClient != null) {
            // The listener registered in initView is removed so no fix reaches a destroyed
            // fragment.
            mLocationClient.unRegisterLocationListener(myListener);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The MapView follows the fragment's resume and pause, as the map SDK expects.
        home_map.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        home_map.onPause();
        super.onPause();
    }

    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        final  View dialogview = inflater.inflate(R.layout.save_center_dialog,null);
        builder.setView(dialogview).setTitle("保存商圈")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // At most six areas can be saved; with six or more stored, the name is not
                        // read and nothing is saved.
                        if(areaList.size() >= 6){
                            Toast.makeText(getContext(),"超出数量限制，保存失败",Toast.LENGTH_SHORT).show();
                        }else{
                            EditText editText= (EditText)dialogview.findViewById(R.id.editTextUserId);
                            String anser=editText.getText().toString();
                            // The entered text goes to saveArea, which rejects an empty name.
                            saveArea(anser);
                        }

                    }
                }).setNegativeButton("取消",null);
        builder.show();
    }

    //保存之前的流程
    private void saveArea(String area_name) {
        if(area_name == null || area_name.equals("")){
            Toast.makeText(getContext(),"请输入商圈名称",Toast.LENGTH_SHORT).show();
        }else{
            //地图中心点
            if(_latLng == null){
                Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
            }else{
                // The current centre is saved as "lat,lng", even while it is still (0,0).
                String center_jingwei = _latLng.latitude + "," + _latLng.longitude ;
                String km_grade = "1";
                // The zoom tier is saved as a grade: zoom 16 gives "1", 15 gives "2", 14 gives "4"
                // and 13 gives "8"; after choosing the third radius label (zoom 14) the grade is
                // "4".
                switch (km_zoom){
                    case 16:
                        km_grade = "1";
                        break;
                    case 15:
                        km_grade = "2";
                        break;
                    case 14:
                        km_grade = "4";
                        break;
                    case 13:
                        km_grade = "8";
                        break;
                }
                // loadAreaList then reads the stored list again, so the six-area check and the
                // popup see its current contents.
                MD5.saveMapArea(area_name, center_jingwei, km_grade,context);
                //刷新
                loadAreaList();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this fragment's request code is handled, and grantResults[0], the answer for coarse
        // location asked first, decides whether locating starts.
        if (requestCode == BAIDU_READ_PHONE_STATE) {//定位权限请求的Code
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许了定位
                startLocation();
            } else {
                Toast.makeText(context, "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showContacts() {
        // If any one of the three permissions is missing, all three are requested; locating starts
        // at once only when all are held.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//没有定位权限发会申请
            Toast.makeText(context, "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            // The request goes through the host activity with the same code that
            // onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, BAIDU_READ_PHONE_STATE);
        } else {//已经拥有了
            startLocation();
        }
    }

    private void startLocation() {
        // Each start creates a new locating dialog, kept in dialog so the listener can dismiss it.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("定位中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        // Fixes then arrive in MyLocationListener, which stops the client after the first usable
        // one.
        mLocationClient.start();
    }

    private void pushWx() {

        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = "pages/start/start?type=is_app";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 2;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);


    }

    private void showDialog_dp() {

        // Asks for the user's shops with the argument "0"; a "0" code with a non-empty info list
        // opens the receive screen, and anything else shows a toast.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyShop("0", context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);

                        Map<String, Object> map = (Map)JSON.parse(response);
                        final Map<String, Object> data_map = (Map)map.get("data");

                        String code = String.valueOf(data_map.get("code"));
                        if (code.equals("0")){

                            List<Map<String, Object>> info = (List)data_map.get("info");
                            if (info != null && info.size() > 0 ) {
                                Intent intent = new Intent(context,ReceiveActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, "暂无店铺", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(context, "暂无店铺", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        // Network failures here show a toast, unlike the notice, category, search
                        // and shop-order requests, which only log.
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();

                    }
                });

    }

}
