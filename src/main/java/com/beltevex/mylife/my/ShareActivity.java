package com.beltevex.mylife.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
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
 * Shows a three-item share menu in a grid, with a header link to ChooseTradeActivity. initView
 * builds one TradingIcon per entry of titles, pairs each title with the mipmap named fx1, fx2 or
 * fx3 by position, and gives the list to TradeGridViewAdapter. Tapping the second grid item opens
 * ShareNoticeActiity; the other items do nothing here.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView left_title, m_title, right_txt;
    private GridView gridview_share;
    /**
     * Order matters: the index chooses the icon name and is the position checked in otl_grid.
     */
    private String[] titles = {"分享二维码", "分享须知", "我的分享"};
    private List<TradingIcon> mDatas;
    private RelativeLayout ly_rz;
    private TradeGridViewAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share);
        initView();
    }

    public void initView() {
        left_title = (TextView) findViewById(R.id.left_title);
        m_title = (TextView) findViewById(R.id.m_title);
        right_txt = (TextView) findViewById(R.id.right_txt);
        left_title.setText("我的");
        m_title.setText("分享返现");
        right_txt.setText("入驻");

        gridview_share = (GridView) findViewById(R.id.gridview_share);
        mDatas = new ArrayList<TradingIcon>();
        for (int i = 0; i < titles.length; i++) {
            // The icon is looked up by name at run time, so i = 0 gives "fx1". getIdentifier
            // returns 0 when no such resource exists.
            int id = getResources().getIdentifier("fx" + (i + 1), "mipmap", getPackageName());
            mDatas.add(new TradingIcon(titles[i], id, "", i));
        }
        adapter = new TradeGridViewAdapter(this, mDatas);
        gridview_share.setAdapter(adapter);
        gridview_share.setOnItemClickListener(otl_grid);
        ly_rz = (RelativeLayout) findViewById(R.id.ly_rz);
        ly_rz.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_rz:
                startActivity(new Intent(this, ChooseTradeActivity.class));
                break;
        }
    }

    AdapterView.OnItemClickListener otl_grid = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Positions are zero-based, so 1 is "分享须知"; positions 0 and 2 have no action.
            if (position == 1) {
                Intent it = new Intent(ShareActivity.this, ShareNoticeActiity.class);
                startActivity(it);
            }
        }
    };
}
