/*
 * Shows one order's details, fetched from the server by the order id passed in the launch extras.
 * It also offers actions chosen by the order state: a bottom button for payment, scanning or
 * review, plus refund, confirm-receipt and call actions. initUI must run first: it reads the
 * extras, binds the views and sets up the map, and then loadData posts the request whose response
 * checkUI spreads into the views and into fields such as tel, o_no and o_total, which the click
 * handlers read later. For courier deliveries, a Timer posts to a Handler, which runs quertDada on
 * the main thread to place the rider marker and reveal the rider's phone row. Each request
 * replaces the shared dialog field, and the callbacks close it through dismissDialog.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.HxQrcardActivity;
import com.beltevex.mylife.shop.PaymentActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.MyMapView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.LogUtil;

//订单详情
public class MyOrderDetailActivity extends AppCompatActivity{
    /**
     * Holds the activity itself, set at the start of initUI; dialogs, toasts, intents and request
     * parameters are all built from it.
     */
    private Context context;
    /**
     * Only one dialog is kept. loadData, payRefund and collect each replace it with a new
     * instance, so dismissDialog always closes the one created most recently.
     */
    private LoadingDailog dialog;

    private MapView ps_map;//数字地图
    /**
     * Hidden together with ps_ll in checkUI when the order has no live delivery to track.
     */
    private MyMapView ps_mv;
    private BaiduMap mBaiduMap;
    /**
     * The rider marker. It is the only marker kept in a field, so addQishou can remove it before
     * adding the next one and just one rider position shows at a time.
     */
    private Marker centerMarker;
    private LinearLayout ps_ll;
    private LinearLayout qs_phone_ll;
    private TextView ps_title_tv;
    private TextView qs_tv;
    private TextView ps_addr_tv;
    private ImageView pgone_iv;
    private TextView tk_tv;//退款
    private TextView sh_tv;//收货

    private ImageView icon_iv;
    private TextView title_tv;
    private TextView num_tv;
    private TextView time_tv;
    private TextView price_tv;
    private TextView ono_tv,info_ono_tv;
    private TextView shop_name_tv;
    private TextView addr_tv;
    private TextView info_phone_tv;
    private TextView info_num_tv;
    private TextView info_price_tv;
    private TextView info_price_tv2;
    private Button submit_btn;

    /**
     * Dialled by getTel only when not empty. checkUI fills it with String.valueOf, so a missing
     * key becomes the text "null", not "".
     */
    private String tel = "";//电话
    /**
     * Starts as the "pid" extra and is replaced by product_id from the order response; the review
     * screen receives whichever value is current.
     */
    private String p_id = "0";//商品ID
    private String o_id = "0";//订单ID
    private TextView m_title;//标题
    private String o_no = "";//订单编号
    private String title = "";//订单标题
    private String hx_url = "";//核销地址
    /**
     * Parsed with Integer.parseInt both in initUI and on every click. A value outside 1 to 4
     * leaves the button with its layout label and no action, and a missing or non-numeric extra
     * throws NumberFormatException.
     */
    private String type = "0";//1.支付 2.核销 3.评价 4.无功能
    /**
     * Always holds two decimals after checkUI, for example 12.5 becomes "12.50". It is sent to
     * PaymentActivity as "total".
     */
    private String o_total = "0";//订单金额
    /**
     * Set only by quertDada, so until a courier response arrives the rider row does nothing when
     * tapped.
     */
    private String transporterPhone = "";//配送员电话


    /**
     * Coordinates arrive as "lat,lng" text. addStart, addStop and setUserMapCenter all split on
     * the comma and accept exactly two parts.
     */
    private String shop_address_jingwei;
    /**
     * Serves as the fallback map centre whenever no rider position can be shown.
     */
    private String delive_jingwei;
    /**
     * An empty, "null" or null value means the merchant delivers; any other value selects courier
     * delivery and the rider polling.
     */
    private String deliveryNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorderdetail);
        // Must come before loadData: the request reads o_id and context, and checkUI writes into
        // views that only initUI binds.
        initUI();
        loadData();

    }


    private void initUI() {
        context = this;
        // Bundle.getString returns null for a missing key, so a missing "type" makes the
        // Integer.parseInt below throw.
        Bundle bundle = getIntent().getExtras();
        p_id = bundle.getString("pid");
        o_id = bundle.getString("oid");
        hx_url = bundle.getString("hx_url");
        type = bundle.getString("type");


        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText(" 订单详情");

        ps_mv = (MyMapView) findViewById(R.id.ps_mv);
        ps_map = (MapView) findViewById(R.id.ps_map);
        ps_ll = (LinearLayout) findViewById(R.id.ps_ll);
        qs_phone_ll = (LinearLayout) findViewById(R.id.qs_phone_ll);
        ps_title_tv = (TextView) findViewById(R.id.ps_title_tv);
        qs_tv = (TextView) findViewById(R.id.qs_tv);
        ps_addr_tv = (TextView) findViewById(R.id.ps_addr_tv);
        pgone_iv = (ImageView) findViewById(R.id.pgone_iv);
        tk_tv = (TextView) findViewById(R.id.tk_tv);
        sh_tv = (TextView) findViewById(R.id.sh_tv);


        icon_iv = (ImageView) findViewById(R.id.icon_iv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        num_tv = (TextView) findViewById(R.id.num_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        ono_tv = (TextView) findViewById(R.id.ono_tv);
        shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
        addr_tv = (TextView) findViewById(R.id.addr_tv);
        info_ono_tv = (TextView) findViewById(R.id.info_ono_tv);
        info_phone_tv = (TextView) findViewById(R.id.info_phone_tv);
        info_num_tv = (TextView) findViewById(R.id.info_num_tv);
        info_price_tv = (TextView) findViewById(R.id.info_price_tv);
        info_price_tv2 = (TextView) findViewById(R.id.info_price_tv2);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        // Case 1 keeps the label from the layout, and case 4 hides the button so it can never be
        // clicked.
        switch (Integer.parseInt(type)){
            case 1://支付
                break;
            case 2://核销
                submit_btn.setText("扫码消费");
                break;
            case 3://评价
                submit_btn.setText("评价");
                break;
            case 4://无功能
                submit_btn.setVisibility(View.GONE);
                break;
        }

        //点击底部
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type is read again at click time. Case 4 needs no branch here because its button
                // is hidden.
                switch (Integer.parseInt(type)){
                    case 1://支付
                        Intent intent = new Intent();
                        intent.setClass(context,PaymentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("oid", o_id);
                        // o_no and o_total come from checkUI. If tapped before the order has
                        // loaded, they still hold "" and "0".
                        bundle.putString("order_num", o_no);
                        bundle.putString("total", o_total);
                        bundle.putString("cost", "0");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 2://核销
                        Intent hx_intent = new Intent();
                        hx_intent.setClass(context,HxQrcardActivity.class);
                        Bundle hx_bundle = new Bundle();
                        hx_bundle.putString("oid",o_id);
                        hx_bundle.putString("o_no",o_no);
                        hx_bundle.putString("hx_url",hx_url);
                        hx_bundle.putString("title",title);
                        hx_intent.putExtras(hx_bundle);
                        startActivity(hx_intent);
                        break;
                    case 3://评价
                        Intent p_intent = new Intent();
                        p_intent.setClass(context,EvaluateActivity.class);
                        Bundle p_bundle = new Bundle();
                        // p_id has been overwritten with product_id by checkUI once the order has
                        // loaded.
                        p_bundle.putString("pid",p_id);
                        p_intent.putExtras(p_bundle);
                        startActivity(p_intent);
                        break;
                }

            }
        });
        //骑手
        qs_phone_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until quertDada has stored a rider phone.
                getTransporterPhone();
            }
        });
        //商家
        pgone_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTel();
            }
        });
        tk_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payRefund();
            }
        });
        sh_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collect();
            }
        });



        // Map setup happens once here. The markers and the centre are set later from the order
        // data.
        ps_map.setLogoPosition(LogoPosition.logoPostionleftBottom);
        mBaiduMap = ps_map.getMap();
        mBaiduMap.setBuildingsEnabled(true);
        // 隐藏缩放控件
        View child = ps_map.getChildAt(1);
        // The view at index 1 is hidden only when it is an ImageView or ZoomControls, so any other
        // child found at that index stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        ps_map.showScaleControl(false);
        ps_map.showZoomControls(false);
        //设置缩放级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);
        // Starts an animated zoom to level 12. The setMapStatus below also fixes zoom 12 together
        // with the centre, so the two agree.
        mBaiduMap.animateMapStatus(msu);



        //设置中心点
        LatLng cenpt = new LatLng(37.437783, 121.396933);
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(12.0f).build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        //监听地图改变
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus status){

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
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
        });
        //监听地图上Marker拖放状态
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            /**
             * 拖动marker时回调
             * @param marker
             */
            public void onMarkerDrag(Marker marker){

            }
            /**
             * 拖动marker结束时回调
             * @param marker
             */
            public void onMarkerDragEnd(Marker marker){

            }
            /**
             * 拖动marker开始时回调
             * @param marker
             */
            public void onMarkerDragStart(Marker marker){
            }
        });

    }


    private void loadData(){
        // Cancelable, and it also closes on an outside touch. checkUI or a failure callback
        // normally dismisses it; if the code is not "0" or the list is empty, it stays up until
        // the user cancels it.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getMyOrderInfo(o_id,context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                // The expected shape is {"data":{"code":...,"info":[...]}}. The code is compared
                // as text, so a number 0 and a string "0" both give "0".
                Map map= (Map) JSON.parse(s);
                Map map2= (Map) map.get("data");
                String code = String.valueOf(map2.get("code"));
                if (code.equals("0")) {

                    List<Map> list = (List<Map>) map2.get("info");
                    // Only the first entry of info is used.
                    if(list.size() > 0){
                        Map map3 = list.get(0);
                        checkUI(map3);
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                dialog.dismiss();
                Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                dialog.dismiss();
                Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 处理UI
     * @param map 订单信息
     */
    private void checkUI(Map<String, Object> map) {
        // Copies the order into the views and fields, sets the button visibility from status and
        // pinglun, adds the shop and customer markers, and then either dismisses the dialog or
        // starts rider polling.
        tel  =  String.valueOf(map.get("order_shop_tel"));
        p_id =  String.valueOf(map.get("product_id"));
        o_no =  String.valueOf(map.get("order_num"));
        title =  String.valueOf(map.get("order_product_name"));
        // Formats the price for payment, for example "9.9" parses to 9.9 and becomes "9.90".
        // String.format uses the default locale, so some locales produce a comma as the decimal
        // mark.
        double o_t = Double.parseDouble(String.valueOf(map.get("order_price_mone")));
        o_total = String.format("%.2f", o_t);

        Picasso.with(context).load(Uri.parse(String.valueOf(map.get("product_picture")))).into(icon_iv);
        title_tv.setText(String.valueOf(map.get("order_product_name")));
        // The raw value is concatenated, so a missing key shows as "null" after the label.
        num_tv.setText("数量："+map.get("goumai_num"));
        time_tv.setText(String.valueOf(map.get("order_time")));
        price_tv.setText("¥ "+String.format("%.2f", Double.parseDouble(String.valueOf(map.get("order_price_mone")))));

        ono_tv.setText(String.valueOf(map.get("order_num")));
        shop_name_tv.setText(String.valueOf(map.get("order_shop_name")));
        addr_tv.setText(String.valueOf(map.get("shop_address")));
        info_ono_tv.setText(String.valueOf(map.get("order_num")));
        info_phone_tv.setText(String.valueOf(map.get("order_shop_tel")));
        info_num_tv.setText(String.valueOf(map.get("goumai_num")));
        // This row shows order_price, while price_tv and info_price_tv2 show order_price_mone.
        info_price_tv.setText("¥ "+String.format("%.2f", Double.parseDouble(String.valueOf(map.get("order_price")))));
        info_price_tv2.setText("¥ "+String.format("%.2f", Double.parseDouble(String.valueOf(map.get("order_price_mone")))));

        // A missing status or pinglun becomes "null", and parseInt then throws inside onSuccess
        // before the dialog is dismissed.
        Integer status  = Integer.parseInt(String.valueOf(map.get("status")));
        Integer pinglun  = Integer.parseInt(String.valueOf(map.get("pinglun")));

        // Refund shows only at status 1 and receive only at status 3. For example, status 3 with
        // pinglun 0 shows receive and the bottom button but hides refund.
        if (status == 1) {
            tk_tv.setVisibility(View.VISIBLE);
        } else {
            tk_tv.setVisibility(View.GONE);
        }
        if(status == 3){
            sh_tv.setVisibility(View.VISIBLE);
        } else {
            sh_tv.setVisibility(View.GONE);
        }
        // At status 5 or above the button is always hidden. Below 5 it shows only while pinglun is
        // 0.
        if (status>=5) {
            submit_btn.setVisibility(View.GONE);
        } else {
            if (pinglun==0){
                submit_btn.setVisibility(View.VISIBLE);
            } else {
                submit_btn.setVisibility(View.GONE);
            }
        }



        // String.valueOf turns a missing key into "null", which is why the checks below also test
        // for the text "null".
        deliveryNo = String.valueOf(map.get("deliveryNo"));
        // The delivery panel and map stay only when delive_type is "2" and status is below 4.
        // Nothing here makes them visible again once hidden.
        if((!String.valueOf(map.get("delive_type")).equals("2")) || (status >= 4)){
            ps_ll.setVisibility(View.GONE);
            ps_mv.setVisibility(View.GONE);
        }

        // Without a delivery number the rider row is hidden and the rider label is cleared.
        if (deliveryNo == null || deliveryNo.equals("") || deliveryNo.equals("null")) {//商家配送
            qs_phone_ll.setVisibility(View.GONE);
            ps_title_tv.setText("商家配送");
            qs_tv.setText("");
        } else { //达达配送
            ps_title_tv.setText("达达配送");
            qs_tv.setText("达达骑手");
        }
        String address = String.valueOf(map.get("delive_address"));
        // When the address is missing, the label keeps its layout text.
        if (!address.equals("null")&&!address.equals("")) {
            ps_addr_tv.setText(address);
        }


        //地址点
        shop_address_jingwei = String.valueOf(map.get("shop_address_jingwei"));
        // Adds the shop and customer markers; either is skipped when its coordinate text is empty,
        // "null" or not two parts.
        addStart(shop_address_jingwei);
        delive_jingwei = String.valueOf(map.get("delive_jingwei"));
        addStop(delive_jingwei);

        // The same condition as above, inverted. Only live courier deliveries keep the dialog open
        // for the first rider query.
        if (String.valueOf(map.get("delive_type")).equals("2") && (status < 4)) {
            if (deliveryNo == null || deliveryNo.equals("") || deliveryNo.equals("null")) {//商家配送
                dialog.dismiss();
            } else {//达达配送->骑手  开始倒计时 定位骑手
                // The first run is immediate (delay 0), then one run every 400000 ms, which is 400
                // seconds. The task runs on the timer thread and only posts a message to the
                // handler.
                timer.schedule(task,0,400000);
            }
        } else {
            dialog.dismiss();
        }

    }

    /**
     * 商家电话
     */
    private void getTel(){
        // ACTION_CALL dials directly, which Android allows only when the app holds the CALL_PHONE
        // permission.
        if (!tel.equals("")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);  //拨打电话Action
            Uri data = Uri.parse("tel:" + tel);  //此处的号码是你要拨号的电话号码
            intent.setData(data);
            startActivity(intent);
        }
    }

    private void getTransporterPhone(){
        // Same as getTel, but the number is the one quertDada stores.
        if (!transporterPhone.equals("")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);  //拨打电话Action
            Uri data = Uri.parse("tel:" + transporterPhone);  //此处的号码是你要拨号的电话号码
            intent.setData(data);
            startActivity(intent);
        }
    }

    //退款
    private void payRefund(){
        // Replaces the shared dialog. Any parsed success response shows the server's msg as a
        // toast; code "0" then reloads the order, and checkUI refreshes the buttons from the new
        // status.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("退款中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        // Sends both the order id and the order number, so o_no must already be filled by checkUI.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.payRefund(o_id,o_no,context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map map= (Map) JSON.parse(s);
                Map map2= (Map) map.get("data");
                String code = String.valueOf(map2.get("code"));
                dismissDialog(String.valueOf(map2.get("msg")));
                if (code.equals("0")) {
                    loadData();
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

    //收货
    private void collect(){
        // Same flow as payRefund: toast the server msg, then reload on code "0" so the receive
        // button follows the new status.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("收货中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.collect(o_id,context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map map= (Map) JSON.parse(s);
                Map map2= (Map) map.get("data");
                String code = String.valueOf(map2.get("code"));
                dismissDialog(String.valueOf(map2.get("msg")));
                if (code.equals("0")) {
                    loadData();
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
     * 以某个点为中心点
     */
    private void setUserMapCenter(String str) {
        // Expects "lat,lng" with the latitude first, for example "37.4,121.3" becomes LatLng(37.4,
        // 121.3) at zoom 12. Text that does not split into exactly two parts is ignored, and a
        // non-numeric part throws NumberFormatException.
        if (str.equals("") || str.equals("null") || str == null) {
            return;
        }
        String[] jingwei = str.split(",");
        if (jingwei.length == 2) {
            LatLng point = new LatLng(Double.parseDouble(jingwei[0]), Double.parseDouble(jingwei[1]));
            MapStatus mapStatus = new MapStatus.Builder().target(point).zoom(12).build();
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(update);
        }

    }

    /**
     * 骑手
     */
    private void addQishou(String str) {
        // Removes the previous rider marker first, so repeated polls never stack rider markers.
        if (centerMarker != null) {
            centerMarker.remove();
        }
        if (str.equals("") || str.equals("null") || str == null) {
            // With no rider position, the map centres on the customer point and no rider marker is
            // drawn.
            setUserMapCenter(delive_jingwei);
            return;
        }
        setUserMapCenter(str);
        String[] jingwei = str.split(",");
        if (jingwei.length == 2) {
            LatLng ll = new LatLng(Double.parseDouble(jingwei[0]), Double.parseDouble(jingwei[1]));
            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromResource(R.mipmap.qs_icon);
            MarkerOptions options = new MarkerOptions().position(ll).icon(bitmapDes);
            // The overlay is kept as a Marker so the next call can remove it.
            centerMarker = (Marker) mBaiduMap.addOverlay(options);
        }

    }

    /**
     * 商家
     */
    private void addStart(String str) {
        if (str.equals("") || str.equals("null") || str == null) {
            return;
        }
        String[] jingwei = str.split(",");
        if (jingwei.length == 2) {
            LatLng ll = new LatLng(Double.parseDouble(jingwei[0]), Double.parseDouble(jingwei[1]));
            // Uses the shop icon. The overlay is not kept, so it stays on the map for the life of
            // the screen.
            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromResource(R.mipmap.sj_icon);
            MarkerOptions options = new MarkerOptions().position(ll).icon(bitmapDes);
            mBaiduMap.addOverlay(options);
        }
    }

    /**
     * 客户
     */
    private void addStop(String str) {
        if (str.equals("") || str.equals("null") || str == null) {
            return;
        }
        String[] jingwei = str.split(",");
        if (jingwei.length == 2) {
            LatLng ll = new LatLng(Double.parseDouble(jingwei[0]), Double.parseDouble(jingwei[1]));
            // Uses the customer icon and, like addStart, keeps no reference to the overlay.
            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromResource(R.mipmap.zx_icon);
            MarkerOptions options = new MarkerOptions().position(ll).icon(bitmapDes);
            mBaiduMap.addOverlay(options);
        }
    }

    /**
     * 查询达达骑手信息
     */
    private void quertDada(){
        // Without a delivery number there is no rider to ask about, so the dialog closes and the
        // map centres on the customer point.
        if (deliveryNo == null || deliveryNo.equals("") || deliveryNo.equals("null")) {//商家配送
            dismissDialog("加载成功");
            setUserMapCenter(delive_jingwei);
            return;
        }
        // The query is keyed by the order number o_no, not by the order id.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.queryDada(o_no)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                // The dialog closes and the same toast appears on every poll outcome, failures
                // included.
                dismissDialog("加载成功");
                LogUtil.d(s);
                Map map= (Map) JSON.parse(s);
                Map map2= (Map) map.get("data");
                String code = String.valueOf(map2.get("code"));
                if (code.equals("0")) {
                    // Here info is a single object, unlike the list that loadData reads.
                    Map map3 = (Map) map2.get("info");
                    if (map3 != null) {
                        //先看骑手电话
                        transporterPhone = String.valueOf(map3.get("transporterPhone"));
                        String transporterLat = String.valueOf(map3.get("transporterLat"));
                        String transporterLng = String.valueOf(map3.get("transporterLng"));
                        // The latitude and longitude are joined as "lat,lng" for addQishou, for
                        // example "37.43,121.39". If either is missing or empty, addQishou("")
                        // clears the marker and recentres on the delivery point.
                        if (map3.get("transporterLat") != null && map3.get("transporterLng") != null
                                && !transporterLat.equals("") && !transporterLng.equals("")) {
                            String latlng = transporterLat+","+transporterLng;
                            addQishou(latlng);
                        } else {
                            addQishou("");
                        }
                        //电话拨打
                        if (transporterPhone == null || transporterPhone.equals("") || transporterPhone.equals("null")) {
                            qs_phone_ll.setVisibility(View.GONE);
                        } else { //有电话
                            qs_phone_ll.setVisibility(View.VISIBLE);
                        }
                    } else {         //没有骑手
                        // No rider is assigned yet, so the customer point becomes the centre.
                        setUserMapCenter(delive_jingwei);
                    }
                } else {
                    // A non-zero code also falls back to the customer point.
                    setUserMapCenter(delive_jingwei);
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                dismissDialog("加载成功");
                setUserMapCenter(delive_jingwei);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                dismissDialog("加载成功");
                setUserMapCenter(delive_jingwei);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs the activity's lifecycle calls passed through to it.
        ps_map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ps_map.onPause();
    }

    /**
     * The rider polling ends with the screen, and the map releases what it holds.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        // Timer.cancel stops new ticks, and this drops a message already queued, so quertDada
        // cannot run after the map is destroyed.
        handler.removeMessages(1);
        ps_map.onDestroy();
        super.onDestroy();
    }

    /**
     * 取消弹窗，并提示
     */
    private void dismissDialog(String tips){
        // The toast is shown whether or not a dialog exists.
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(context,tips,Toast.LENGTH_SHORT).show();
    }


    /**
     * Created while the activity is being built on the main thread, so handleMessage and quertDada
     * run there and can touch views and the map.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super .handleMessage(msg);
            // 1 is the only message code; the timer task is its only sender.
            if (msg.what == 1) {
                quertDada();
            }
        }
    };
    /**
     * A daemon Timer, so it never keeps the process alive. java.util.Timer accepts a given
     * TimerTask only once, and after cancel it takes no further tasks.
     */
    private Timer timer = new Timer(true);
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {//重写TimerTask的run方法
            //通过 handler 发送消息，在主线程查询骑手
            Message message = new Message();
            // A new Message is built on every tick and carries only the code that handleMessage
            // checks.
            message.what = 1;
            handler.sendMessage(message);
        }
    };
}
