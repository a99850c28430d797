/*
 * Shows a titled screen with two rows, each opening a different follow-up screen. There is no
 * other state; each tap only starts a new activity on top of this one.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.shop.AgentFirstActivity;
import com.beltevex.mylife.shop.IndustryFirstActivity;

public class CooperationActivity extends AppCompatActivity {

    private Context context;
    private TextView m_title;
    private LinearLayout ll_hb,ll_dpzx;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation);
        initUI();
    }

    private void initUI() {
        context=this;
        m_title=(TextView)findViewById(R.id.top_text);
        m_title.setText("我要合作");
        ll_hb=(LinearLayout)findViewById(R.id.ll_hb);
        ll_dpzx=(LinearLayout)findViewById(R.id.ll_dpzx);


        // The ll_hb row opens IndustryFirstActivity and the ll_dpzx row opens AgentFirstActivity;
        // this screen stays on the back stack under each of them.
        ll_hb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, IndustryFirstActivity.class);
                startActivity(intent);
            }
        });

        ll_dpzx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, AgentFirstActivity.class);
                startActivity(intent);
            }
        });



    }
}
