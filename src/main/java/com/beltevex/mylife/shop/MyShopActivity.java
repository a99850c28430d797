/*
 * Shows one shop's details. It takes the shop id from the "sid" intent extra and requests that
 * shop's details from the server. On code "0" it wraps the returned info map as the single row of
 * the ListView through MyShopAdapter. A non-zero code or a network failure is only logged, so the
 * list stays empty and the user sees no message.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.MyShopAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class MyShopActivity extends AppCompatActivity {

    private Context context;
    private TextView m_title;
    private ListView shop_list;

    private String s_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshop);
        initUI();
    }

    private void initUI() {
        context = this;
        // This is null if the caller gave no "sid" extra, and it is passed straight into the
        // detail request.
        s_id = getIntent().getStringExtra("sid");
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("我的店铺");
        shop_list = (ListView) findViewById(R.id.shop_list);
        getOneShop(s_id);
    }

    private void getOneShop(String sid) {
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyShopDetail(sid, context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String call) {
                        LogUtil.d(call);
                        // The reply is expected to be a JSON object whose data member carries code
                        // and info. Only code "0" fills the list.
                        Map map = (Map) ((Map) JSON.parse(call)).get("data");
                        String code = String.valueOf(map.get("code"));
                        if (code.equals("0")) {
                            // Replaces the outer data map with its info member, which holds the
                            // shop's own fields that the adapter reads.
                            map = (Map) map.get("info");
                            checkShop(map);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {
                        LogUtil.d("failed");
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        LogUtil.d("error");
                    }
                });
    }

    /**
     * The adapter takes a list, so the single shop becomes a one-element list. Each call builds a
     * new adapter and replaces the previous one.
     */
    private void checkShop(Map<String, Object> shopmap) {
        List<Map<String, Object>> dataList = new ArrayList<>();
        dataList.add(shopmap);
        MyShopAdapter adapter = new MyShopAdapter(context, dataList);
        shop_list.setAdapter(adapter);
    }
}
