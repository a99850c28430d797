/*
 * Shows a fixed web page under a header title, with a button that opens AgentActivity, which loads
 * a different fixed page. Control runs from inflating the layout, through looking up the views and
 * loading the page, to the click listener wired on the button.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.widget.ProgressWebView;

public class AgentFirstActivity extends AppCompatActivity  {

    private Context context;
    private TextView m_title;
    private ProgressWebView ll_web;

    private Button ll_btn;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_first);
        initUI();


    }

    private void initUI() {
        // The activity is kept in context so the anonymous click listener below can pass an outer
        // Context when it builds its Intent.
        context  = this;
        m_title = (TextView)findViewById(R.id.top_text);
        m_title.setText("城市代理");
        ll_web = (ProgressWebView) findViewById(R.id.ll_web);
        ll_btn = (Button) findViewById(R.id.ll_btn);

        // The page loads as soon as the screen is created; it does not wait for any user action.
        ll_web.loadUrl("http://wx.agency-portal.example/hongbao/app/index.php?i=1&c=entry&type=app_agency_application&do=my_details&m=hulu_info");


        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new explicit Intent with no extras and starts AgentActivity
                // from it.
                Intent intent = new Intent(context, AgentActivity.class);
                startActivity(intent);

            }
        });




    }



}
