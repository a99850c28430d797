/*
 * Shows the user's three followed lists (information, shops and products) on one screen with a tab
 * row. Each list is fetched from the server and kept for later visits to the same tab. The type
 * field holds the selected tab, 1 to 3; the tab handlers change it and call loadData. loadData
 * either reuses the cached list for that tab or posts to WebUtil.DefaultUrl with parameters from
 * the matching MD5 helper. Results go through checkUI, which stores a non-empty list and builds a
 * new MyFollowAdapter whose item taps open the detail screen for that kind; it switches between
 * the list and the empty view through checkEmpty.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.my.adapter.MyFollowAdapter;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.ProductDetailActivity;
import com.beltevex.mylife.shop.ProductMsgActivity;
import com.beltevex.mylife.shop.ShopDetailsActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 功能描述:收藏关注
 */

public class MyFollowActivity extends AppCompatActivity {

    private TextView m_title;
    private ImageView one_iv, two_iv, third_iv;
    private LinearLayout one_ll, two_ll, third_ll;
    private TextView one_tv, two_tv, third_tv;
    private ListView list;
    /**
     * Selected tab: 1 is information, 2 is shops, 3 is products. It starts at 1, so onCreate loads
     * the first tab.
     */
    private Integer type = 1;//页面状态值
    private Context context;
    private LinearLayout empty_ll;
    private MyFollowAdapter adapter;

    /**
     * Per-tab caches, filled only by checkUI and only with non-empty results. An empty list means
     * the tab has not loaded yet or had nothing, and both cases trigger a new request.
     */
    private List<Map<String, Object>> data_1;
    private List<Map<String, Object>> data_2;
    private List<Map<String, Object>> data_3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        initUI();
        loadData();
    }

    private void initUI() {
        context = this;
        // Created before any loadData call, because loadData reads their sizes.
        data_1 = new ArrayList<>();
        data_2 = new ArrayList<>();
        data_3 = new ArrayList<>();

        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("收藏关注");

        //切换
        one_ll = (LinearLayout) findViewById(R.id.one_ll);
        two_ll = (LinearLayout) findViewById(R.id.two_ll);
        third_ll = (LinearLayout) findViewById(R.id.third_ll);
        one_iv = (ImageView) findViewById(R.id.one_iv);
        two_iv = (ImageView) findViewById(R.id.two_iv);
        third_iv = (ImageView) findViewById(R.id.third_iv);
        one_tv = (TextView) findViewById(R.id.one_tv);
        two_tv = (TextView) findViewById(R.id.two_tv);
        third_tv = (TextView) findViewById(R.id.third_tv);
        //缺省页
        empty_ll = (LinearLayout) findViewById(R.id.empty_ll);
        //list
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        // Each tab handler shows only its own indicator image, colors its label red and the others
        // black, then sets type before loadData. Setting type first means both the load and the
        // later response check use the new tab.
        one_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                two_iv.setVisibility(View.GONE);
                third_iv.setVisibility(View.GONE);
                one_iv.setVisibility(View.VISIBLE);
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                two_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                third_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                type = 1;
                loadData();
            }
        });

        two_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                one_iv.setVisibility(View.GONE);
                third_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.VISIBLE);
                two_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                third_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                type = 2;
                loadData();
            }
        });

        third_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                one_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.GONE);
                third_iv.setVisibility(View.VISIBLE);
                third_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                two_tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                type = 3;
                loadData();
            }
        });
    }

    private void loadData() {
        // Any type other than 1 or 2 falls into the last branch, so this block treats it as tab 3.
        // A cached list returns at once with no request. For example, after tab 2 has loaded three
        // shops, tapping tab 2 again redraws those three from data_2.
        if (type == 1) {
            if (data_1.size() > 0) {
                checkUI(data_1, 1);
                return;
            }
        } else if (type == 2) {
            if (data_2.size() > 0) {
                checkUI(data_2, 2);
                return;
            }
        } else {
            if (data_3.size() > 0) {
                checkUI(data_3, 3);
                return;
            }
        }

        // The empty map is replaced in every case for types 1 to 3.
        Map<String, String> map = new HashMap<>();
        switch (type) {
            case 1:
                map = MD5.getCollectionInformationList(context);
                break;
            case 2:
                map = MD5.getCollectionShopList(context);
                break;
            case 3:
                map = MD5.getCollectionGoodsList(context);
                break;
        }
        // The tab this request is for; an answer that comes after another tab was tapped is dropped.
        final Integer asked = type;
        OkHttpRequest.post(WebUtil.DefaultUrl).params(map).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                if (!asked.equals(type)) {
                    return;
                }
                // The expected shape is a top-level "data" object whose "code" is compared as
                // text, so a numeric 0 and the string "0" both pass; "info" holds the list of row
                // maps.
                Map map1 = (Map) JSON.parse(response);
                Map dataMap = (Map) map1.get("data");
                if (String.valueOf(dataMap.get("code")).equals("0")) {
                    List<Map<String, Object>> list = (List) dataMap.get("info");
                    // type equals asked here because of the check above, so the result goes to the
                    // tab that asked.
                    checkUI(list, type);
                } else {
                    // A non-zero code shows the empty view and caches nothing, so the next visit
                    // to this tab asks again.
                    checkEmpty(true);
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                // Failures show the empty view only if the user is still on the tab that asked.
                if (asked.equals(type)) {
                    checkEmpty(true);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                if (asked.equals(type)) {
                    checkEmpty(true);
                }
            }
        });
    }

    /**
     * Sets the empty view first, so an empty list shows it even though the switch below then does
     * nothing for that tab.
     */
    private void checkUI(List<Map<String, Object>> list, Integer ty) {
        checkEmpty(list.size() <= 0);
        switch (ty) {
            case 1://关注资讯
                if (list.size() > 0) {
                    data_1 = list;
                    // A new adapter replaces the old one on every call, including cache hits, and
                    // is bound to the tab's list and number; its listener receives the item id.
                    adapter = new MyFollowAdapter(context, data_1, ty, new MyFollowAdapter.MyClickListener() {
                        @Override
                        public void myOnClick(String type, String id, Integer position) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Information items open ProductDetailActivity with the id under
                            // "tid".
                            bundle.putString("tid", id);
                            intent.putExtras(bundle);
                            intent.setClass(MyFollowActivity.this, ProductDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                    this.list.setAdapter(adapter);
                }
                break;
            case 2://关注店铺
                if (list.size() > 0) {
                    data_2 = list;
                    adapter = new MyFollowAdapter(context, data_2, ty, new MyFollowAdapter.MyClickListener() {
                        @Override
                        public void myOnClick(String type, String id, Integer position) {
                            Intent go = new Intent();
                            Bundle bu = new Bundle();
                            go.setClass(MyFollowActivity.this, ShopDetailsActivity.class);
                            // Shops open ShopDetailsActivity with the id under "sid".
                            bu.putString("sid", id);
                            go.putExtras(bu);
                            startActivity(go);
                        }
                    });
                    this.list.setAdapter(adapter);
                }
                break;
            case 3://收藏产品
                if (list.size() > 0) {
                    data_3 = list;
                    adapter = new MyFollowAdapter(context, data_3, ty, new MyFollowAdapter.MyClickListener() {
                        @Override
                        public void myOnClick(String type, String id, Integer position) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.setClass(MyFollowActivity.this, ProductMsgActivity.class);
                            // Products open ProductMsgActivity with the id under "pid".
                            bundle.putString("pid", id);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    this.list.setAdapter(adapter);
                }
                break;
        }
    }

    /**
     * true shows empty_ll and hides the list, false does the reverse, so exactly one of the two is
     * visible after each call.
     */
    private void checkEmpty(boolean b) {
        if (b) {
            empty_ll.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);
        }
    }
}
