/*
 * Shows a location-dependent product list whose first entry carries the banner, with search,
 * pull-to-refresh and load-more. Control runs from a location fix to banner(), which resets the
 * list to one Product holding banner image URLs and then calls loadData(true). loadData requests a
 * page of products, and checkList turns each returned map into a Product appended after that
 * banner entry. lat and lng stay 0 until a fix arrives; they are shared by loading, search and
 * distance, and loadData and searchProduct stop with a toast while either is 0. Answers are parsed
 * as JSON whose data map holds a code, where "0" means success, and an info payload, and onFinish
 * closes the refresh and load-more indicators after each load, failure or early exit.
 */
package com.beltevex.mylife.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.Product;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.publish.ChoosePublishActivity;
import com.beltevex.mylife.shop.ProductMsgActivity;
import com.beltevex.mylife.shop.adapter.ProductAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.MyListView;
import com.beltevex.mylife.widget.SearchView;
import com.missmess.swipeloadview.LoadMoreHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class JuHuiFragment extends Fragment {
    public static final String CONTENT = "content";
    TextView txt_right, txt_quan;
    SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDailog dialog;
    private MyListView pl_ts;
    private ProductAdapter productAdapter;
    private SearchView searchView;
    private List<Product> productList = new ArrayList<Product>();
    /**
     * Page of the product list last requested. It starts at 1, refresh and search set it back to
     * 1, and each load-more of the plain list raises it by one. The location listener only loads
     * the banner while it is 1.
     */
    private Integer page = 1;//分页
    /**
     * Page size sent with every product-list request, so each page adds at most 10 entries after
     * the banner entry.
     */
    private Integer page_count = 10;
    /** Search results are shown: set by a search with results, cleared by a refresh. */
    private boolean searched = false;
    private Context context;
    private LoadMoreHelper loadViewHelper;
    /**
     * Last fix written by the location listener; 0 in either coordinate counts as no fix, so
     * loading, search and the banner wait for a nonzero pair.
     */
    private double lat = 0;
    private double lng = 0;
    ImageView xia;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.juhui_fragment, container, false);
        initView(view);
        return view;
    }

    // Each view starts its own client in initView, so the view's end stops it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocationClient.stop();
    }

    //界面销毁后回调
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLocationClient is null only if initView never ran for this instance.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
        }

    }

    public void initView(View view) {
        // The host activity is kept as context for toasts, dialogs and request parameters.
        context = getActivity();
        txt_quan = (TextView) view.findViewById(R.id.txt_quan);
        txt_right = (TextView) view.findViewById(R.id.txt_right);
        xia = (ImageView) view.findViewById(R.id.xia);
        txt_quan.setText("钜惠");
        txt_right.setText("撒红包");
        xia.setVisibility(View.GONE);
        txt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ChoosePublishActivity.class);
                startActivity(intent);
            }
        });

        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setSearchViewListener(new SearchView.SearchViewListener() {

            // Left empty, so typing queries nothing; only a submitted search reaches
            // searchProduct.
            @Override
            public void onRefreshAutoComplete(String text) {
            }

            @Override
            public void onSearch(String text) {
                searchProduct(text);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rc_refreshlayout);
        pl_ts = (MyListView) view.findViewById(R.id.pl_ts);
        // productList is changed in place and followed by notifyDataSetChanged, so the adapter is
        // built once per view and never replaced.
        productAdapter = new ProductAdapter(context, productList, true);
        pl_ts.setAdapter(productAdapter);
        pl_ts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Entry 0 holds the banner Product, so only rows from index 1 to the last index
                // open the detail screen, passing the product id as the "pid" extra.
                if (i > 0 && i <= (productList.size() - 1)) {
                    Product product = productList.get(i);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(getContext(), ProductMsgActivity.class);
                    bundle.putString("pid", String.valueOf(product.getId()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });


        // Places the refresh spinner between 40 and 140 pixels from the top, without scaling.
        swipeRefreshLayout.setProgressViewOffset(false, 40, 140);
        // The helper drives both gestures: a pull-down maps to loadData(true) and reaching the end
        // maps to loadData(false).
        loadViewHelper = new LoadMoreHelper(swipeRefreshLayout, pl_ts);
        loadViewHelper.setRefresh();
        loadViewHelper.setOnRefreshLoadListener(new LoadMoreHelper.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoad() {
                loadData(false);
            }
        });
        // -----------location config ------------
        mLocationClient = new LocationClient(context);
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        //注册监听函数
        initLocation();
        // lat and lng outlive the view, and MainActivity reuses this instance. A recreated view
        // with a known fix therefore loads the banner without locating again.
        if (lat != 0 && lng != 0) {
            banner();
        } else {
            startLocation();
        }

    }

    /**
     * Replaces the whole list with a single Product whose banner list holds each ads_pic of the
     * answer, e.g. two ads give two URLs and a list of size 1 until products arrive. On a non-zero
     * code that Product stays without banners but is still added, so entry 0 exists before the
     * product page is fetched.
     */
    private void banner() {
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.geBanner("4", context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String rs) {
                LogUtil.d(rs);
                productList.clear();
                Map<String, Object> data = (Map<String, Object>) JSON.parse(rs);
                Map<String, Object> info = (Map<String, Object>) data.get("data");
                String code = String.valueOf(info.get("code"));
                Product product = new Product();
                if (code.equals("0")) {
                    List<String> banners = new ArrayList<>();
                    List<Map<String, Object>> mapList = (List) info.get("info");
                    for (int i = 0; i < mapList.size(); i++) {
                        banners.add(String.valueOf(mapList.get(i).get("ads_pic")));
                    }
                    product.setBanner(banners);
                }
                productList.add(product);
                productAdapter.notifyDataSetChanged();
                // Chained here so the product page is requested only after entry 0 is in place for
                // the refresh to keep.
                loadData(true);
            }

            @Override
            public void onFailed(ErrorInfo failInfo) {
                LogUtil.d("failed");
                // No product page is requested on failure; a later pull-down still loads products,
                // since loadData(true) inserts an empty entry 0 if the list is empty.
                dismissDialog("网络错误");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                dismissDialog("网络错误");
            }
        });
    }

    /**
     * flag true refreshes: it keeps entry 0 (or an empty Product if the list is empty), drops the
     * rest and sets page to 1. flag false asks for the next page, or ends at once while search
     * results are shown. page is raised before the request is sent.
     */
    private void loadData(boolean flag) {
        // Without a fix nothing is requested; the toast and onFinish still end whatever indicator
        // the gesture started.
        if (lat == 0 || lng == 0) {
            dismissDialog("定位失败");
        } else {
            if (flag) {//刷新
                Product product = new Product();
                if (productList.size()>0){
                    product = productList.get(0);
                }
                productList.clear();
                productList.add(product);
                productAdapter.notifyDataSetChanged();
                page = 1;
                searched = false;
            } else if (searched) {
                onFinish();
                return;
            } else {
                // For example, after the first page, the first load-more asks for page 2 with 10
                // per page.
                page += 1;
            }
            OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getProductList(String.valueOf(page), String.valueOf(page_count), context)).build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String rs) {
                    LogUtil.d(rs);
                    dialog.dismiss();
                    Map<String, Object> data = (Map<String, Object>) JSON.parse(rs);
                    Map<String, Object> info = (Map<String, Object>) data.get("data");
                    if (String.valueOf(info.get("code")).equals("0")) {
                        List<Map<String, Object>> prolist = (List<Map<String, Object>>) info.get("info");
                        LogUtil.d(prolist.toString());
                        // Products are appended after the current entries, so each page extends
                        // the list; a non-zero code adds nothing and only closes the indicators.
                        checkList(prolist);
                    } else {
                        onFinish();
                    }
                }

                @Override
                public void onFailed(ErrorInfo failInfo) {
                    LogUtil.d("failed");
                    dismissDialog("网络错误");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    LogUtil.d("error");
                    dismissDialog("网络错误");
                }
            });
        }
    }

    /**
     * Turns each map into a Product, appends it to productList, then notifies the adapter once and
     * closes the indicators, so it serves both page loads and search results. product_id and
     * is_guanzhu go through Integer.parseInt and must arrive as integer text; the other fields are
     * stored as strings, where an absent key becomes the text "null".
     */
    private void checkList(List<Map<String, Object>> prolist) {
        for (int i = 0; i < prolist.size(); i++) {
            Product product = new Product();
            product.setId(Integer.parseInt(String.valueOf(prolist.get(i).get("product_id"))));
            product.setImg_url(String.valueOf(prolist.get(i).get("product_picture")));
            product.setName(String.valueOf(prolist.get(i).get("product_name")));
            product.setDetail(String.valueOf(prolist.get(i).get("product_tedian")));
            product.setPrice(String.valueOf(prolist.get(i).get("product_price")));
            product.setMoney(String.valueOf(prolist.get(i).get("product_money")));
            product.setNum(String.valueOf(prolist.get(i).get("sale_count")));
            product.setIs_collect(Integer.parseInt(String.valueOf(prolist.get(i).get("is_guanzhu"))));
            product.setrId(String.valueOf(prolist.get(i).get("red_id")));
            product.setpId(String.valueOf(prolist.get(i).get("red_pid")));
            // Distance is set only when the shop has a coordinate string; its first and second
            // comma-separated parts go in as lat2 and lng2 against the current fix.
            if (prolist.get(i).get("shop_address_jingwei") != null) {
                String[] dizhi = String.valueOf(prolist.get(i).get("shop_address_jingwei")).split("[,]");
                double distance = getDistance(lat, lng, Double.parseDouble(dizhi[0]), Double.parseDouble(dizhi[1]));
                product.setDistance(distance);
            }
            // product_activity is read as a comma list of codes: "1,,3" sets tag1 and tag3, skips
            // the empty piece and leaves tag2 and tag4 false, and codes other than 1 to 4 set
            // nothing.
            boolean tag1 = false;
            boolean tag2 = false;
            boolean tag3 = false;
            boolean tag4 = false;
            String shopTag = String.valueOf(prolist.get(i).get("product_activity"));
            // 缺失的活动字段经 String.valueOf 后为 "null"，跳过
            if (shopTag != null && !shopTag.equals("") && !shopTag.equals("null")) {
                String[] ss = shopTag.split(",");
                LogUtil.d(ss.toString());
                for (int j = 0; j < ss.length; j++) {
                    if(!ss[j].equals("")){
                        if (Integer.parseInt(ss[j]) == 1) {
                            tag1 = true;
                        } else if (Integer.parseInt(ss[j]) == 2) {
                            tag2 = true;
                        } else if (Integer.parseInt(ss[j]) == 3) {
                            tag3 = true;
                        } else if (Integer.parseInt(ss[j]) == 4) {
                            tag4 = true;
                        }
                    }
                }
            }
            product.setShowTag1(tag1);
            product.setShowTag2(tag2);
            product.setShowTag3(tag3);
            product.setShowTag4(tag4);
            productList.add(product);
        }
        productAdapter.notifyDataSetChanged();
        onFinish();
    }

    /**
     * Needs a fix and a non-empty keyword, each checked with its own toast. The lat,lng string
     * only gates the search, because the request carries just the keyword. The loading dialog
     * opened here is closed on success or by dismissDialog.
     */
    private void searchProduct(String text) {
        String location = "";
        if (lat != 0 && lng != 0) {
            location = lat + "," + lng;
        }
        if (location.equals("")) {
            Toast.makeText(context, "定位有误", Toast.LENGTH_SHORT).show();
        } else {
            if (text.equals("")) {
                Toast.makeText(context, "关键词不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            dialog = new LoadingDailog.Builder(context).setMessage("搜索中...").setCancelable(true).setCancelOutside(true).create();
            dialog.show();
            OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.searchProduct(text, context)).build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String rs) {
                    LogUtil.d(rs);
                    dialog.dismiss();
                    Map<String, Object> data = (Map<String, Object>) JSON.parse(rs);
                    Map<String, Object> info = (Map<String, Object>) data.get("data");
                    if (String.valueOf(info.get("code")).equals("0")) {
                        List<Map<String, Object>> prolist = (List<Map<String, Object>>) info.get("info");
                        LogUtil.d(String.valueOf(prolist));
                        // A non-empty result replaces everything after the banner entry and sets
                        // page to 1. The search answers all its matches at once, so load-more adds
                        // nothing to them until a refresh shows the plain product list again.
                        if (prolist != null && prolist.size() > 0) {
                            Product product = new Product();
                            if (productList.size()>0){
                                product = productList.get(0);
                            }
                            page = 1;
                            searched = true;
                            productList.clear();
                            productList.add(product);
                            checkList(prolist);
                        } else {
                            // An empty result leaves the current list, page and searched flag as
                            // they were.
                            Toast.makeText(context, "暂无搜索结果", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "暂无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(ErrorInfo failInfo) {
                    LogUtil.d("failed");
                    dismissDialog("网络错误");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    LogUtil.d("error");
                    dismissDialog("网络错误");
                }
            });

        }

    }


    /**
     * Assigned in initView and started by startLocation; the listener stops it once a fix arrives
     * while page is 1.
     */
    private LocationClient mLocationClient = null;
    /**
     * One listener per fragment, registered with each new client in initView and unregistered in
     * onDestroy.
     */
    private BDLocationListener myListener = new MyLocationListener();

    /**
     * Must run after mLocationClient is created, since it applies these options to that client;
     * with a 1000 ms scan span the client keeps delivering fixes until it is stopped.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式为高精度

        option.setCoorType("bd09ll");
        //返回百度经纬度坐标

        option.setScanSpan(1000);
        //设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);
        //需要地址信息

        option.setOpenGps(true);
        //打开GPS

        option.setLocationNotify(false);
        //不按GPS有效时的频率输出结果

        option.setIsNeedLocationDescribe(false);
        //不需要地址描述

        option.setIsNeedLocationPoiList(true);
        //需要POI结果

        option.setIgnoreKillProcess(true);
        //stop的时候不杀死定位服务进程

        option.SetIgnoreCacheException(false);
        //设置是否收集CRASH信息

        option.setEnableSimulateGps(false);
        //设置是否需要GPS仿真结果

        mLocationClient.setLocOption(option);
    }

    /**
     * lat and lng are overwritten by every fix before the check, so later distances and searches
     * use the newest position, and a fix with a 0 coordinate blocks loading until a nonzero one
     * arrives.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            lat = location.getLatitude();    //获取纬度信息
            lng = location.getLongitude();    //获取经度信息
            if (lat != 0 && lng != 0) {
                // Only while page is 1, before any load-more, does a fix stop the client and
                // rebuild banner and list; once page is above 1, fixes update the position without
                // reloading.
                if (page == 1) {
                    mLocationClient.stop();
                    banner();
                }
            }
        }
    }

    /**
     * Asks for confirmation only for type 2 (follow) or 3 (unfollow); any other type does nothing.
     * Confirm passes the same type and pid to collect, and cancel just closes the dialog.
     */
    private void showDialog(final Integer type, final String pid) {
        if (type == 2 || type == 3) {
            String message = "";
            if (type == 2) {
                message = "是否关注？";
            } else {
                message = "是否取消关注？";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    collect(type, pid);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * Sends "1" for type 2 and "0" for any other type, and picks the success or failure toast by
     * the same type; network failure and error are only logged, with no toast.
     */
    private void collect(final Integer type, String productId) {
        String ifCool = "1";
        if (type == 2) {
            ifCool = "1";
        } else {
            ifCool = "0";
        }
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.colProduct(productId, ifCool, context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String rs) {
                LogUtil.d(rs);
                Map<String, Object> data = (Map<String, Object>) JSON.parse(rs);
                Map<String, Object> info = (Map<String, Object>) data.get("data");
                if (String.valueOf(info.get("code")).equals("0")) {
                    if (type == 2) {
                        Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (type == 2) {
                        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo failInfo) {
                LogUtil.d("failed");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
            }
        });
    }


    /**
     * Constants for getDistance in radians and meters; with DEF_R in meters the distance comes out
     * in meters.
     */
    static double DEF_PI = 3.14159265359; // PI
    static double DEF_2PI = 6.28318530712; // 2*PI
    static double DEF_PI180 = 0.01745329252; // PI/180.0
    static double DEF_R = 6370693.5; // radius of earth

    /**
     * Flat approximation: the longitude gap, scaled by the cosine of the first latitude, and the
     * latitude gap are taken as legs of a right triangle. E.g. (0,0) to (0,1) gives dew
     * 0.01745329252 rad, dx = 6370693.5 × 1 × 0.01745329252 ≈ 111190 m and dy = 0, so about 111.19
     * km.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double ew1, ns1, ew2, ns2;
        double dx, dy, dew;
        double distance;
        // 角度转换为弧度
        ew1 = lng1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lng2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 经度差
        dew = ew1 - ew2;
        // 若跨东经和西经180 度，进行调整
        if (dew > DEF_PI)
            dew = DEF_2PI - dew;
        else if (dew < -DEF_PI)
            dew = DEF_2PI + dew;
        // dew is folded into −PI..PI first: lng1 179 and lng2 −179 give 358° (6.2483 rad), which
        // becomes 2PI − 6.2483 ≈ 0.0349 rad, i.e. 2°. Only the first point's latitude scales the
        // east-west leg.
        dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
        dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
        // 勾股定理求斜边长
        distance = Math.sqrt(dx * dx + dy * dy);
        return distance;
    }

    /**
     * Shows a cancelable "locating" dialog and starts the client. The first nonzero fix on page 1
     * leads to banner(), and the dialog is closed by the product-page success or by dismissDialog.
     */
    private void startLocation() {
        dialog = new LoadingDailog.Builder(context).setMessage("定位中...").setCancelable(true).setCancelOutside(true).create();
        dialog.show();
        mLocationClient.start();
    }

    /**
     * Shared exit for failures and a missing fix: closes whichever loading dialog was last opened,
     * shows err, and ends the refresh and load-more indicators.
     */
    private void dismissDialog(String err) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
        onFinish();
    }


    /**
     * Completes both states whichever gesture ran, so every finish path serves refresh and
     * load-more alike.
     */
    private void onFinish() {
        loadViewHelper.completeRefresh();
        loadViewHelper.completeLoadMore();
    }
}
