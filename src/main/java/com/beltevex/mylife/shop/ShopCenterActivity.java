/*
 * Shows the owner's shop hub: on creation it fetches the list of the user's shops, then fetches
 * the first shop's details and shows its picture and name in the header. The list in info and the
 * chosen position in index are shared by the switch dialog and the shop management row. shop_id
 * and shop_name, filled from the detail reply, feed the order, product and publish screens.
 * Tapping the name row lists every shop in a dialog, and a choice records its position and reloads
 * the header. The other rows each open their own screen, some with shop extras.
 */
package com.beltevex.mylife.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.publish.PublishPacketsActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.MyApplication;
import com.beltevex.mylife.utils.WebUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 店铺中心活动
 */
public class ShopCenterActivity extends AppCompatActivity {

    /**
     * Row containers for the hub's entries, each bound once to a click listener in initUI.
     */
    private LinearLayout dp_ll,dhb_ll,mx_ll,dd_ll,hx_ll,hb_ll,fb_ll,xx_ll,tx_ll,cp_ll;
    private ImageView head_iv;
    private LinearLayout name_ll;
    private TextView title_tv;
    private Context context;
    /**
     * Starts as an empty list so the click handlers can read its size before the list reply
     * arrives; entries are read by their shop_id and shop_name keys.
     */
    private List<Map<String,Object>> info;//商家列表
    /**
     * Set only by checkUI from a detail reply, so it stays null until the first detail request
     * succeeds; it is the id of the shop shown in the header.
     */
    private Integer shop_id;
    private String shop_name;
    private TextView m_title;
    /**
     * Position in info of the shop picked in the switch dialog; 0 before any choice, which matches
     * the first shop that loadData loads.
     */
    private int index=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcenter);
        // Created before loadData so that info is never null while the request is pending.
        info=new ArrayList<>();
        // initUI must run first because it sets context, which loadData passes to the parameter
        // builder.
        initUI();
        loadData();
    }

    private void initUI() {
        // Kept in a field so the anonymous listeners and callbacks can reach the activity.
        context=this;
        //标题
        m_title = findViewById(R.id.top_text);
        m_title.setText("店铺中心");

        //小店主头像
        head_iv=findViewById(R.id.head_iv);
        //小店主店铺名称
        title_tv=findViewById(R.id.title_tv);

        //切换店铺处理
        name_ll=findViewById(R.id.name_ll);
        name_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        //店铺管理处理
        dp_ll=findViewById(R.id.dp_ll);
        dp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle = new Bundle();
                // Opens management only when index points inside info. For example, with 2 shops
                // index 0 or 1 passes, and with an empty list the click does nothing. The id comes
                // from the list entry, not from shop_id, and is sent as a string under sid.
                if (info.size()-1>=index && info.size()!=0){
                    bundle.putString("sid", String.valueOf(info.get(index).get("shop_id")));
                    intent.setClass(context,MyShopActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //店主的红包
        dhb_ll=findViewById(R.id.dhb_ll);
        dhb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(context,ShopRedActivity.class);
                startActivity(intent);
            }
        });
        //商店资金明细
        mx_ll=findViewById(R.id.mx_ll);
        mx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(context,ShopCapitalDetailActivity.class);
                startActivity(intent);
            }
        });
        //店铺订单
        dd_ll=findViewById(R.id.dd_ll);
        dd_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // shop_id is the Integer from the last detail reply and is unset until one has
                // reached checkUI.
                intent.putExtra("shop_id",shop_id);
                intent.setClass(context,ShopOrderActivity.class);
                startActivity(intent);
            }
        });
        //订单核销
        hx_ll=findViewById(R.id.hx_ll);
        hx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, WriteOffActivity.class);
                startActivity(intent);
            }
        });
        //店铺发红包处理
        hb_ll=findViewById(R.id.hb_ll);
        hb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("tag", 0);
                intent.setClass(context, PublishPacketsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //发布商品
        fb_ll=findViewById(R.id.fb_ll);
        fb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, RelProductActivity.class);
                intent.putExtra("shop_id",shop_id);
                intent.putExtra("shop_name",shop_name);
                // Sends the whole shop list, not just the current shop, as the ArrayList the
                // publish screen reads.
                intent.putExtra("shop_info", new ArrayList<>(info));
                startActivity(intent);
            }
        });
        //商家信息
        xx_ll=findViewById(R.id.xx_ll);
        xx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, BusinessInforActivity.class);
                startActivity(intent);
            }
        });
        //提现处理
        tx_ll=findViewById(R.id.tx_ll);
        tx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ShopCashActivity.class);
                startActivity(intent);
            }
        });
        //商品管理
        cp_ll=findViewById(R.id.cp_ll);
        cp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ShopProductActivity.class);
                intent.putExtra("shop_id",shop_id);
                startActivity(intent);
            }
        });
    }

    //我的店铺信息查询-获取自己所有的店铺
    private void loadData() {
        // Posts to the shared endpoint with parameters built by MD5.getMyShop from "0" and the
        // context; the failure and error callbacks only log.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyShop("0",context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtil.d(body);
                        // The reply is read as a JSON object whose data member holds a code, where
                        // "0" means success, and an info payload, here a list of shops.
                        Map<String,Object> map= (Map<String,Object>) JSON.parse(body);
                        Map<String,Object> map1= (Map<String,Object>) map.get("data");
                        if (String.valueOf(map1.get("code")).equals("0")){
                            // Replaces the placeholder list. A response without info keeps the
                            // list there is, as the clicks read its size.
                            if (map1.get("info")!=null)
                                info= (List<Map<String, Object>>) map1.get("info");
                            // Only the first shop's details are fetched at start, which agrees
                            // with index 0.
                            if (info!=null&&info.size()>0){
                                getOneShop(String.valueOf(info.get(0).get("shop_id")));
                            }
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


    //商家信息查询
    private void getOneShop(String id){
        // Same request pattern as loadData, but for one shop's details; it is called both at
        // start-up and from the switch dialog.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyShopDetail(id,context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtil.d(body);
                        Map<String,Object> map= (Map<String,Object>) JSON.parse(body);
                        Map<String,Object> map1= (Map<String,Object>) map.get("data");
                        if (String.valueOf(map1.get("code")).equals("0")){
                            // Here info is a single shop object, unlike the list that loadData
                            // receives.
                            Map<String,Object> myShop= (Map<String, Object>) map1.get("info");
                            checkUI(myShop);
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

    private void checkUI(Map<String,Object> perMap){
        // Fills the header from the detail map; the picture and name go through String.valueOf, so
        // a missing key shows as the text null.
        MyApplication.getInstance().showImage(context,head_iv, String.valueOf(perMap.get("shop_pic_small")));
        title_tv.setText(String.valueOf(perMap.get("shop_name")));
        // shop_id must be present, since toString runs on it directly; a value of 12 or "12" both
        // parse to 12.
        shop_id = Integer.parseInt(perMap.get("shop_id").toString());
        shop_name=String.valueOf(perMap.get("shop_name"));
    }

    //切换店铺dialog
    private void showDialog(){
        // Builds one label per entry in info, in list order, so a dialog position equals a list
        // index; with an empty list the dialog shows only its title.
        String[] names=new String[info.size()];
        for (int i = 0; i <info.size() ; i++) {
            names[i]= String.valueOf(info.get(i).get("shop_name"));
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("我的店铺");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records the choice so the management row opens the same shop, then reloads the
                // header for it.
                index=which;
                String id= String.valueOf(info.get(which).get("shop_id"));
                getOneShop(id);
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }
}
