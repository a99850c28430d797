/*
 * Shows a product detail screen whose data load is driven by device location. initView wires the
 * views and a bottom share dialog, shows a loading dialog and starts Baidu location. A fix with
 * nonzero coordinates triggers the product request, stops location and starts a reverse geocode
 * that fills city and district. The product response sets s_id and r_id, and checkUI fills the
 * screen; the shop link, buy, red packet and share-count requests later read those ids. Every
 * server call posts to WebUtil.DefaultUrl with parameters from MD5 helpers and treats data.code
 * "0" in the JSON reply as success.
 */
package com.beltevex.mylife.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.HeadPortraitAdapter;
import com.beltevex.mylife.htmlspanner.HtmlSpanner;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.RedPacketDialog;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lucasr.twowayview.TwoWayView;
import org.xutils.common.util.LogUtil;

/**
 * Implements OnGetGeoCoderResultListener so that mSearch, registered in initView, delivers
 * reverse-geocode results to this activity.
 */
public class ProductMsgActivity extends AppCompatActivity implements OnGetGeoCoderResultListener {
    private Context context;
    /**
     * 标题
     */
    private TextView m_title;

    /**
     * yq_hb_clu and qhb_ll start hidden in initView and are only shown by checkUI when the product
     * carries a red packet.
     */
    private LinearLayout ll_back, ly_rz, yq_hb_clu, qhb_ll;
    /**
     * Built in initView and used off the main thread in checkUI to turn the product_content HTML
     * into a Spannable.
     */
    private HtmlSpanner htmlSpanner;

    private TextView name_tv;
    private TextView shop_tv;
    private TextView num_tv;
    private TextView addr_tv;
    private NineGridView nineGrid;
    private TextView content_tv;
    private TextView yx_tv;
    private TextView sy_yv;
    private TextView gz_tv;
    private TextView price_tv;
    private TextView ms_price_tv;
    private TwoWayView twv_user;
    private TextView hb_tv;
    private TextView hb_tv2;
    private TextView txt_buy;
    private TextView txt_cart;
    private FrameLayout cart_fl;
    private TextView cart_num_tv;
    /**
     * Built once in initView and reused; ly_rz shows it, while the cancel row and both share rows
     * dismiss it.
     */
    private Dialog shareDialog;
    /**
     * Two states of one follow toggle: gz_iv visible means not followed and its tap asks to follow
     * (type 0), gz_iv2 visible means followed and its tap asks to unfollow (type 1).
     */
    private ImageView gz_iv, gz_iv2;

    /**
     * Reassigned by startLocation and addShopCart, so checkUI and dismissDialog close whichever
     * loading dialog was created last.
     */
    private LoadingDailog dialog;

    private HeadPortraitAdapter headPortraitAdapter;

    private IWXAPI api;

    private TextView xf_tv;
    private TextView ms_tv;

    /**
     * Empty until checkUI fills them through String.valueOf, so a missing key becomes the text
     * "null"; wx_fx refuses to share while share_url is still empty.
     */
    private String share_url = "", share_name = "", share_content = "", avatar = "";

    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();

    private GeoCoder mSearch = null; // 搜索模块
    /**
     * Zero in either coordinate means no usable fix; the location listener and sendRed both test
     * for this.
     */
    private double lat = 0, lng = 0;

    /**
     * p_id comes from the "pid" intent extra; s_id and r_id come from the product reply, with r_id
     * "0" meaning no red packet; city and district come from the reverse geocode and are sent with
     * the red packet request.
     */
    private String city = "", district = "", p_id = "0", s_id = "0", r_id = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_msg);
        // initView also starts location, and only the location callback requests the product, so
        // the screen stays empty until a fix arrives.
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mLocationClient.stop();
        mSearch.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on first display and again each time the screen returns to the foreground, for
        // example after visiting the cart, so the badge follows cart changes.
        getShopCartNum();
    }


    /**
     * Binds every view and listener, builds the share dialog, then sets up geocoding and location;
     * the geocoder and listener must exist before startLocation because the first fix calls both.
     */
    public void initView() {
        context = this;
        m_title = (TextView) findViewById(R.id.m_title);
        m_title.setText("商品详情");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.GONE);
        ly_rz = (LinearLayout) findViewById(R.id.ly_rz);
        ly_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });
        p_id = getIntent().getStringExtra("pid");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // HtmlSpanner receives the screen width in pixels and the handler below, which ignores
        // every message.
        htmlSpanner = new HtmlSpanner(this, dm.widthPixels, handler);
        name_tv = (TextView) findViewById(R.id.name_tv);
        name_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        shop_tv = (TextView) findViewById(R.id.shop_tv);
        shop_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Reads s_id at click time, so before the product reply arrives the shop screen receives
        // "0".
        shop_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ShopDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("sid", s_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ms_tv = (TextView) findViewById(R.id.ms_tv);
        ms_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        xf_tv = (TextView) findViewById(R.id.xf_tv);
        xf_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        num_tv = (TextView) findViewById(R.id.num_tv);
        addr_tv = (TextView) findViewById(R.id.addr_tv);
        nineGrid = (NineGridView) findViewById(R.id.nineGrid);
        content_tv = (TextView) findViewById(R.id.content_tv);
        yx_tv = (TextView) findViewById(R.id.yx_tv);
        sy_yv = (TextView) findViewById(R.id.sy_yv);
        gz_tv = (TextView) findViewById(R.id.gz_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        ms_price_tv = (TextView) findViewById(R.id.ms_price_tv);
        twv_user = (TwoWayView) findViewById(R.id.twv_user);

        yq_hb_clu = (LinearLayout) findViewById(R.id.yq_hb_clu);
        yq_hb_clu.setVisibility(View.GONE);
        hb_tv = (TextView) findViewById(R.id.hb_tv);
        hb_tv2 = (TextView) findViewById(R.id.hb_tv2);
        qhb_ll = (LinearLayout) findViewById(R.id.qhb_ll);
        qhb_ll.setVisibility(View.GONE);

        txt_buy = (TextView) findViewById(R.id.txt_buy);
        // Passes the current p_id and s_id to BuyActivity; like the shop link, s_id is "0" until
        // the product reply is handled.
        txt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(context, BuyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("pid", p_id);
                bundle.putString("sid", s_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        txt_cart = (TextView) findViewById(R.id.txt_cart);
        txt_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShopCart();
            }
        });
        cart_fl = (FrameLayout) findViewById(R.id.cart_fl);
        cart_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ShopCartActivity.class);
                startActivity(intent);
            }
        });
        cart_num_tv = (TextView) findViewById(R.id.cart_num_tv);
        qhb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRed();
            }
        });


        // The share dialog is anchored to the bottom, spans the full screen width and takes its
        // height from the inflated layout.
        shareDialog = new Dialog(context, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.share_layout, null);
        LinearLayout ll_wx = (LinearLayout) root.findViewById(R.id.ll_wx);
        LinearLayout ll_pyq = (LinearLayout) root.findViewById(R.id.ll_pyq);
        TextView txt_qx = (TextView) root.findViewById(R.id.txt_qx);
        txt_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        // checkUI sets the visibility of these icons from is_guanzhu, and collect swaps them after
        // a successful request.
        gz_iv = (ImageView) findViewById(R.id.gz_iv);
        gz_iv2 = (ImageView) findViewById(R.id.gz_iv2);
        gz_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_collect(0);
            }
        });
        gz_iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_collect(1);
            }
        });

        ll_wx.setOnClickListener(btnlistener);
        ll_pyq.setOnClickListener(btnlistener);

        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setContentView(root);
        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measuring with 0, an unspecified spec, gives the layout its natural height, which then
        // becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        mLocationClient = new LocationClient(context);
//声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
//注册监听函数


        initLocation();
        // startLocation shows the "加载中..." dialog, which checkUI or dismissDialog closes once the
        // product request finishes.
        startLocation();
    }

    /**
     * Requests product details for p_id; on code "0" it stores shop_red_id and shop_id, then hands
     * the info map to checkUI; a server error or network failure closes the loading dialog and
     * shows a toast instead.
     */
    private void loadData() {
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getProductInfo(p_id, context)).
                build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                Map<String, Object> map1 = (Map<String, Object>) map.get("data");
                String code = String.valueOf(map1.get("code"));
                if (code.equals("0")) {
                    Map<String, Object> map2 = (Map<String, Object>) map1.get("info");
                    // r_id is overwritten only when shop_red_id is present, so a product without
                    // it keeps "0" and checkUI hides the red packet area.
                    if (map2.get("shop_red_id") != null) {
                        r_id = String.valueOf(map2.get("shop_red_id"));
                    }
                    s_id = String.valueOf(map2.get("shop_id"));
                    LogUtil.d(map2.toString());
                    checkUI(map2);
                } else {
                            dismissDialog(String.valueOf(map1.get("msg")));
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                LogUtil.d("failed");
                    dismissDialog("网络错误");
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtil.d("error");
                    dismissDialog("网络错误");
            }
        });
    }

    /**
     * Asks for confirmation before following (type 0) or unfollowing (type 1); any other type
     * shows nothing, and only the positive button calls collect.
     */
    private void show_collect(final Integer type) {
        if (type == 0 || type == 1) {
            String info = "";
            if (type == 0) {
                info = "是否关注？";
            } else {
                info = "是否取消关注？";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示").setMessage(info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            collect(type);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            builder.show();
        }
    }

    /**
     * Maps type to the server flag, 0 to "1" for follow and 1 to "0" for unfollow; on success the
     * icons swap, on a refused follow the not-followed icon stays, and network failures are only
     * logged.
     */
    private void collect(final Integer type) {
        String t = "";
        if (type == 0) {
            t = "1";
        } else {
            t = "0";
        }
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.colProduct(p_id, t, context)).
                build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                Map<String, Object> map1 = (Map<String, Object>) map.get("data");
                String code = String.valueOf(map1.get("code"));
                if (code.equals("0")) {
                    if (type == 0) {
                        gz_iv.setVisibility(View.GONE);
                        gz_iv2.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        gz_iv2.setVisibility(View.GONE);
                        gz_iv.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (type == 0) {
                        gz_iv2.setVisibility(View.GONE);
                        gz_iv.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                LogUtil.d("failed");
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtil.d("error");
            }
        });
    }

    /**
     * Closes the loading dialog, saves the share fields, then fills every view from the info map
     * and finally hands shop_qiang to checkRed.
     */
    private void checkUI(Map<String, Object> map) {
        dialog.dismiss();
        share_url = String.valueOf(map.get("share_url"));
        share_name = String.valueOf(map.get("product_name"));
        share_content = String.valueOf(map.get("shop_name"));
        avatar = String.valueOf(map.get("product_picture"));
        name_tv.setText(String.valueOf(map.get("product_name")));
        num_tv.setText("已售" + map.get("sell_count"));
        shop_tv.setText(String.valueOf(map.get("shop_name")));
        addr_tv.setText(String.valueOf(map.get("shop_address")));
        // shop_red_pid picks the red packet layout: with r_id "12" and pid "3", hb_tv and the grab
        // button qhb_ll are shown; with any other pid, hb_tv2 is shown and the button is hidden.
        String pid = String.valueOf(map.get("shop_red_pid"));
        if (!r_id.equals("0")) {
            yq_hb_clu.setVisibility(View.VISIBLE);
            if (pid.equals("3")) {
                hb_tv.setVisibility(View.VISIBLE);
                hb_tv2.setVisibility(View.GONE);
                qhb_ll.setVisibility(View.VISIBLE);
            } else {
                hb_tv2.setVisibility(View.VISIBLE);
                hb_tv.setVisibility(View.GONE);
                qhb_ll.setVisibility(View.GONE);
            }
        } else {
            yq_hb_clu.setVisibility(View.GONE);
        }
        // Each URL is used as both thumbnail and full image; without a picture list the grid keeps
        // whatever adapter it had.
        List<String> data = (List<String>) map.get("picture");
        if (data != null) {
            List<ImageInfo> imageInfo = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(data.get(i));
                info.setBigImageUrl(data.get(i));
                imageInfo.add(info);
            }
            nineGrid.setAdapter(new NineGridViewClickAdapter(context, imageInfo));
        }
        final String content = String.valueOf(map.get("product_content"));
        // The HTML is converted on a new thread, and only setText is posted back with
        // runOnUiThread because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Spannable spannable = htmlSpanner.fromHtml(content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        content_tv.setText(spannable);
                    }
                });
            }
        }).start();

        yx_tv.setText(String.valueOf(map.get("product_youxiao")));
        sy_yv.setText(String.valueOf(map.get("product_shiyong_date")));
        gz_tv.setText(String.valueOf(map.get("product_shiyong_guize")));
        // Prices are shown with two decimals, so a product_money of "12.5" becomes "12.50" and a
        // product_price of "20" becomes "门市价￥20.00".
        price_tv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(map.get("product_money")))));
        ms_price_tv.setText("门市价￥" + String.format("%.2f", Double.parseDouble(String.valueOf(map.get("product_price")))));
        // "0" shows the not-followed icon, any other real value shows the followed icon, and an
        // empty or missing value hides both icons so the toggle cannot be used.
        String s = String.valueOf(map.get("is_guanzhu"));
        if (!s.equals("") && !s.equals("null")) {
            if (s.equals("0")) {
                gz_iv.setVisibility(View.VISIBLE);
                gz_iv2.setVisibility(View.GONE);
            } else {
                gz_iv2.setVisibility(View.VISIBLE);
                gz_iv.setVisibility(View.GONE);
            }
        } else {
            gz_iv.setVisibility(View.GONE);
            gz_iv2.setVisibility(View.GONE);
        }

        checkRed((List<Map<String, Object>>) map.get("shop_qiang"));
    }

    /**
     * Converts each shop_qiang entry to a string and shows the list in twv_user through
     * HeadPortraitAdapter; a null or empty list leaves the view unchanged.
     */
    private void checkRed(List<Map<String, Object>> data) {
        if (data != null && data.size() > 0) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                list.add(String.valueOf(data.get(i)));
                headPortraitAdapter = new HeadPortraitAdapter(this, list);
                twv_user.setAdapter(headPortraitAdapter);
            }
        }
    }

    /**
     * Requests a red packet for r_id with the current district, city and coordinates; district and
     * city are still empty if the reverse geocode has not answered yet.
     */
    private void sendRed() {
        if (lat == 0 || lng == 0) {
            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
        } else {
            OkHttpRequest.post(WebUtil.DefaultUrl).
                    params(MD5.getRedResult(r_id, district, city, String.valueOf(lat), String.valueOf(lng), context)).
                    build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.d(response);
                    Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                    Map<String, Object> map1 = (Map<String, Object>) map.get("data");
                    String code = String.valueOf(map1.get("code"));
                    if (code.equals("0")) {
                        Map<String, Object> map2 = (Map<String, Object>) map1.get("info");
                        LogUtil.d(map2.toString());
                        // Type 1 shows the server message as a toast; any other type opens
                        // RedPacketDialog with the qiang_money amount.
                        int type = Integer.parseInt(String.valueOf(map2.get("type")));
                        if (type == 1) {
                            Toast.makeText(context, String.valueOf(map2.get("message")), Toast.LENGTH_SHORT).show();
                        } else {
                            RedPacketDialog rpd = new RedPacketDialog(context, 0, String.valueOf(map2.get("qiang_money")));
                            rpd.show();
                        }
                    } else {
                        Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(ErrorInfo error) {
                    LogUtil.d("failed");
                }

                @Override
                public void onError(ErrorInfo error) {
                    LogUtil.d("error");
                }
            });
        }
    }


    /**
     * Shared by both share rows: it closes the dialog first, then shares to a chat with type 0 or
     * to the timeline with type 1.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_wx:
                    shareDialog.dismiss();
                    wx_fx(0);
                    break;
                case R.id.ll_pyq:
                    shareDialog.dismiss();
                    wx_fx(1);
                    break;
            }
        }
    };


    /**
     * Shares share_url as a WeChat web page; without a usable product picture it returns silently,
     * and with one it does all the work on a new thread.
     */
    private void wx_fx(final int type) {
        if (share_url.equals("")) {
            Toast.makeText(context, "分享地址有误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (avatar != null && !avatar.equals("") && !avatar.equals("null")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = null;
                    try {
                        // Picasso's synchronous get blocks while loading, which is why it runs on
                        // this background thread; on an IOException the stack trace is printed and
                        // bmp stays null.
                        bmp = Picasso.with(context).load(Uri.parse(avatar)).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String content = share_content;
                    // The description keeps at most the first 10 characters, so a 14-character
                    // shop name is cut to its first 10, while a 6-character name is kept whole.
                    if (content.length() > 10) {
                        content = share_content.substring(0, 10);
                    }
                    api = WXAPIFactory.createWXAPI(context, WebUtil.WxAppid);
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = share_url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = share_name;
                    msg.description = content;
                    // The picture is reduced to a 32 by 32 pixel thumbnail for the message.
                    msg.setThumbImage(ThumbnailUtils.extractThumbnail(bmp, 32, 32));
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the transaction id for this
                    // request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                    // The share count is reported right after sendReq, whether or not the user
                    // finishes sharing in WeChat.
                    zhuanfa();
                }
            }).start();
        }
    }

    /**
     * Reports a share of shop s_id with the type "shop"; the reply is only logged.
     */
    private void zhuanfa() {
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getZhuanFa(s_id, "shop", context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
            }

            @Override
            public void onFailed(ErrorInfo error) {
                LogUtil.d("failed");
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtil.d("error");
            }
        });
    }

    /**
     * 获取购物车数量
     */
    private void getShopCartNum() {
        // Shows data.info as the cart badge; an empty or missing count, a server error or a
        // network failure hides the badge.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getShopCartCount(context)).
                build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                Map<String, Object> map1 = (Map<String, Object>) map.get("data");
                String code = String.valueOf(map1.get("code"));
                if (code.equals("0")) {
                    String s = String.valueOf(map1.get("info"));
                    if (!s.equals("null") && !s.equals("")) {
                        cart_num_tv.setVisibility(View.VISIBLE);
                        cart_num_tv.setText(s);
                    } else {
                        cart_num_tv.setVisibility(View.GONE);
                    }
                } else {

                    cart_num_tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                LogUtil.d("failed");
                cart_num_tv.setVisibility(View.GONE);
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtil.d("error");
                cart_num_tv.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Creates its own loading dialog, replacing the field, and on success refreshes the badge by
     * calling getShopCartNum; each outcome closes the dialog with a toast.
     */
    private void addShopCart() {
        dialog = new LoadingDailog.Builder(context)
                .setMessage("正在加入购物车...")
                .setCancelable(true)
                .setCancelOutside(true).create();
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.addShopCart(p_id, context)).
                build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                Map<String, Object> map1 = (Map<String, Object>) map.get("data");
                String code = String.valueOf(map1.get("code"));
                if (code.equals("0")) {
                    dismissDialog("加入购物车成功");
                    getShopCartNum();
                } else {
                    dismissDialog("加入购物车失败");
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                LogUtil.d("failed");
                dismissDialog("加入购物车失败");
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtil.d("error");
                dismissDialog("加入购物车失败");
            }
        });
    }


    /**
     * 初始化定位
     */
    private void initLocation() {
        // Requests high-accuracy bd09ll coordinates with address data, using GPS, every 1000 ms.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//设置定位模式：高精度
        option.setCoorType("bd09ll");
//设置返回经纬度坐标类型：bd09ll，百度经纬度坐标

        option.setScanSpan(1000);

//设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(false);

        option.setIsNeedLocationDescribe(false);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(true);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);

        // The options must be set before startLocation calls mLocationClient.start.
        mLocationClient.setLocOption(option);
    }

    /**
     * 实现定位回调
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Stores each fix in lat and lng; a fix with a zero coordinate is ignored so the client
         * keeps trying, and a usable one loads the product, stops updates and starts the reverse
         * geocode.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            if (lat == 0 || lng == 0) {
            } else {
                loadData();
                // Stopping here keeps later fixes from repeating the product request every second.
                mLocationClient.stop();
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new LatLng(lat, lng)));
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // On a null result or an error, city and district keep their previous values, empty by
        // default.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }

        ReverseGeoCodeResult.AddressComponent addressDetail = reverseGeoCodeResult.getAddressDetail();
        LogUtil.d(addressDetail.district);
        district = addressDetail.district;
        city = addressDetail.city;
    }


    /**
     * 开始定位
     */
    private void startLocation() {
        // Shows a cancellable loading dialog and starts location; the dialog stays up until the
        // product reply arrives or a request error closes it.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true).create();
        dialog.show();
        mLocationClient.start();
    }

    /**
     * Handed to HtmlSpanner; it ignores every message.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };


    /**
     * 关闭Dialog并提示
     */
    private void dismissDialog(String str) {
        // Closes the current loading dialog if one exists, then always shows the given text as a
        // short toast.
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
