/*
 * Shows a merchant's shop center: the selected shop's picture and name, and rows that open shop
 * tools. onCreate sets the layout, starts info as an empty list, wires the rows, then calls
 * loadData. loadData requests the user's shop list; on code "0" it stores the list in info and
 * calls getOneShop for the first entry. getOneShop requests that shop's details and hands them to
 * checkUI, which fills the header. Tapping the name row lists the shop names; choosing one sets
 * index and reloads the details. The shop row reads info at index, so info and index must stay in
 * step.
 */
package com.beltevex.mylife.my;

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
import com.beltevex.mylife.shop.BusinessInforActivity;
import com.beltevex.mylife.shop.MyShopActivity;
import com.beltevex.mylife.shop.RelProductActivity;
import com.beltevex.mylife.shop.ShopCapitalDetailActivity;
import com.beltevex.mylife.shop.ShopOrderActivity;
import com.beltevex.mylife.shop.ShopRedActivity;
import com.beltevex.mylife.shop.WriteOffActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.MyApplication;
import com.beltevex.mylife.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class ShopCenterActivity extends AppCompatActivity {

    private Context context;
    private TextView m_title;
    private ImageView head_iv;
    private TextView title_tv;
    private LinearLayout name_ll,dp_ll,dhb_ll,mx_ll,dd_ll,xx_ll,hx_ll,hb_ll,fb_ll;
    /**
     * Empty until the list arrives, so an early tap on the name row shows a dialog with no items
     * and the shop row does nothing.
     */
    private List<Map<String,Object>> info;
    /**
     * Position in info of the shop shown in the header; it starts at 0 to match the first shop
     * loaded by loadData.
     */
    private int index = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcenter);
        info = new ArrayList<>();
        initUI();
        loadData();
    }

    private void initUI() {
        context = this;
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("店铺中心");
        head_iv = (ImageView)findViewById(R.id.head_iv);
        title_tv = (TextView)findViewById(R.id.title_tv);
        name_ll = (LinearLayout)findViewById(R.id.name_ll);
        name_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        dp_ll = (LinearLayout)findViewById(R.id.dp_ll);
        dp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Guards against a missing list and against a stale index, e.g. with 2 shops and
                // index 2, 1 < 2 returns.
                if(info.size()-1<index||info.size()==0){
                    return;
                }
                // A missing shop_id reaches MyShopActivity as the text "null".
                bundle.putString("sid",String.valueOf(info.get(index).get("shop_id")));
                intent.setClass(context, MyShopActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        dhb_ll = (LinearLayout)findViewById(R.id.dhb_ll);
        dhb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ShopRedActivity.class);
                startActivity(intent);
            }
        });
        mx_ll = (LinearLayout)findViewById(R.id.mx_ll);
        mx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ShopCapitalDetailActivity.class);
                startActivity(intent);
            }
        });
        dd_ll = (LinearLayout)findViewById(R.id.dd_ll);
        dd_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ShopOrderActivity.class);
                startActivity(intent);
            }
        });
        hx_ll = (LinearLayout)findViewById(R.id.hx_ll);
        hx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WriteOffActivity.class);
                startActivity(intent);
            }
        });
        hb_ll = (LinearLayout)findViewById(R.id.hb_ll);
        hb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // This screen always opens PublishPacketsActivity with tag 0.
                bundle.putInt("tag", 0);
                intent.setClass(context, PublishPacketsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        fb_ll = (LinearLayout)findViewById(R.id.fb_ll);
        fb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RelProductActivity.class);
                startActivity(intent);
            }
        });
        xx_ll = (LinearLayout)findViewById(R.id.xx_ll);
        xx_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BusinessInforActivity.class);
                startActivity(intent);
            }
        });
    }
    private void loadData() {
        // Posts the shop list request; its parameters, including the "0" argument, are built by
        // MD5.getMyShop.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getMyShop("0",context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                // The reply holds a "data" object with "code" and "info"; comparing code through
                // String.valueOf accepts a number 0 or the string "0" alike.
                Map data = (Map)JSON.parse(s);
                Map datas = (Map) data.get("data");
                if(String.valueOf(datas.get("code")).equals("0")){
                    // This replaces the whole list. The picker and the shop button both read it by
                    // index. An answer without a list means no shops.
                    if(datas.get("info")!=null) {
                        info = (List<Map<String, Object>>) datas.get("info");
                    }
                    // Only a non-empty list triggers the header load, and it always starts with
                    // the first shop.
                    if(info!=null&&info.size()>0) {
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
    /**
     * Loads one shop's detail by id for the header; called after the list loads and after each
     * pick in the dialog.
     */
    private void getOneShop(final String sid) {
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getMyShopDetail(sid,context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map data = (Map)JSON.parse(s);
                Map datas = (Map) data.get("data");
                if(String.valueOf(datas.get("code")).equals("0")){
                    // Here info is a single shop's detail map, not the list field it shadows.
                    Map info = (Map)datas.get("info");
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
     * String.valueOf shows a missing name as the text "null" and passes "null" as the image
     * address.
     */
    private void checkUI(Map<String,Object> info){
        MyApplication.getInstance().showImage(context,head_iv,String.valueOf(info.get("shop_pic_small")));
        title_tv.setText(String.valueOf(info.get("shop_name")));
    }
    private void showDialog(){
        // Names are copied in list order, so the dialog position equals the index into info.
        String shop[] = new String[info.size()];
        for(int i=0;i<info.size();i++){
            shop[i] = String.valueOf(info.get(i).get("shop_name"));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("我的店铺");
        builder.setItems(shop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index changes before the detail request returns, so the shop row already
                // targets the chosen shop while the header is still loading.
                index = which;
                getOneShop(String.valueOf(info.get(which).get("shop_id")));
            }
        });
        builder.create().show();
    }
}
