/*
 * Shows the wallet balances and links to withdraw, recharge and the invite detail screen. onCreate
 * wires the views in initUI, then loadData posts the money info request built by MD5.getMoneyInfo;
 * when the answer's code is "0" and carries an info map, refreshUI writes four amounts into their
 * labels. The detail link swaps one panel for another and hides itself. Failed or erroring
 * requests only log, so the labels keep whatever the layout gives them.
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

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 我的钱包
 */
public class MyWalletActivity extends AppCompatActivity {
    private Context context;
    /**
     * balance_tv, xt_tv, rw_tv and cz_tv receive the four amounts; xq_tv and lj_yq act as links.
     */
    private TextView m_title,balance_tv,xt_tv,rw_tv,cz_tv,xq_tv,lj_yq;

    private LinearLayout ll_hb,ll_cz,one_ll,two_ll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        initUI();
        loadData();
    }

    private void initUI(){
        context = this;
        m_title = findViewById(R.id.top_text);
        m_title.setText("我的钱包");

        balance_tv = findViewById(R.id.balance_tv);
        xt_tv = findViewById(R.id.xt_tv);
        rw_tv = findViewById(R.id.rw_tv);
        cz_tv = findViewById(R.id.cz_tv);

        //提现
        ll_hb = findViewById(R.id.ll_hb);
        ll_hb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PutForwardActivity.class);
                startActivity(intent);
            }
        });

        //充值
        ll_cz = findViewById(R.id.ll_cz);
        ll_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,RechargeActivity.class);
                startActivity(intent);
            }
        });

        //详情
        one_ll = findViewById(R.id.one_ll);
        two_ll = findViewById(R.id.two_ll);
        xq_tv = findViewById(R.id.xq_tv);
        // A one-way switch: no handler in this class shows one_ll or xq_tv again while the screen
        // lives.
        xq_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                one_ll.setVisibility(View.GONE);
                two_ll.setVisibility(View.VISIBLE);
                xq_tv.setVisibility(View.GONE);
            }
        });

        //累计邀请
        lj_yq = findViewById(R.id.lj_yq);
        lj_yq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushNext(2);
            }
        });
    }

    /**
     * tag must be non-null, since putInt unboxes it; the detail screen reads it under the key
     * "tag", and the only caller here passes 2.
     */
    private void pushNext(Integer tag){
        Intent intent = new Intent();
        Bundle bundle =new Bundle();
        bundle.putInt("tag",tag);
        intent.setClass(this,ShareNoticeDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadData(){
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getMoneyInfo(context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                Map map = (Map)JSON.parse(response);
                Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
                // String.valueOf lets a numeric code and the text "0" match alike.
                String code = String.valueOf(dataMap.get("code"));
                if(code.equals("0")){
                    Map<String,Object>  userMap = (Map<String,Object>) dataMap.get("info");
                    LogUtil.d(String.valueOf(userMap));

                    // A missing info map leaves the screen as it is instead of calling refreshUI.
                    if(userMap != null){
                        refreshUI(userMap);
                    }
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

    private void refreshUI(Map<String,Object> map){
        // Each amount goes through String.valueOf and then parseDouble, so a number or numeric
        // text both work; 12.5 becomes "12.50元" and 3 becomes "3.00元".
        String moen_surplus = String.format("%.2f",Double.parseDouble(String.valueOf(map.get("moen_surplus")))) + "元";
        balance_tv.setText(moen_surplus);

        String moen_system = String.format("%.2f",Double.parseDouble(String.valueOf(map.get("moen_system")))) + "元";
        xt_tv.setText(moen_system);

        String moen_reward = String.format("%.2f",Double.parseDouble(String.valueOf(map.get("moen_reward")))) + "元";
        rw_tv.setText(moen_reward);

        String moen_recharge = String.format("%.2f",Double.parseDouble(String.valueOf(map.get("moen_recharge")))) + "元";
        cz_tv.setText(moen_recharge);
    }
}
