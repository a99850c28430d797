/*
 * Displays a static screen from the businessinfor layout: onCreate inflates it and initUI only
 * sets the header title, loading no data and attaching no listeners.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beltevex.mylife.R;

public class BusinessInforActivity extends AppCompatActivity  {

    private Context context;
    private TextView m_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessinfor);
        // initUI runs after setContentView so top_text can be found in the inflated layout.
        initUI();


    }

    private void initUI() {
        context  = this;
        m_title = (TextView)findViewById(R.id.top_text);
        m_title.setText("商户信息");


    }



}
