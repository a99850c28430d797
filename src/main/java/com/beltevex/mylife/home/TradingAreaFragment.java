/*
 * Shows nearby shops under a header item that carries the current street and a server-supplied top
 * list. A location client reports the position, and the first fix with a nonzero latitude and
 * longitude stops it and calls loadTop. loadTop puts the header at index 0 of shopList and then
 * calls loadData, which keeps index 0 and refills the rest with shops for the current position and
 * areaId. searchArea rebuilds the list the same way from keyword results, and checkList turns each
 * server record into a Shop. The adapter's click callback reloads by area, opens shop or product
 * details, or starts a follow/unfollow exchange through showDialog and collect.
 */
package com.beltevex.mylife.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.beltevex.mylife.R;
import com.beltevex.mylife.home.adapter.ShopAdapter;
import com.beltevex.mylife.model.Product;
import com.beltevex.mylife.model.Shop;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.ProductMsgActivity;
import com.beltevex.mylife.shop.ShopDetailsActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.MyListView;
import com.beltevex.mylife.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * lat and lng double as the "have a location" flag: 0 in either means no fix, and loadData and
 * searchArea both check this before sending any request. shopList is shared with shopAdapter, so
 * every change to it is followed by notifyDataSetChanged.
 */
public class TradingAreaFragment extends Fragment {
    public static final String CONTENT = "content";
    private Context context;
    private SearchView searchView;
    private LoadingDailog dialog;

    private ImageView xia;
    private TextView txt_quan, txt_right;
    private MyListView pl_ts;
    private ShopAdapter shopAdapter;

    /**
     * Built anew in initView each time a view is created and stopped in onDestroyView, so its
     * lifetime follows the fragment's view.
     */
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();
    private double lat = 0;// 纬度
    private double lng = 0;// 经度
    /**
     * Copied into the header Shop by loadTop, so the header shows this placeholder until a fix
     * supplies a street.
     */
    private String street = "当前位置";//具体地址
    /**
     * Sent with every loadData request; it stays "0" until the adapter reports an area choice with
     * flag "0".
     */
    private String areaId = "0";//担保区域

    private List<Shop> shopList = new ArrayList<>();

    /**
     * Makes refresh start a new location pass only once for the lifetime of this fragment
     * instance; later calls do nothing.
     */
    private boolean is_first = false;//是否已刷新过定位

    //计算距离相关参数
    static double DEF_PI = 3.14159265359; // PI
    static double DEF_2PI = 6.28318530712; // 2*PI
    /**
     * Degrees-to-radians factor used by getDistance; DEF_R below is in metres, so getDistance
     * returns metres.
     */
    static double DEF_PI180 = 0.01745329252; // PI/180.0
    static double DEF_R = 6370693.5; // radius of earth

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tradingarea_fragment, container, false);
        initView(view);
        return view;
    }

    /**
     * The fields lat and lng outlive the view, so when the view is recreated after a fix, initView
     * skips locating and goes straight to loadTop. A fresh fragment always has lat == 0 and starts
     * locating.
     */
    private void initView(View view) {
        context = getActivity();

        searchView = (SearchView) view.findViewById(R.id.searchView);
        txt_quan = (TextView) view.findViewById(R.id.txt_quan);
        txt_quan.setText("商圈");
        xia = (ImageView) view.findViewById(R.id.xia);
        xia.setVisibility(View.GONE);
        txt_right = (TextView) view.findViewById(R.id.txt_right);
        txt_right.setVisibility(View.GONE);
        searchView.setSearchViewListener(new SearchView.SearchViewListener() {
            @Override
            public void onRefreshAutoComplete(String text) {

            }

            @Override
            public void onSearch(String text) {
                searchArea(text);
            }
        });

        pl_ts = (MyListView) view.findViewById(R.id.pl_ts);
        // The adapter reports every row action through a single callback, and flag selects the
        // action. Flags other than "0" to "3" fall through the switch and do nothing.
        shopAdapter = new ShopAdapter(context, shopList, new ShopAdapter.MyClickListener() {
            @Override
            public void myOnClick(String flag, String gotoShopId, String productId, String areaId, String hangyeName, String distance, boolean isCollect, TextView isCollectTxt, TextView isNoCollectTxt) {
                Intent in = new Intent();
                Bundle bundle = new Bundle();
                switch (flag) {
                    case "0":
                        // Only the area choice changes fragment state, and loadData reads this
                        // field when it builds its request.
                        TradingAreaFragment.this.areaId = areaId;
                        //选择担保区域,刷新店铺
                        loadData(true);
                        break;
                    case "1":
                        //跳店铺详情
                        in.setClass(getContext(), ShopDetailsActivity.class);
                        bundle.putString("sid", gotoShopId);
                        in.putExtras(bundle);
                        startActivity(in);
                        break;
                    case "2":
                        //跳商品详情
                        in.setClass(getContext(), ProductMsgActivity.class);
                        bundle.putString("pid", productId);
                        in.putExtras(bundle);
                        startActivity(in);
                        break;
                    case "3":
                        //关注/取消
                        showDialog(isCollect ? 1 : 0, gotoShopId, isCollectTxt, isNoCollectTxt);
                        break;
                }
            }
        });
        pl_ts.setAdapter(shopAdapter);

        // The listener must be registered and the options set before startLocation calls start(),
        // or the scan would run without the interval and address settings.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        initLocation();
        // Either coordinate being 0 counts as no location, the same test the listener uses.
        if (lat == 0 || lng == 0) {
            startLocation();
        } else {
            loadTop();
        }
    }

    /**
     * 刷新当前位置
     */
    public void refresh() {
        // refresh can start locating again only once per fragment instance. Afterwards, new
        // positions come only through initView on a new view or through the listener while a scan
        // is still running.
        if (!is_first) {
            startLocation();
            is_first = true;
        }
    }

    // Each view starts its own client in initView, so the view's end stops it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocationClient.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            //注销定位监听
            mLocationClient.unRegisterLocationListener(myListener);
        }
    }


    /**
     * 定位成功之后开始轮播
     */
    private void loadTop() {
        //获取轮播数据
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getHangye(context))
                .build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                // The list is cleared first so the header Shop built below always ends up at index
                // 0, which loadData and searchArea depend on when they keep element 0.
                shopList.clear();//轮播图应置于集合首位
                LogUtil.d(result);
                JSONObject json = (JSONObject) JSON.parse(result);
                Map map = (Map) json.get("data");
                String code = String.valueOf(map.get("code"));
                Shop shop = new Shop();
                shop.setStreet(street);
                // A non-"0" code still adds the header, only without a top list, so the street row
                // is always present before shops load.
                if (code.equals("0")) {//返回正常
                    List list = (List) map.get("info");
                    LogUtil.d(String.valueOf(list));

                    shop.setTopList(list);
                }
                shopList.add(shop);
                shopAdapter.notifyDataSetChanged();

                //轮播加载成功后加载店铺
                loadData(true);
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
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

    /**
     * This method reuses the existing element 0 as the header, or a blank Shop if the list is
     * empty. It clears everything else and then appends the server's shops through checkList. The
     * isOk argument is not read.
     */
    public void loadData(boolean isOk) {
        if (lat != 0 && lng != 0) {
            Shop shop = new Shop();
            if (shopList.size() > 0) {
                shop = shopList.get(0);
            }
            shopList.clear();
            // Showing only the header while the request is running keeps shops from the previous
            // area or search from staying on screen.
            shopList.add(shop);
            shopAdapter.notifyDataSetChanged();
            // The position is sent as "lat,lng" in the bd09ll coordinate type that initLocation
            // sets.
            String latlon = lat + "," + lng;
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.getSshop(latlon, areaId, context))
                    .build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(result);
                    dialog.dismiss();
                    JSONObject json = (JSONObject) JSON.parse(result);
                    Map map = (Map) json.get("data");
                    String code = String.valueOf(map.get("code"));
                    // A non-"0" code leaves only the header in the list, with no toast.
                    if (code.equals("0")) {//返回正常
                        List list = (List) map.get("info");
                        LogUtil.d(String.valueOf(list));

                        //请求完毕,遍历数据
                        checkList(list);
                    }
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    LogUtil.d("failed");
                    dismissDialog("网络错误");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    LogUtil.d("error");
                    dismissDialog("网络错误");
                }
            });
        } else {
            // With no fix, this toast replaces the request. dismissDialog also closes whatever
            // loading dialog the field currently holds.
            dismissDialog("定位失败");
        }
    }

    /**
     * 遍历数据
     *
     * @param list
     */
    private void checkList(List<Map<String, Object>> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Shop shop = new Shop();
                shop.setId(Integer.parseInt(String.valueOf(list.get(i).get("shop_id"))));
                shop.setLogo(String.valueOf(list.get(i).get("shop_pic_small")));
                shop.setName(String.valueOf(list.get(i).get("shop_name")));
                shop.setPrice(String.valueOf(list.get(i).get("shop_consume")));
                shop.setAddress(String.valueOf(list.get(i).get("shop_address")));
                shop.setIs_guanzhu(String.valueOf(list.get(i).get("is_guanzhu")));

                // The coordinate string is read as "latitude,longitude". A missing value turns
                // into the string "null", which has no comma, so the distance falls back to
                // "0.00".
                String jingwei = String.valueOf(list.get(i).get("shop_jingwei"));
                if (jingwei.contains(",")) {
                    String[] strings = jingwei.split("[,]");
                    // getDistance returns metres, and dividing by 1000 with "%.2f" gives
                    // kilometres. For example, 1111.9 m becomes "1.11".
                    shop.setDistance(String.format("%.2f", getDistance(lat, lng,
                            Double.parseDouble(strings[0]), Double.parseDouble(strings[1])) / 1000));
                } else {
                    shop.setDistance(String.format("%.2f", 0.0));
                }
                List<Product> pros = new ArrayList<>();
                // shop_product may arrive as a single object or as an array. Both become a product
                // list, and any other type or none leaves the list empty.
                if (list.get(i).get("shop_product") instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) list.get(i).get("shop_product");
                    if (jsonObject != null) {
                        Product product = new Product();
                        product.setId(Integer.parseInt(String.valueOf(jsonObject.getString("product_id"))));
                        // An empty product name is replaced with the placeholder "暂无".
                        // product_money is re-formatted to two decimals, so "12.5" is shown as
                        // "12.50".
                        product.setName(jsonObject.getString("product_name").equals("") ? "暂无" : jsonObject.getString("product_name"));
                        product.setDetail(jsonObject.getString("sale_count"));
                        product.setPrice(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getString("product_money")))));
                        product.setImg_url(jsonObject.getString("product_pic"));
                        pros.add(product);
                    }
                } else if (list.get(i).get("shop_product") instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) list.get(i).get("shop_product");
                    if (jsonArray != null) {
                        for (int j = 0; j < jsonArray.size(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            Product product = new Product();
                            product.setId(Integer.parseInt(String.valueOf(jsonObject.getString("product_id"))));
                            product.setName(jsonObject.getString("product_name").equals("") ? "暂无" : jsonObject.getString("product_name"));
                            product.setDetail(jsonObject.getString("sale_count"));
                            product.setPrice(String.format("%.2f", Double.parseDouble(String.valueOf(jsonObject.getString("product_money")))));
                            product.setImg_url(jsonObject.getString("product_pic"));
                            pros.add(product);
                        }
                    }
                }
                shop.setProducts(pros);
                shopList.add(shop);
            }
        }
        shopAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索商圈
     *
     * @param text
     */
    private void searchArea(String text) {
        String latlon = "";
        if (lat != 0 && lng != 0) {
            latlon = lat + "," + lng;
        }
        // Searching requires both a location fix and a non-empty keyword. Each failed check only
        // shows a toast and sends nothing.
        if (latlon.equals("")) {
            Toast.makeText(context, "定位有误", Toast.LENGTH_SHORT).show();
        } else if (text.equals("")) {
            Toast.makeText(context, "关键词不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog is stored in the shared dialog field, so dismissDialog in the
            // failure callbacks closes this dialog rather than an earlier one.
            dialog = new LoadingDailog.Builder(context)
                    .setMessage("搜索中...")
                    .setCancelable(true)
                    .setCancelOutside(true).create();
            dialog.show();
            // 5000 is passed to the server as a string, together with the keyword and the
            // "lat,lng" position.
            int scope = 5000;
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.searchShop(text, latlon, String.valueOf(scope), context))
                    .build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(result);
                    dialog.dismiss();
                    JSONObject json = (JSONObject) JSON.parse(result);
                    Map map = (Map) json.get("data");
                    String code = String.valueOf(map.get("code"));
                    if (code.equals("0")) {//返回正常
                        List list = (List) map.get("info");
                        LogUtil.d(String.valueOf(list));
                        // Only a non-empty result replaces the list, and the header is kept at
                        // index 0 as in loadData. An empty or failed search leaves the current
                        // shops on screen and shows "暂无搜索结果".
                        if (list != null && list.size() > 0) {//有搜索结果
                            Shop shop = new Shop();
                            if (shopList.size() > 0) {
                                shop = shopList.get(0);
                            }
                            shopList.clear();
                            shopList.add(shop);
                            checkList(list);
                        } else {//无搜索结果
                            Toast.makeText(context, "暂无搜索结果", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "暂无搜索结果", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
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
     * 关注dialog
     *
     * @param type
     * @param sid
     */
    private void showDialog(final Integer type, final String sid, final TextView isCollectTxt, final TextView isNoCollectTxt) {
        String s = "是否取消关注？";
        if (type == 0) {
            s = "是否关注？";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示").setMessage(s).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                collect(type, sid, isCollectTxt, isNoCollectTxt);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 关注店铺
     *
     * @param type
     * @param sid
     * @param isCollectTxt
     * @param isNoCollectTxt
     */
    private void collect(final Integer type, String sid, final TextView isCollectTxt, final TextView isNoCollectTxt) {
        // The request flag is the inverse of type. type 0 (not followed) sends is_guan "1" to
        // follow, and type 1 sends "0" to unfollow.
        String is_guan = "0";
        if (type == 0) {
            is_guan = "1";
        }
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getShopCollect(sid, is_guan, context))
                .build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                JSONObject json = (JSONObject) JSON.parse(result);
                Map map = (Map) json.get("data");
                String code = String.valueOf(map.get("code"));
                if (code.equals("0")) {//返回正常
                    // On success the two TextViews swap visibility to show the new state without
                    // reloading the list. On a non-"0" code they stay as they were and only a
                    // toast appears. dismissDialog here also closes whatever loading dialog is
                    // stored in the field.
                    if (type == 0) {
                        dismissDialog("关注成功");
                        isCollectTxt.setVisibility(View.GONE);
                        isNoCollectTxt.setVisibility(View.VISIBLE);
                    } else {
                        dismissDialog("取消成功");
                        isNoCollectTxt.setVisibility(View.GONE);
                        isCollectTxt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (type == 0) {
                        dismissDialog("关注失败");
                    } else {
                        dismissDialog("取消失败");
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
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


    /**
     * 计算两点间距离（平面近似），单位米
     *
     * @param lat1 起点纬度
     * @param lon1 起点经度
     * @param lat2 终点纬度
     * @param lon2 终点经度
     */
    public static double getDistance(double lat1, double lon1, double lat2,
                                     double lon2) {
        // This is a flat approximation. The longitude gap is scaled by the cosine of the start
        // latitude (dx), the latitude gap is used directly (dy), and the two are combined with
        // Pythagoras. Two points on the equator 0.01° of longitude apart give dew ≈ 0.000174533
        // rad and dx ≈ 6370693.5 × 0.000174533 ≈ 1111.9 m.
        double ew1 = lon1 * DEF_PI180;
        double ns1 = lat1 * DEF_PI180;
        double ew2 = lon2 * DEF_PI180;
        double ns2 = lat2 * DEF_PI180;

        // 经度差调整到 [-PI, PI] 范围
        double dew = ew1 - ew2;
        // This handles paths that cross the ±180° meridian. For ew1 = 179° and ew2 = -179°, dew is
        // 358° (6.2483 rad), and 2π − dew gives 0.0349 rad, which is 2°. The sign can flip, but
        // dew is squared later, so that does not matter.
        if (dew > DEF_PI) {
            dew = DEF_2PI - dew;
        } else if (dew < -DEF_PI) {
            dew = DEF_2PI + dew;
        }
        double dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度
        double dy = DEF_R * (ns1 - ns2); // 南北方向长度
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 定位相关代码
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        // The options are applied to the client at the end of this method and take effect when
        // startLocation calls start().
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);//可选，设置是否需要地址信息

        option.setOpenGps(true);//可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(false);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        // The address option above is needed because the listener reads
        // location.getAddress().street.
        option.setIsNeedLocationDescribe(false);//可选，设置是否需要位置描述信息

        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList()中得到

        option.setIgnoreKillProcess(true);//可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        // A scan interval of 1000 ms keeps fixes coming until the listener stops the client after
        // the first nonzero position.
        mLocationClient.setLocOption(option);

    }

    /**
     * The loading dialog created here stays open until a load result or a failure toast closes it
     * through the shared dialog field.
     */
    private void startLocation() {
        dialog = new LoadingDailog.Builder(context)
                .setMessage("定位中...")
                .setCancelable(true)
                .setCancelOutside(true).create();
        dialog.show();
        mLocationClient.start();
    }

    /**
     * 定位监听，获取到有效坐标后停止定位并加载轮播数据
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Every callback overwrites lat and lng, including with zeros. A zero callback leaves the
         * client running, so the next report gets another chance.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            if (lat != 0 && lng != 0) {
                Address addr = location.getAddress();
                street = addr.street;
                // Stopping before loadTop means one fix triggers a single load chain, not one
                // every second.
                mLocationClient.stop();
                loadTop();
            }
        }
    }

    /**
     * Always shows the toast, even when no dialog has been created yet. Dismissing a dialog that
     * is already closed is harmless here because the field is only replaced, never cleared.
     */
    private void dismissDialog(String s) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
}
