/*
 * Runs the settings screen: two rows open the profile and about screens, a third asks before
 * clearing the cache, and the exit button asks before logging out. initView sets the context first
 * because every listener and both cache lookups use it. The cache size label is filled at start
 * only when the size parses and is above zero, and again after each confirmed clear. Logging out
 * calls MD5.exit, opens the login screen and finishes this one, in that order.
 */
package com.beltevex.mylife.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.login.LoginActivity;
import com.beltevex.mylife.utils.CleanMessageUtil;
import com.beltevex.mylife.utils.MD5;

/**
 * 我的设置
 */
public class MySetActivity extends AppCompatActivity {
    private Context context;
    private Button exit_btn;
    private LinearLayout ll_1,ll_2,ll_3;
    private TextView m_title,cache_tv;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set);
        initView();
    }

    /**
     * Called from onCreate after setContentView, since each findViewById here needs the inflated
     * layout.
     */
    public void initView() {
        context = this;
        m_title = findViewById(R.id.top_text);
        m_title.setText("我的设置");

        ll_1 = findViewById(R.id.ll_1);
        ll_2 = findViewById(R.id.ll_2);
        ll_3 = findViewById(R.id.ll_3);
        exit_btn = findViewById(R.id.exit_btn);
        cache_tv = findViewById(R.id.cache_tv);

        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both row handlers build an explicit intent for a screen in this package and
                // leave this screen on the back stack underneath.
                Intent intent = new Intent();
                intent.setClass(context,MyInforActivity.class);
                startActivity(intent);
            }
        });

        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context,AboutMeActivity.class);
                startActivity(intent);
            }
        });

        ll_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is touched only from the positive button, so dismissing the dialog or
                // pressing the negative button changes nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setMessage("是否清理缓存？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                CleanMessageUtil.clearAllCache(context);
                                // Reads the size again after clearing so the label shows what is
                                // left; unlike the start-up path, the value is shown even when it
                                // is zero.
                                cache_tv.setText(CleanMessageUtil.getFormatSize(Double.parseDouble(CleanMessageUtil.getTotalCacheSize(context))));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // The empty handler still gives the dialog its cancel button; the
                            // dialog closes on any button press.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                builder.show();
            }
        });

        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示").setMessage("是否退出登录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Clears the stored login through MD5.exit before the login screen
                                // starts, then finish() removes this screen so Back from login
                                // does not return here.
                                MD5.exit(context);
                                Intent intent = new Intent(context,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                builder.show();
            }
        });

        // parseDouble throws NumberFormatException on text that is not a number, so the size
        // lookup is wrapped to keep a bad value from stopping initView. A size is shown only
        // when it is above zero.
        try {
            //获取缓存的大小
            if(Double.parseDouble(CleanMessageUtil.getTotalCacheSize(context)) > 0){
                // Asks for the size a second time rather than reusing the value just checked
                // above.
                cache_tv.setText(CleanMessageUtil.getFormatSize(Double.parseDouble(CleanMessageUtil.getTotalCacheSize(context))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
