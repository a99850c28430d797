/*
 * Shows the activity_writeoff layout and sets its top_text title to a fixed merchant-registration
 * caption, holding no other behaviour.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beltevex.mylife.R;

public class WriteOffActivity extends AppCompatActivity {

    private Context context;

    private TextView m_title; //标题


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writeoff);
        initUI();
    }

    private void initUI() {

        context = this;

        m_title = findViewById(R.id.top_text);   //标题
        m_title.setText("商家入驻");
    }
}
