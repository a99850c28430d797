/*
 * Builds the "my data" page as two icon grids, one of personal items and one of shop items, and
 * opens the trade chooser from the ly_rz row. Each grid's labels come from a fixed title array,
 * and each icon is looked up by name at run time, so the array order must match the numbered
 * mipmap images. Only ly_rz gets a click listener here; the grid cells are shown but not wired.
 */
package com.beltevex.mylife.my;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.TradingIcon;
import com.beltevex.mylife.shop.ChooseTradeActivity;
import com.beltevex.mylife.shop.adapter.TradeGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:我的资料
 */

public class MyDataActivity extends AppCompatActivity implements View.OnClickListener {
    private GridView gridview_grzx;
    private GridView gridview_dpzx;
    private List<TradingIcon> mDatas_dpzx;
    private List<TradingIcon> mDatas_grzx;
    private TradeGridViewAdapter adapter_dpzx;
    private TradeGridViewAdapter adapter_grzx;
    private TextView left_title;
    private TextView m_title;
    private TextView right_txt;
    /**
     * Position i in this array gets the icon grzxN with N = i + 1, so "我的订单" at index 2 uses
     * grzx3.
     */
    private String[] titles_grzx = new String[]{
            "我的资料", "我的红包", "我的订单", "我的收藏",
            "发布信息", "我的信息", "发布说说", "我的说说",
            "资金明细", "预存充值"
    };
    /**
     * Paired the same way with the images dpzx1 to dpzx8, one for each title.
     */
    private String[] titles_dpzx = new String[]{
            "我的店铺", "我的产品", "店铺订单", "店铺红包",
            "入驻店铺", "发布产品", "撒红包", "入驻协议"
    };
    private RelativeLayout ly_rz;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_data);
        initView();
    }

    public void initView() {
        left_title = (TextView) findViewById(R.id.left_title);
        m_title = (TextView) findViewById(R.id.m_title);
        right_txt = (TextView) findViewById(R.id.right_txt);
        left_title.setText("我的");
        m_title.setText("我的资料");
        right_txt.setText("入驻");
        gridview_grzx = (GridView) findViewById(R.id.gridview_grzx);
        gridview_dpzx = (GridView) findViewById(R.id.gridview_dpzx);

        mDatas_grzx = new ArrayList<TradingIcon>();
        for (int i = 0; i < titles_grzx.length; i++) {
            // getIdentifier returns 0 when no mipmap of that name exists, so a title added without
            // a matching image gets resource id 0 rather than an error.
            int resID = getResources().getIdentifier("grzx" + (i + 1), "mipmap", getPackageName());
            TradingIcon bag = new TradingIcon(titles_grzx[i], resID, "", i);
            mDatas_grzx.add(bag);
        }
        adapter_grzx = new TradeGridViewAdapter(MyDataActivity.this, mDatas_grzx);
        gridview_grzx.setAdapter(adapter_grzx);

        gridview_dpzx = (GridView) findViewById(R.id.gridview_dpzx);

        mDatas_dpzx = new ArrayList<TradingIcon>();
        for (int i = 0; i < titles_dpzx.length; i++) {
            int resID = getResources().getIdentifier("dpzx" + (i + 1), "mipmap", getPackageName());
            // Each item stores its index i as its last constructor argument, so it records its own
            // grid position.
            TradingIcon bag = new TradingIcon(titles_dpzx[i], resID, "", i);
            mDatas_dpzx.add(bag);
        }
        adapter_dpzx = new TradeGridViewAdapter(MyDataActivity.this, mDatas_dpzx);
        gridview_dpzx.setAdapter(adapter_dpzx);

        ly_rz = (RelativeLayout) findViewById(R.id.ly_rz);
        ly_rz.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id because the activity itself is the listener; only ly_rz is
        // registered with it.
        switch (view.getId()) {
            case R.id.ly_rz:
                startActivity(new Intent(MyDataActivity.this, ChooseTradeActivity.class));
                break;
        }
    }
}
