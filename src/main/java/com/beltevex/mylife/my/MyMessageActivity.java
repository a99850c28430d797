/*
 * Shows the "我的消息" screen: onCreate inflates activity_mymessage, and initUI sets the title on the
 * top_text view. Nothing else is loaded or handled here.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beltevex.mylife.R;

/**
 * 我的消息
 */
public class MyMessageActivity extends AppCompatActivity {

    private Context context;
    private TextView m_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        initUI();
    }

    private void initUI() {
        context = this;
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("我的消息");
    }
}
