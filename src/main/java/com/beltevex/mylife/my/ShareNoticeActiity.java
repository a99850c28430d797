/*
 * Shows the share-notice screen with two rows. Each row opens ShareNoticeDetailActivity with an
 * int extra "tag" of 1 or 2, and that value is the only difference between the two launches.
 */
package com.beltevex.mylife.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;

/**
 * 分享须知
 */
public class ShareNoticeActiity extends AppCompatActivity {

    private LinearLayout ll_1, ll_2;
    private TextView m_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_notice);
        initUI();
    }

    private void initUI() {
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("推荐有奖");
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushNext(1);
            }
        });
        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushNext(2);
            }
        });
    }

    /**
     * The Integer s is unboxed by putInt, so the receiving screen must read "tag" as an int. The
     * two listeners above pass only 1 or 2, so s is never null here.
     */
    private void pushNext(Integer s) {
        Intent it = new Intent();
        Bundle args = new Bundle();
        args.putInt("tag", s);
        it.setClass(this, ShareNoticeDetailActivity.class);
        it.putExtras(args);
        startActivity(it);
    }
}
