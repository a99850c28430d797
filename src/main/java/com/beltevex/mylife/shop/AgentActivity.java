/*
 * Shows a screen that is mostly one fixed web page. onCreate inflates the agent layout, then
 * initUI sets a fixed header title and loads one hard-coded address into the progress web view.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.widget.ProgressWebView;

public class AgentActivity extends AppCompatActivity  {

    private Context context;
    private TextView m_title;
     private ProgressWebView ll_web;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent);
        // initUI must follow setContentView, because findViewById searches the inflated layout and
        // returns null before it exists.
        initUI();


    }

    private void initUI() {
        context  = this;
        m_title = (TextView)findViewById(R.id.top_text);
        m_title.setText("城市代理");
        ll_web = (ProgressWebView) findViewById(R.id.ll_web);

        ll_web.loadUrl("http://wx.agency-portal.example/hongbao_agent/welcome/agent");









    }



}
