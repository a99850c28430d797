/*
 * Shows the user's red packets in two tabs and reloads the list from the server each time a tab is
 * picked. onCreate runs initUI before loadData, since initUI sets the context that loadData passes
 * to the MD5 parameter builders and finds the list and empty views that the response callback
 * touches. The type field links the steps: the tab handlers set it, loadData picks its request
 * parameters by it, and refreshUI hands it to the new adapter. refreshUI switches between the list
 * and the empty view and builds a fresh adapter for each answer.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.my.adapter.MyOrderAdapter;
import com.beltevex.mylife.my.adapter.MyRedAdapter;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 我的红包
 */
public class MyRedActivity extends AppCompatActivity {
    private Context context;
    private TextView m_title;
    private ImageView one_iv,two_iv;
    private TextView one_tv,two_tv;
    private ListView list;

    private LinearLayout one_ll,two_ll,empty_ll;

    private MyRedAdapter redAdapter;
    private MyOrderAdapter adapter;

    /**
     * Rows behind the current adapter; refreshUI clears it and then either keeps the cleared list
     * or replaces it with the server's list.
     */
    private List<Map<String,Object>> mapList = new ArrayList<>();
    /**
     * Selected tab: 2 picks the out-list parameters in loadData and any other value the default
     * list; it starts at 1 to match the first tab, which onCreate loads.
     */
    private Integer type = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myred);


        initUI();
        loadData();
    }

    private void initUI(){
        context = this;
        m_title = findViewById(R.id.top_text);
        m_title.setText("我的红包");

        one_ll = findViewById(R.id.one_ll);
        two_ll = findViewById(R.id.two_ll);
        one_iv = findViewById(R.id.one_iv);
        two_iv = findViewById(R.id.two_iv);
        one_tv = findViewById(R.id.one_tv);
        two_tv = findViewById(R.id.two_tv);

        empty_ll = findViewById(R.id.empty_ll);
        list = findViewById(R.id.list);

        // Each tab handler swaps the marker icon and the red and black text colours before setting
        // type, so the highlight follows the tap even if the request later fails.
        one_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                two_iv.setVisibility(View.GONE);
                one_iv.setVisibility(View.VISIBLE);
                one_tv.setTextColor(ContextCompat.getColor(context,R.color.red));
                two_tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                type = 1;
                loadData();
            }
        });

        two_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.VISIBLE);
                two_tv.setTextColor(ContextCompat.getColor(context,R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                type = 2;
                loadData();
            }
        });
    }

    private void loadData(){
        // Both branches below assign map, so the null start value never reaches params.
        Map<String, String> map = null;
        if(type == 2){
            map = MD5.getUserRedOutList(context);
        }else {
            map = MD5.getUserRedList(context);
        }

        // The code is compared as text through String.valueOf, so a numeric 0 and a string "0"
        // both count as success. Any other code shows the empty view. onFailed and onError only
        // log, so the current list stays as it was. An answer that comes after the other tab was
        // tapped is dropped, as its rows do not fit that tab's.
        final Integer asked = type;
        OkHttpRequest.post(WebUtil.DefaultUrl).params(map).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                if(!asked.equals(type)){
                    return;
                }
                Map map = (Map)JSON.parse(response);
                Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
                String code = String.valueOf(dataMap.get("code"));
                if(code.equals("0")){
                    // This local shadows the field of the same name; refreshUI decides whether the
                    // field adopts it.
                    List<Map<String,Object>>  mapList = (List<Map<String,Object>>) dataMap.get("info");
                    LogUtil.d(String.valueOf(mapList));
                    refreshUI(mapList);
                }else {
                    refreshUI(null);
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

    private void refreshUI(List<Map<String,Object>> mapList){
        // Clearing first also empties the list object the previous adapter holds, so an empty or
        // null answer leaves the field as an empty list rather than the old rows.
        this.mapList.clear();
        if(mapList != null && mapList.size() > 0){
            list.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);
            // The field takes the response list itself, so the next refresh's clear() empties this
            // same object.
            this.mapList = mapList;
        }else {
            empty_ll.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }

        // Built in both branches, so the empty case also gets an adapter, over the empty list,
        // along with the current type.
        redAdapter = new MyRedAdapter(context,this.mapList,type);
        list.setAdapter(redAdapter);
    }

}
