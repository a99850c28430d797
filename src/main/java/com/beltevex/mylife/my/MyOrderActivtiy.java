/*
 * Shows orders in four tabs. Each tab is a LinearLayout, and the selected one is marked by its
 * visible image and a red label. onCreate builds the views, then sends two requests to
 * WebUtil.DefaultUrl, with parameters built by MD5 helpers: one for the per-tab totals and one for
 * the current tab's rows. The field type (1 to 4) is the state that links everything. Tab clicks
 * set it, loadData and its callbacks read it to pick a cache among data_1 to data_4, and
 * pushDetail uses it to find which list a tapped row came from.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.my.adapter.MyOrderAdapter;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class MyOrderActivtiy extends AppCompatActivity{
    private Context context;
    private TextView m_title;
    private LinearLayout one_ll,two_ll,third_ll,forth_ll;
    private ImageView one_iv,two_iv,third_iv,forth_iv;
    private TextView one_tv,two_tv,third_tv,forth_tv;
    private LinearLayout empty_ll;
    private ListView list;
    /**
     * One cache per tab, numbered like type. A cache is only replaced when a non-empty answer
     * arrives, so a tab that came back empty keeps an empty list and is fetched again on every
     * visit.
     */
    private List<Map<String,Object>> data_1,data_2,data_3,data_4;
    private MyOrderAdapter adapter;
    /**
     * Starts at 1, so the first tab is the one loaded on open. In loadData any value other than 1
     * to 3 falls into the fourth tab's branch.
     */
    private Integer type = 1;
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        // initUI must run first, since it sets context and creates the caches that loadCount and
        // loadData read. The two requests then run side by side, and both write the first tab's
        // label, so whichever answer is handled last decides that text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        initUI();
        loadCount();
        loadData();
    }

     private void initUI(){
        // Kept as a field because inside the anonymous listeners and callbacks below, this would
        // mean the listener, not the activity.
        this.context = this;
        data_1 = new ArrayList<>();
        data_2 = new ArrayList<>();
        data_3 = new ArrayList<>();
        data_4 = new ArrayList<>();

        m_title = (TextView)findViewById(R.id.top_text);
        m_title.setText("我的订单");
        one_ll = (LinearLayout)findViewById(R.id.one_ll);
        two_ll = (LinearLayout)findViewById(R.id.two_ll);
        third_ll = (LinearLayout)findViewById(R.id.third_ll);
        forth_ll = (LinearLayout)findViewById(R.id.forth_ll);
        one_iv = (ImageView)findViewById(R.id.one_iv);
        two_iv = (ImageView)findViewById(R.id.two_iv);
        third_iv = (ImageView)findViewById(R.id.third_iv);
        forth_iv = (ImageView)findViewById(R.id.forth_iv);
        one_tv = (TextView)findViewById(R.id.one_tv);
        two_tv = (TextView)findViewById(R.id.two_tv);
        third_tv = (TextView)findViewById(R.id.third_tv);
        forth_tv = (TextView)findViewById(R.id.forth_tv);
        empty_ll = (LinearLayout)findViewById(R.id.empty_ll);
         list = (ListView)findViewById(R.id.list);
         // A row position indexes straight into the current tab's cache (see pushDetail), because
         // the adapter is always built on that same list.
         list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 pushDetail(position);
             }
         });

        // All four tab handlers follow the same steps: show only their own image, make their label
        // red and the other three black, set type, then call loadData. loadData shows the cache at
        // once if it has rows.
        one_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                two_iv.setVisibility(View.GONE);
                third_iv.setVisibility(View.GONE);
                forth_iv.setVisibility(View.GONE);
                one_iv.setVisibility(View.VISIBLE);
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                two_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                third_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                forth_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                type = 1;
                loadData();
            }
        });
        two_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_iv.setVisibility(View.GONE);
                third_iv.setVisibility(View.GONE);
                forth_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.VISIBLE);
                two_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                third_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                forth_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                type = 2;
                loadData();
            }
        });
        third_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.GONE);
                forth_iv.setVisibility(View.GONE);
                third_iv.setVisibility(View.VISIBLE);
                third_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                two_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                forth_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                type = 3;
                loadData();
            }
        });
        forth_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.GONE);
                third_iv.setVisibility(View.GONE);
                forth_iv.setVisibility(View.VISIBLE);
                forth_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                two_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                third_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                type = 4;
                loadData();
            }
        });


    }

    private void loadCount(){
         // Fetches all four tab totals in one request. The answer is read as data.code plus
         // data.info, a list whose first map holds the keys one, tow, three and fore.
         OkHttpRequest.post(WebUtil.DefaultUrl)
                 .params(MD5.getOrderCount(context)).build()
                 .enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                @SuppressWarnings("unchecked")
                Map<String,Object> back = (Map<String, Object>) JSON.parse(response);
                @SuppressWarnings("unchecked")
                Map<String,Object> data = (Map<String, Object>) back.get("data");
                 // String.valueOf makes the test pass whether the JSON holds 0 as a number or as
                 // the string "0".
                 if (String.valueOf(data.get("code")).equals("0")){
                     @SuppressWarnings("unchecked")
                     List<Map<String,Object>> info = (List<Map<String, Object>>) data.get("info");
                     if (null != info && info.size() > 0){
                         Map<String,Object> counts = info.get(0);
                         // A missing key is printed as null inside the parentheses, because string
                         // concatenation turns a null value into the text null.
                         one_tv.setText("待付款("+counts.get("one")+")");
                         two_tv.setText("待使用/配送("+counts.get("tow")+")");
                         third_tv.setText("待评价("+counts.get("three")+")");
                         forth_tv.setText("已完成("+counts.get("fore")+")");
                     }
                 }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                // Any failure of the count request also hides the list and shows the empty view,
                // whatever the list request returns.
                checkEmpty(true);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                checkEmpty(true);
            }
        });

     }

     //根据不同的类型加载不同的数据
    private void loadData(){
         // A cached non-empty list is shown without a request. For example, visiting tab 2, then
         // tab 1, then tab 2 again fetches tab 2 only once, as long as its first answer had rows.
         if (type == 1){
             if (data_1.size() > 0){
                 checkUI(data_1,1);
                 return;
             }
         }else if (type == 2){
             if (data_2.size() > 0){
                 checkUI(data_2,2);
                 return;
             }
         }else if (type == 3){
             if (data_3.size() > 0){
                 checkUI(data_3,3);
                 return;
             }
         }else {
             if (data_4.size() > 0){
                 checkUI(data_4,4);
                 return;
             }
         }
        // The previous tab's rows go while this tab loads, so none of them can be tapped under it.
        list.setAdapter(null);
        // The request carries the current type as a string, e.g. "2" for the second tab. An
        // answer that comes after another tab was tapped is dropped.
        final Integer asked = type;
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyOrderList(String.valueOf(type),context)).build()
                .enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                if (!asked.equals(type)){
                    return;
                }
               @SuppressWarnings("unchecked")
               Map<String,Object> back = (Map<String, Object>) JSON.parse(response);
               @SuppressWarnings("unchecked")
               Map<String,Object> data = (Map<String, Object>) back.get("data");
                if (String.valueOf(data.get("code")).equals("0")){
                    @SuppressWarnings("unchecked")
                    List<Map<String,Object>> list = (List<Map<String, Object>>) data.get("info");
                    // At this point type equals asked, so the rows are stored under the tab that
                    // asked for them.
                    checkUI(list,type);
                }else {
                    // A code other than "0" shows the empty view but leaves the cache and the tab
                    // label as they were.
                    checkEmpty(true);
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                if (asked.equals(type)){
                    checkEmpty(true);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                if (asked.equals(type)){
                    checkEmpty(true);
                }
            }
        });
    }

    /**
     * Shows value as tab _type's content. It toggles the empty view, rewrites that tab's label
     * with the row count, and for a non-empty list stores value as the cache and binds a new
     * MyOrderAdapter to it. It is called both with cached lists and with fresh server lists.
     */
    private void checkUI(List<Map<String,Object>> value,Integer _type){
         // Runs before the switch, so an empty list hides the ListView even though no adapter is
         // set for it.
         checkEmpty(value.size() <= 0);
        switch (_type){
            case 1:
                // The count comes from the list itself and replaces the total set by loadCount.
                // For example, five rows give the label followed by (5).
                one_tv.setText("待付款("+value.size()+")");
                if (value.size() > 0){
                    // The cache and the adapter share one list object, so pushDetail reads exactly
                    // the rows the adapter shows.
                    data_1 = value;
                    adapter = new MyOrderAdapter(context, data_1, _type, new MyOrderAdapter.MyClickListener() {
                        @Override
                        public void myOnClick(int position, Integer type) {

                        }
                    });
                    list.setAdapter(adapter);
                }
                break;
            case 2:
                two_tv.setText("待使用/配送("+value.size()+")");
                if (value.size() > 0){
                    data_2 = value;
                    adapter = new MyOrderAdapter(context, data_2, _type, new MyOrderAdapter.MyClickListener() {
                        @Override
                        public void myOnClick(int position, Integer type) {

                        }
                    });
                    list.setAdapter(adapter);
                }
                break;
            case 3:
                third_tv.setText("待评价("+value.size()+")");
                if (value.size() > 0){
                    data_3 = value;
                    adapter = new MyOrderAdapter(context, data_3, _type, new MyOrderAdapter.MyClickListener() {
                        @Override
                        public void myOnClick(int position, Integer type) {

                        }
                    });
                    list.setAdapter(adapter);
                }
                break;
            case 4:
                forth_tv.setText("已完成("+value.size()+")");
                if (value.size() > 0){
                    data_4 = value;
                    adapter = new MyOrderAdapter(context, data_4, _type, new MyOrderAdapter.MyClickListener() {
                        @Override
                        public void myOnClick(int position, Integer type) {

                        }
                    });
                    list.setAdapter(adapter);
                }
                break;
        }
    }
    //根据情况切换ui界面
    private void checkEmpty(boolean value){
        // Exactly one of empty_ll and list is visible after each call: true shows the empty view,
        // false shows the list.
        if (value){
            empty_ll.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }else {
            list.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Opens MyOrderDetailActivity for the tapped row, passing oid, hx_url and type as strings in a
     * Bundle. position indexes the cache of the tab in type, the same list the current adapter was
     * built on.
     */
    private void pushDetail(Integer position){
        // These defaults are only kept if type is outside 1 to 4.
        String oid = "0";
        String hx_url = "";
        switch (type){
            case 1:
                // Map.get returns an Object, so String.valueOf turns a missing order_id or
                // hexiao_url into the text null instead of failing.
                oid = String.valueOf(data_1.get(position).get("order_id"));
                hx_url = String.valueOf(data_1.get(position).get("hexiao_url"));
                break;
            case 2:
                oid = String.valueOf(data_2.get(position).get("order_id"));
                hx_url = String.valueOf(data_2.get(position).get("hexiao_url"));
                break;
            case 3:
                oid = String.valueOf(data_3.get(position).get("order_id"));
                hx_url = String.valueOf(data_3.get(position).get("hexiao_url"));
                break;
            case 4:
                oid = String.valueOf(data_4.get(position).get("order_id"));
                hx_url = String.valueOf(data_4.get(position).get("hexiao_url"));
                break;
        }
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putString("oid",oid);
        b.putString("hx_url",hx_url);
        // type is sent as a string, e.g. "3" for the third tab.
        b.putString("type",String.valueOf(type));
        i.setClass(context,MyOrderDetailActivity.class);
        i.putExtras(b);
        startActivity(i);
    }
}
