/*
 * Lists one shop's orders under two tabs, each fetched from the server by order type, 2 for the
 * first tab and 3 for the second, for the shop id passed in the intent. Tapping a tab switches its
 * highlight, clears datas, sets order_type and calls getData. The reply is turned into ShopOrder
 * models, with timestamps split by stampToDate into day and time strings, and a new adapter is set
 * over the list. An empty reply or a nonzero code hides the list.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.ShopOrder;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.ShopOrderAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 店铺订单活动
 */
public class ShopOrderActivity extends AppCompatActivity {

    private ArrayList<ShopOrder> datas;
    private ShopOrderAdapter adapter;
    private TextView m_title;
    private ListView list;
    private LinearLayout one_ll,two_ll;
    private TextView one_tv,two_tv;
    private ImageView one_iv,two_iv;
    private Integer index=0;
    private Integer order_type=2;//订单类别
    /**
     * Stays 0 when the intent carries no shop_id extra.
     */
    private Integer shop_id=0;
    private Integer page=1;//页面起始
    private Integer page_count=10;//页面条目数
    //上下文
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoporder);
        // Read before getData, which sends it with the request.
        shop_id=getIntent().getIntExtra("shop_id",0);
        initUI();
        // datas must exist before getData's reply appends to it; initUI only installs listeners,
        // which touch datas on click.
        datas=new ArrayList<>();
        order_type=2;
        getData();
    }

    private void initUI() {
        context=this;
        //标题
        m_title = findViewById(R.id.top_text);
        m_title.setText("店铺订单");
        list=findViewById(R.id.list);

        one_ll=findViewById(R.id.one_ll);
        two_ll=findViewById(R.id.two_ll);

        one_iv=findViewById(R.id.one_iv);
        two_iv=findViewById(R.id.two_iv);

        one_tv=findViewById(R.id.one_tv);
        two_tv=findViewById(R.id.two_tv);

        one_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                two_iv.setVisibility(View.GONE);
                one_iv.setVisibility(View.VISIBLE);
                one_tv.setTextColor(ContextCompat.getColor(context,R.color.red));
                two_tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                // Cleared before the request so the new tab's reply fills an empty list.
                datas.clear();
                order_type=2;
                getData();
            }
        });
        two_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.VISIBLE);
                two_tv.setTextColor(ContextCompat.getColor(context,R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                datas.clear();
                order_type=3;
                getData();
            }
        });
    }

    //查询商家订单
    public void getData(){
        // The tab this request is for: an answer that arrives after another tab was chosen is
        // dropped, so the list holds one tab's orders.
        final Integer type=order_type;
        // Parameters come from MD5.getShopOrder with the type and shop id as strings.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getShopOrder(order_type.toString(),shop_id.toString(),context))
                .build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String body) {
                LogUtil.d(body);
                if (!type.equals(order_type)){
                    return;
                }
                Map<String,Object> map= (Map<String,Object>) JSON.parse(body);
                Map<String,Object> map1= (Map<String,Object>) map.get("data");
                // Success is code "0" inside data; any other code hides the list, as does a
                // missing or empty info list.
                if (String.valueOf(map1.get("code")).equals("0")){
                    List<Map<String,Object>> mapList= (List<Map<String,Object>>) map1.get("info");
                    if (mapList!=null&&mapList.size()>0){
                        list.setVisibility(View.VISIBLE);
                        // Each order field is read with toString or a parse and no null check, so
                        // every listed key must be present; order_time is a timestamp in seconds.
                        for (int i = 0; i <mapList.size() ; i++) {
                            ShopOrder perModel = new ShopOrder();
                            perModel.setId(Integer.parseInt(mapList.get(i).get("order_id").toString()));
                            HashMap<String, String> hashMap = stampToDate(mapList.get(i).get("order_time").toString());
                            perModel.setTime_day(hashMap.get("time_day"));
                            perModel.setTime_hour(hashMap.get("time_hour"));
                            perModel.setOrder_shop_name(mapList.get(i).get("order_shop_name").toString());
                            perModel.setOrder_product_name(mapList.get(i).get("order_product_name").toString());
                            perModel.setOrder_price(Double.parseDouble(mapList.get(i).get("order_price").toString()));
                            perModel.setOrder_num(mapList.get(i).get("order_num").toString());
                            perModel.setShop_id(mapList.get(i).get("shop_id").toString());
                            perModel.setGoumai_num(mapList.get(i).get("goumai_num").toString());
                            perModel.setHead_url(mapList.get(i).get("avatar").toString());
                            datas.add(perModel);
                        }
                        // Each successful reply sets a fresh adapter over the shared datas.
                        adapter=new ShopOrderAdapter(ShopOrderActivity.this,datas);
                        list.setAdapter(adapter);
                    }else {
                        list.setVisibility(View.GONE);
                    }
                }else {
                    list.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
            }
            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
            }
        });
    }

    //转化时间（秒级时间戳）
    public static HashMap<String,String> stampToDate(String s){
        HashMap<String, String> timeMap=new HashMap<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String day, time;
        // s must be a decimal count of seconds, or new Long throws NumberFormatException;
        // multiplying by 1000 gives the milliseconds Date expects, so 60 becomes 60000.
        long lt = new Long(s);
        Date date = new Date(lt *1000);
        // Both formats use the default time zone, so the same stamp can show a different day or
        // hour on devices set to other zones.
        day = dayFormat.format(date);
        time = timeFormat.format(date);
        timeMap.put("time_day",day);
        timeMap.put("time_hour",time);
        return timeMap;
    }

}
