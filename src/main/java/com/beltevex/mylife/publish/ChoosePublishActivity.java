/*
 * Shows two choices and, on a tap, opens PublishBusinessAvtivity with an int extra named "tag"
 * that tells which one was picked; the two click listeners differ only in the value they pass to
 * publish.
 */
package com.beltevex.mylife.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.beltevex.mylife.R;

/**
 * 撒红包：选择商家红包（tag 0）或普通红包（tag 1）后进入发布页
 */
public class ChoosePublishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_publish);
        ((TextView) findViewById(R.id.top_text)).setText("撒红包");
        findViewById(R.id.choose_business).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish(0);
            }
        });
        findViewById(R.id.choose_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish(1);
            }
        });
    }

    /**
     * Each tap starts a new activity on top of this one, and this screen is not finished, so going
     * back returns here. Nothing but the "tag" extra is passed, so its key and the values 0 and 1
     * are all the opened page is given.
     */
    private void publish(int tag) {
        Intent intent = new Intent(this, PublishBusinessAvtivity.class);
        intent.putExtra("tag", tag);
        startActivity(intent);
    }
}
