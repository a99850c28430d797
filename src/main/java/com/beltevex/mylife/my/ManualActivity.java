/*
 * Shows a four-entry manual menu and opens a detail screen for the entry that is tapped. onCreate
 * sets the layout and then wires the views in initUI. Each of the four rows calls pushNext with
 * its own number from 1 to 4, and pushNext passes that number to ManualDetailActivity, which picks
 * the page to show from it.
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

public class ManualActivity extends AppCompatActivity {

    private TextView m_title;
    /**
     * Each row is tied to the number in its name, and that is the number it hands to pushNext.
     */
    private LinearLayout ll_1, ll_2, ll_3, ll_4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        initUI();
    }

    private void initUI() {
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("新手手册");

        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        ll_4 = (LinearLayout) findViewById(R.id.ll_4);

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
        ll_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushNext(3);
            }
        });
        ll_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushNext(4);
            }
        });
    }

    /**
     * Sends the tag under the key "tag", which is the same key ManualDetailActivity reads back
     * with getInt. Renaming the key on one side only would leave the detail screen without a
     * matching page.
     */
    private void pushNext(Integer tag) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("tag", tag);
        intent.setClass(ManualActivity.this, ManualDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
