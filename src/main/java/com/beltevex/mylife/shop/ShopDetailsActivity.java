/*
 * Shows one shop's details screen, but only after the device has a location fix. initUI wires the
 * views and the share dialog, then starts the location client. The first fix with both coordinates
 * nonzero stops the client, starts a reverse geocode that fills city and district, and calls
 * loadData, which fetches the shop record and the first page of reviews. The shop response drives
 * checkUI: it fills the header, distance, HTML description and product list, and calls loadRed
 * when the shop has a red packet. lat, lng, city, district, s_id and r_id are shared state read
 * later by sendRed, wx_fx and pushWx.
 */
package com.beltevex.mylife.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.beltevex.mylife.htmlspanner.HtmlSpanner;
import com.beltevex.mylife.model.Avatar;
import com.beltevex.mylife.model.EvaluationItem;
import com.beltevex.mylife.model.EvaluationPic;
import com.beltevex.mylife.model.Product;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.EvaluationAdapter;
import com.beltevex.mylife.shop.adapter.ProductAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.OnTabSelectListener;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.CommListView;
import com.beltevex.mylife.widget.ExpandableLinearLayout;
import com.beltevex.mylife.widget.FlowLayout;
import com.beltevex.mylife.widget.MyNetScrollview;
import com.beltevex.mylife.widget.RedPacketDialog;
import com.beltevex.mylife.widget.ScrollChangedScrollView;
import com.beltevex.mylife.widget.SlidingTabLayout;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * Also acts as the reverse-geocode listener, so the geocoder created in initUI reports back into
 * onGetReverseGeoCodeResult.
 */
public class ShopDetailsActivity extends AppCompatActivity implements OnGetGeoCoderResultListener {

    private Context context;
    private TextView m_title;
    private LinearLayout ll_back;

    private ImageView icon_iv;
    private TextView distance_tv;
    private TextView name_tv;
    private XLHRatingBar ratingBar;
    private TextView star_tv;
    private TextView shop_addr;
    private TextView xcx_tv;

    private LinearLayout ll_sjxx;
    private ExpandableLinearLayout ell_product;

    private LinearLayout ll_sp;
    private CommListView lv_sp;
    private RelativeLayout rl_spjz;
    private ProductAdapter productAdapter;

    private LinearLayout ll_pj;
    private CommListView lv_pj;
    private EvaluationAdapter evaluationAdapter;
    private RelativeLayout rl_pjjz;

    private HtmlSpanner htmlSpanner;

    private LinearLayout qhb_ll;
    private FlowLayout flow_layout_one;
    private TextView more_tv;
    private ImageView qhb_iv;
    private TextView qhb_tv;
    private TextView hbpf_tv;
    private TextView hbpf_tv2;
    private TextView hb_tv;

    private SlidingTabLayout anchor_tagContainer;
    private ScrollChangedScrollView anchor_bodyContainer;
    private LinearLayout ly_rz;

    private Dialog shareDialog;

    /**
     * Created on the share worker thread in wx_fx each time a share is sent.
     */
    private IWXAPI api;
    /**
     * The four share fields are filled by checkUI from the shop record and read by wx_fx, so
     * sharing before the shop loads sees empty strings.
     */
    private String share_url = "";
    private String shop_name = "";
    private String shop_content = "";
    private String avatar = "";

    /**
     * Backs productAdapter; checkUI clears and refills this same list instance, so the adapter
     * never needs a new list.
     */
    private List<Product> productList = new ArrayList<>();

    /**
     * Backs evaluationAdapter; checkReplace only appends to it, so each review page is added below
     * the earlier ones.
     */
    private List<EvaluationItem> evaluationItemList = new ArrayList<>();

    /**
     * Review page number sent to the server, starting at 1; each tap on the load-more row raises
     * it before requesting.
     */
    private Integer page_1 = 1;
    /**
     * Reviews per page, e.g. page 2 with size 5 asks for the sixth to tenth review.
     */
    private Integer page_count_1 = 5;

    private LoadingDailog loading;

    /**
     * Countdown value shown on the grab button; each timer tick lowers it by one before display,
     * so the first tick shows 3.
     */
    private Integer time = 4;

    private String[] navigationTag = new String[]{"优惠信息", "商家信息", "用户评价"};
    private boolean tagFlag = false;
    private int lastTagIndex = 0;
    private boolean content2NavigateFlagInnerLock = false;

    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();

    private GeoCoder mSearch = null;

    /**
     * 0.0 in either coordinate means no usable fix; the location listener and sendRed both test
     * for zero.
     */
    private double lat = 0.0;
    private double lng = 0.0;
    /**
     * Filled only by a successful reverse geocode and sent with the grab request; it stays empty
     * until that result arrives.
     */
    private String city = "";
    private String district = "";

    /**
     * Progress dialog shown while waiting for a fix, dismissed by the listener on the first good
     * one.
     */
    private LoadingDailog dialog;
    /**
     * Distance to the shop in kilometres with two decimals, or "0" when the shop has no
     * coordinates.
     */
    private String distance = "0";

    /**
     * Replaced by the "sid" intent extra in loadData; the default "0" applies only before the
     * first fix.
     */
    private String s_id = "0";
    /**
     * Red packet id from the shop record; "0" means the shop has none, which hides the grab
     * section and skips loadRed.
     */
    private String r_id = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shop_details);

        // Data loading is not started here but from the location callback, so nothing is fetched
        // until a fix arrives.
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client runs until a fix with both coordinates nonzero; leaving earlier must end it.
        mLocationClient.stop();
        mSearch.destroy();
    }

    /**
     * Finds and wires every view, builds the bottom share dialog, creates the geocoder and
     * location client, and finally starts locating; the client is configured by initLocation
     * before startLocation so the options apply to the first request.
     */
    public void initUI() {
        context = this;
        m_title = (TextView) findViewById(R.id.m_title);
        m_title.setText("商家详情");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.GONE);

        ly_rz = (LinearLayout) findViewById(R.id.ly_rz);
        // The top-right button only opens the share dialog built further down in this method.
        ly_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });

        icon_iv = (ImageView) findViewById(R.id.icon_iv);
        distance_tv = (TextView) findViewById(R.id.distance_tv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        ratingBar = (XLHRatingBar) findViewById(R.id.ratingBar);
        star_tv = (TextView) findViewById(R.id.star_tv);
        shop_addr = (TextView) findViewById(R.id.shop_addr);
        xcx_tv = (TextView) findViewById(R.id.xcx_tv);
        // Opens the shop's mini program page through pushWx.
        xcx_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushWx();
            }
        });

        ll_sjxx = (LinearLayout) findViewById(R.id.ll_sjxx);
        ell_product = (ExpandableLinearLayout) findViewById(R.id.ell_product);

        ll_sp = (LinearLayout) findViewById(R.id.ll_sp);
        lv_sp = (CommListView) findViewById(R.id.lv_sp);
        rl_spjz = (RelativeLayout) findViewById(R.id.rl_spjz);
        productAdapter = new ProductAdapter(context, productList, false);
        lv_sp.setAdapter(productAdapter);
        // Opens the product screen, passing the tapped product's id as the "pid" string extra.
        lv_sp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = productList.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(context, ProductMsgActivity.class);
                bundle.putString("pid", String.valueOf(product.getId()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ll_pj = (LinearLayout) findViewById(R.id.ll_pj);
        lv_pj = (CommListView) findViewById(R.id.lv_pj);
        rl_pjjz = (RelativeLayout) findViewById(R.id.rl_pjjz);
        evaluationAdapter = new EvaluationAdapter(context, evaluationItemList);
        lv_pj.setAdapter(evaluationAdapter);
        // Load-more row for reviews: raises the page number and fetches that page, whose results
        // checkReplace appends.
        rl_pjjz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page_1++;
                loadReplace();
            }
        });

        qhb_ll = (LinearLayout) findViewById(R.id.qhb_ll);
        flow_layout_one = (FlowLayout) findViewById(R.id.flow_layout_one);
        more_tv = (TextView) findViewById(R.id.more_tv);

        qhb_iv = (ImageView) findViewById(R.id.qhb_iv);
        qhb_tv = (TextView) findViewById(R.id.qhb_tv);
        hbpf_tv = (TextView) findViewById(R.id.hbpf_tv);
        hbpf_tv2 = (TextView) findViewById(R.id.hbpf_tv2);
        hb_tv = (TextView) findViewById(R.id.hb_tv);

        anchor_tagContainer = (SlidingTabLayout) findViewById(R.id.anchor_tagContainer);
        anchor_bodyContainer = (ScrollChangedScrollView) findViewById(R.id.anchor_bodyContainer);
        // Tab labels in order are offers, shop info and user reviews; the tab listener maps
        // positions 0, 1 and 2 to the product, shop-info and review sections.
        anchor_tagContainer.setViewPager(navigationTag);

        initListener();

        // Bottom sheet with two share targets; both use btnlistener, which tells them apart by
        // view id.
        shareDialog = new Dialog(context, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        LinearLayout ll_wx = (LinearLayout) root.findViewById(R.id.ll_wx);
        LinearLayout ll_pyq = (LinearLayout) root.findViewById(R.id.ll_pyq);
        TextView txt_qx = (TextView) root.findViewById(R.id.txt_qx);
        txt_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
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
        // Measuring with unspecified specs gives the layout's natural height, so the dialog is
        // exactly as tall as its content.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);

        // The geocoder must exist before the first fix, because the location listener calls
        // reverseGeoCode on it.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        startLocation();
    }

    /**
     * Called from the location listener once coordinates are known, so the shop's distance can be
     * computed when its record arrives.
     */
    private void loadData() {
        // Replaces the default "0" with the shop id passed by the caller.
        s_id = getIntent().getStringExtra("sid");
        loadShop();
        loadReplace();
    }

    /**
     * Posts a shop-info request for s_id; on code "0" the data.info map goes to checkUI, while
     * failures are only logged and leave the screen unfilled.
     */
    private void loadShop() {
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getShopInfo(s_id, context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        // The response is a JSON object whose "data" holds a "code" and, on
                        // success, an "info" map.
                        Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                        Map<String, Object> datas = (Map<String, Object>) map.get("data");
                        if (String.valueOf(datas.get("code")).equals("0")) {
                            Map<String, Object> info = (Map<String, Object>) datas.get("info");
                            r_id = String.valueOf(info.get("shop_red_id"));
                            LogUtil.d(info.toString());
                            checkUI(info);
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

    /**
     * Fills the whole screen from one shop record: red packet section, header, rating, distance,
     * description and products, then requests the red packet records when the shop has a packet.
     */
    private void checkUI(Map<String, Object> map) {
        r_id = String.valueOf(map.get("shop_red_id"));
        String r_pid = String.valueOf(map.get("shop_red_pid"));

        shop_name = String.valueOf(map.get("shop_name"));
        shop_content = String.valueOf(map.get("shop_content"));
        share_url = String.valueOf(map.get("share_url"));
        avatar = String.valueOf(map.get("shop_pic_small"));
        // Records the shop in the viewing history with its id, small picture and name.
        MD5.saveHistory(s_id, avatar, shop_name, context);
        if (r_id != null && !r_id.equals("0")) {
            qhb_ll.setVisibility(View.VISIBLE);
        }
        // When shop_red_pid is "3", the grab button shows a countdown and becomes tappable only
        // when it ends; otherwise the countdown is hidden, the alternate hint is shown, and no
        // click handler is ever set.
        if(r_pid.equals("3")){
            hbpf_tv.setVisibility(View.VISIBLE);
            hbpf_tv2.setVisibility(View.GONE);
            qhb_tv.setText("3");
            // Runs 3 seconds with a tick each second; the click listener is attached in onFinish,
            // so a tap before the countdown ends does nothing.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    time--;
                    qhb_tv.setText(String.valueOf(time));
                }

                @Override
                public void onFinish() {
                    qhb_tv.setText("抢");
                    // sendRed needs a location fix; by this point one exists, because loading
                    // starts only after a fix.
                    qhb_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendRed();
                        }
                    });
                }
            }.start();
        }else{
            hbpf_tv2.setVisibility(View.VISIBLE);
            hbpf_tv.setVisibility(View.GONE);
            qhb_tv.setVisibility(View.GONE);
        }

        if(map.get("shop_red_money")!=null){
            // Money is shown with two decimals, e.g. "5" becomes "5.00".
            hb_tv.setText("店铺红包"+String.format("%.2f", Double.parseDouble(String.valueOf(map.get("shop_red_money"))))+"元红包");
        }

        if (String.valueOf(map.get("shop_pic_small")) != null)
            Picasso.with(context).load(Uri.parse(String.valueOf(map.get("shop_pic_small")))).into(icon_iv);
        name_tv.setText(String.valueOf(map.get("shop_name")));
        String star = String.valueOf(map.get("shop_fen"));
        // The score is parsed as a whole number; "0" leaves the rating bar and score text as laid
        // out.
        if (star != null && !star.equals("0")) {
            ratingBar.setCountNum(Integer.parseInt(star));
            star_tv.setText(star + "分(0人评)");
        }

        // Shop coordinates are stored as "lat,lng" in one string, split on the comma and passed to
        // getDistance with the user's fix first.
        String addr = String.valueOf(map.get("shop_address_jingwei"));
        if (addr != null && !addr.equals("null") && !addr.equals("")) {
            String[] s = addr.split("[,]");
            double distance = getDistance(lat, lng, Double.parseDouble(s[0]), Double.parseDouble(s[1]));
            // getDistance returns metres, so e.g. 1534.7 m becomes "1.53".
            this.distance = String.format("%.2f", distance / 1000);
        } else
            distance = "0";
        shop_addr.setText(String.valueOf(map.get("shop_address")));
        distance_tv.setText("距您" + distance + "km");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sized to the screen width; its handler ignores all messages.
        htmlSpanner = new HtmlSpanner(ShopDetailsActivity.this, dm.widthPixels, new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        });
        ell_product.removeAllViews();
        final TextView itemTextView = new TextView(ShopDetailsActivity.this);
        final String content = String.valueOf(map.get("shop_content"));
        // HTML parsing runs on a worker thread and the result is posted back to the UI thread,
        // because views may only be changed there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Spannable fromHtml = htmlSpanner.fromHtml(content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        itemTextView.setText(fromHtml);
                    }
                });
            }
        }).start();
        // The TextView is added at once and stays empty until the worker thread's result arrives.
        ell_product.addItem(itemTextView);

        // Cleared first so a repeated shop load replaces the products instead of duplicating them.
        productList.clear();
        List<Map<String, Object>> shop_product = (List<Map<String, Object>>) map.get("shop_product");
        if (shop_product != null && shop_product.size() > 0) {
            ll_sp.setVisibility(View.VISIBLE);
            List<Map<String, Object>> maps = (List<Map<String, Object>>) map.get("shop_product");
            for (int i = 0; i < maps.size(); i++) {
                Product product = new Product();
                // Each product map gives id, picture, name, feature text, two prices formatted to
                // two decimals, sales count and red packet ids.
                product.setId(Integer.parseInt(String.valueOf(maps.get(i).get("product_id"))));
                product.setImg_url(String.valueOf(maps.get(i).get("product_pic")));
                product.setName(String.valueOf(maps.get(i).get("product_name")));
                product.setDetail(String.valueOf(maps.get(i).get("tedian")));
                product.setPrice(String.format("%.2f", Double.parseDouble(String.valueOf(maps.get(i).get("product_price")))));
                product.setMoney(String.format("%.2f", Double.parseDouble(String.valueOf(maps.get(i).get("product_money")))));
                product.setNum(String.valueOf(maps.get(i).get("sale_count")));
                product.setrId(String.valueOf(maps.get(i).get("red_id")));
                product.setpId(String.valueOf(maps.get(i).get("red_pid")));
                // Turns the kilometre string back into metres, e.g. "1.53" gives 1530.0.
                product.setDistance(Double.parseDouble(distance) * 1000);
                product.setIs_collect(0);
                // product_activity is a comma list of codes 1 to 4, each switching on one tag;
                // empty entries are skipped and other numbers are ignored, e.g. "1,,3" sets tags 1
                // and 3.
                String qx = String.valueOf(maps.get(i).get("product_activity"));
                boolean showTag1 = false;
                boolean showTag2 = false;
                boolean showTag3 = false;
                boolean showTag4 = false;
                if (qx != null && !qx.equals("")) {
                    String[] qxs = qx.split(",");
                    LogUtil.d(qxs.toString());
                    for (int x = 0; x < qxs.length; x++) {
                        if (!qxs[x].equals("")) {
                            if (Integer.parseInt(qxs[x]) == 1)
                                showTag1 = true;
                            else if (Integer.parseInt(qxs[x]) == 2)
                                showTag2 = true;
                            else if (Integer.parseInt(qxs[x]) == 3)
                                showTag3 = true;
                            else if (Integer.parseInt(qxs[x]) == 4)
                                showTag4 = true;
                        }
                    }
                }
                product.setShowTag1(showTag1);
                product.setShowTag2(showTag2);
                product.setShowTag3(showTag3);
                product.setShowTag4(showTag4);
                productList.add(product);
            }
            // Adapter refreshes once after the whole list is rebuilt.
            productAdapter.notifyDataSetChanged();
        } else
            ll_sp.setVisibility(View.GONE);


        // Red packet records are fetched only after the shop record confirms a nonzero packet id.
        if (r_id != null && !r_id.equals("0"))
            loadRed();
    }

    /**
     * Shows a progress dialog and requests page page_1 of the shop's reviews; each outcome
     * dismisses the dialog and shows the load-more row only if at least one review is already
     * listed.
     */
    private void loadReplace(){
        loading = new LoadingDailog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true).create();
        loading.show();
        // Sends shop id, page number and page size, e.g. "1" and "5" for the first page.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getShopPinglun(s_id,String.valueOf(page_1),String.valueOf(page_count_1),context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        loading.dismiss();
                        LogUtil.d(response);
                        Map map = (Map) JSON.parse(response);
                        Map<String, Object> datas = (Map<String, Object>) map.get("data");
                        // A non-"0" code, such as for a page past the end, adds nothing and only
                        // updates the load-more row.
                        if (String.valueOf(datas.get("code")).equals("0")) {
                            List<Map<String, Object>> list = (List<Map<String, Object>>) datas.get("info");
                            LogUtil.d(String.valueOf(list));
                            checkReplace(list);
                        }else{
                            if(evaluationItemList.size()==0){
                                rl_pjjz.setVisibility(View.GONE);
                            }else{
                                rl_pjjz.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        loading.dismiss();
                        LogUtil.d("failed");
                        if(evaluationItemList.size()==0){
                            rl_pjjz.setVisibility(View.GONE);
                        }else{
                            rl_pjjz.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        loading.dismiss();
                        LogUtil.d("error");
                        if(evaluationItemList.size()==0){
                            rl_pjjz.setVisibility(View.GONE);
                        }else{
                            rl_pjjz.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Converts each review map into an EvaluationItem with user name, star grade, text, pictures
     * and avatar, appends it, then refreshes the adapter.
     */
    private void checkReplace(List<Map<String, Object>> list){
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                EvaluationItem item = new EvaluationItem();
                item.setUserName(String.valueOf(list.get(i).get("user_name")));
                // xingji is parsed as the whole-number grade.
                item.setGrade(Integer.parseInt(String.valueOf(list.get(i).get("xingji"))));
                item.setContent(String.valueOf(list.get(i).get("pinglun_content")));
                List<EvaluationPic> attachments = new ArrayList<>();
                // Each picture entry's imgurl serves as both the small and the full image URL; a
                // missing list gives an empty attachment list.
                if(list.get(i).get("pinglun_picture")!=null) {
                    List<Map<String, Object>> pls = (List<Map<String, Object>>) list.get(i).get("pinglun_picture");
                    for (int x = 0; x < pls.size(); x++) {
                        EvaluationPic pic = new EvaluationPic();
                        pic.setSmallImageUrl(String.valueOf(pls.get(x).get("imgurl")));
                        pic.setImageUrl(String.valueOf(pls.get(x).get("imgurl")));
                        attachments.add(pic);
                    }
                }
                Avatar avatar = new Avatar();
                avatar.setSmallPicUrl(String.valueOf(list.get(i).get("user_pic")));
                item.setAttachments(attachments);
                item.setAvatar(avatar);
                evaluationItemList.add(item);
            }
        }
        // The load-more row is shown whenever any review exists, even when this page returned
        // none.
        if(evaluationItemList.size()==0){
            rl_pjjz.setVisibility(View.GONE);
        }else{
            rl_pjjz.setVisibility(View.VISIBLE);
        }
        evaluationAdapter.notifyDataSetChanged();
    }

    /**
     * Requests page "1" with up to "100" records for packet r_id and passes data.info to checkRed;
     * a non-"0" code hides the "more" link.
     */
    private void loadRed(){
        if (!r_id.equals("0")) {
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.getRedRecord(r_id, "1", "100", context))
                    .build()
                    .enqueueToString(new StringCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtil.d(response);
                            Map map = (Map) JSON.parse(response);
                            Map<String, Object> datas = (Map<String, Object>) map.get("data");
                            if (String.valueOf(datas.get("code")).equals("0")) {
                                List<Map<String, Object>> list = (List<Map<String, Object>>) datas.get("info");
                                LogUtil.d(String.valueOf(list));
                                checkRed(list);
                            }else{
                                more_tv.setVisibility(View.GONE);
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
    }

    /**
     * Shows avatars of at most the first three records, e.g. five records give three URLs; an
     * empty or null list leaves the flow layout unchanged.
     */
    private void checkRed(List<Map<String, Object>> list){
        if (list != null && list.size() > 0) {
            List<String> avatars = new ArrayList<>();
            for(int i=0;i<list.size();i++){
                if(i<3)
                    avatars.add(String.valueOf(list.get(i).get("avatar")));
            }
            flow_layout_one.setUrls(avatars);
        }
    }

    /**
     * Asks the server to grab the shop's red packet using the packet id, the reverse-geocoded
     * district and city, and the current coordinates.
     */
    private void sendRed(){
        // Without a nonzero fix the request is not sent and a "location failed" toast is shown
        // instead.
        if (lat != 0 && lng != 0) {
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.getRedResult(r_id, district, city, String.valueOf(lat), String.valueOf(lng), context))
                    .build()
                    .enqueueToString(new StringCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtil.d(response);
                            Map map = (Map)JSON.parse(response);
                            Map<String, Object> datas = (Map<String, Object>) map.get("data");
                            if (String.valueOf(datas.get("code")).equals("0")) {
                                Map<String, Object> info = (Map<String, Object>) datas.get("info");
                                LogUtil.d(info.toString());
                                // info.type 1 means the server returned a message to show as a
                                // toast; any other type opens the red packet dialog with the
                                // grabbed amount qiang_money.
                                if(Integer.parseInt(String.valueOf(info.get("type")))==1){
                                    Toast.makeText(context,String.valueOf(info.get("message")),
                                            Toast.LENGTH_SHORT).show();
                                }else{
                                    RedPacketDialog redPacketDialog = new RedPacketDialog(context,0,
                                            String.valueOf(info.get("qiang_money")));
                                    redPacketDialog.show();
                                }
                            }else{
                                Toast.makeText(context,"获取失败",
                                        Toast.LENGTH_SHORT).show();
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
        else
            Toast.makeText(context,"定位失败",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Tab taps show exactly one of the three sections and hide the other two; positions outside 0
     * to 2 change no visibility but still select the tab.
     */
    public void initListener() {
        anchor_tagContainer.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tagFlag = false;
                switch (position) {
                    case 0:
                        ll_sp.setVisibility(View.VISIBLE);
                        ll_sjxx.setVisibility(View.GONE);
                        ll_pj.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_sp.setVisibility(View.GONE);
                        ll_sjxx.setVisibility(View.VISIBLE);
                        ll_pj.setVisibility(View.GONE);
                        break;
                    case 2:
                        ll_sp.setVisibility(View.GONE);
                        ll_sjxx.setVisibility(View.GONE);
                        ll_pj.setVisibility(View.VISIBLE);
                        break;
                }
                // Selects the tab after the sections change, so the tab strip matches what is
                // shown.
                anchor_tagContainer.setCurrentTab(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void scrollRefreshNavigationTag(MyNetScrollview scrollView) {
        if (scrollView == null) {
            return;
        }
        int scrollY = scrollView.getScrollY();
        if (scrollY > ll_sjxx.getTop()) {
            refreshContent2NavigationFlag(2);
        } else if (scrollY > ll_pj.getTop()) {
            refreshContent2NavigationFlag(1);
        } else if (scrollY > ll_sp.getTop()) {
            refreshContent2NavigationFlag(0);
        } else {
            refreshContent2NavigationFlag(0);
        }
    }

    /**
     * 帮助tag的重定位操作，减轻计算量
     */
    private void refreshContent2NavigationFlag(int clickIndex) {
        if (lastTagIndex != clickIndex) {
            content2NavigateFlagInnerLock = false;
        }
        if (!content2NavigateFlagInnerLock) {
            //tag重定位，标记为重锁
            content2NavigateFlagInnerLock = true;
            if (tagFlag) {
                anchor_tagContainer.setCurrentTab(clickIndex);
            }
        }
        lastTagIndex = clickIndex;
    }

    /**
     * num 0 shares to a chat and any other value to the timeline; an empty share URL gives a
     * toast, a missing avatar returns silently, and otherwise the work runs on a background
     * thread.
     */
    private void wx_fx(final int num) {
        // share_url stays empty until checkUI has run, so sharing early gives the error toast.
        if(share_url.equals("")) {
            Toast toast=Toast.makeText(context,"分享地址有误",Toast.LENGTH_SHORT);
            toast.show();
        }
        else if(avatar==null||avatar.equals("")||avatar.equals("null"))
            return;
        else{
            // The avatar download is blocking, and Picasso's get must not run on the main thread,
            // hence the separate thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = null;
                    try {
                        bmp = Picasso.with(context).load(Uri.parse(avatar)).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    api = WXAPIFactory.createWXAPI(context, WebUtil.WxAppid);
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = share_url; // 发送出去之后，点击跳转的url
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = shop_name; // 转发出去的标题
                    msg.description = ""; // 转发出去的内容
                    // The shared thumbnail is scaled and cropped to 32 by 32 pixels.
                    Bitmap thumb = ThumbnailUtils.extractThumbnail(bmp, 32, 32);
                    msg.setThumbImage(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as a per-request transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // Session sends to a single chat and Timeline posts to the moments feed.
                    req.scene = num == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                    // The share is reported to the server right after the request is handed over,
                    // without waiting for the user to finish sharing.
                    zhuanfa();
                }
            }).start();
        }
    }

    /**
     * Records a share of this shop with type "shop"; the server reply is only logged.
     */
    private void zhuanfa() {
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getZhuanFa(s_id, "shop", context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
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

    /**
     * Shared by both share buttons: each closes the sheet first, then shares to chat for ll_wx or
     * to the timeline for ll_pyq.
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
                default:
                    break;
            }
        }
    };

    /**
     * Builds the options for the location client; they must be set before start is called in
     * startLocation.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        //设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型：bd09ll 百度经纬度坐标
        option.setCoorType("bd09ll");

        //设置发起定位请求的间隔，单位ms
        option.setScanSpan(1000);

        //需要地址信息
        option.setIsNeedAddress(true);

        //使用gps
        option.setOpenGps(true);

        //GPS有效时不按1S/1次频率输出GPS结果
        option.setLocationNotify(false);

        //不需要位置语义化描述
        option.setIsNeedLocationDescribe(false);

        //需要周边POI列表
        option.setIsNeedLocationPoiList(true);

        //stop的时候不杀死定位进程
        option.setIgnoreKillProcess(true);

        //收集Crash信息
        option.SetIgnoreCacheException(false);

        //过滤GPS仿真结果
        option.setEnableSimulateGps(false);
        // With a one-second scan span the client keeps reporting fixes until the listener stops
        // it.
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    /**
     * Stores district and city for sendRed; a null or failed result leaves both as they were,
     * empty by default.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
            return;
        ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
        LogUtil.d(addressDetail.district);
        district = addressDetail.district;
        city = addressDetail.city;
    }

    /**
     * The progress dialog can be cancelled by the user, but the client keeps locating in the
     * background until a good fix or onDestroy.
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
     * Each fix overwrites lat and lng, so a zero fix resets them and sendRed will refuse to run.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            // A zero coordinate counts as no fix; the client keeps running and a toast appears on
            // each such report.
            if (lat == 0 || lng == 0) {
                Toast.makeText(context, "定位失败",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Order matters: stopping the client ends further fixes, so the reverse geocode
                // and loadData run once for this location.
                dialog.dismiss();
                mLocationClient.stop();
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new LatLng(lat, lng)));
                loadData();
            }
        }
    }

    /**
     * Constants for the flat-earth distance formula below; angles are in radians and the radius is
     * in metres.
     */
    static double DEF_PI = 3.14159265359; // PI
    static double DEF_2PI = 6.28318530712; // 2*PI
    static double DEF_PI180 = 0.01745329252; // PI/180.0
    static double DEF_R = 6370693.5; // radius of earth

    /**
     * 根据两点的经纬度计算距离
     *
     * @param lat1 纬度1
     * @param lng1 经度1
     * @param lat2 纬度2
     * @param lng2 经度2
     * @return 两点间距离，单位米
     */
    public static double getDistance(double lat1, double lng1, double lat2,
                                     double lng2) {
        // Approximates distance by treating the short span as flat: east-west arc times cos of the
        // first latitude, north-south arc on a meridian, then Pythagoras. E.g. two points on the
        // equator one degree of longitude apart give about 111190 m.
        double ew1, ns1, ew2, ns2;
        double dx, dy, dew;
        double distance;
        // 角度转换为弧度
        ew1 = lng1 * DEF_PI180;
        // Only the first point's latitude is used for the east-west scaling, so swapping points
        // with different latitudes can change the result.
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
        // Taking the short way across the 180 degree line: longitudes 179 and -179 give 358
        // degrees, adjusted to 2 degrees.
        dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
        // Latitude difference times the radius gives the north-south arc length in metres.
        dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)

        // 勾股定理求斜边长
        distance = Math.sqrt(dx * dx + dy * dy);
        // Result is in metres, always non-negative.
        return distance;
    }

    /**
     * Opens the released mini program at its start page with this shop's id in the query, using
     * its own API instance.
     */
    private void pushWx() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        // For s_id "42" the path ends "type=is_app&shop_id=42".
        req.path = "pages/start/start?type=is_app&shop_id="+s_id;                  //拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    private void dismissDialog(String result) {
        if (loading != null)
            loading.dismiss();
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }
}
