/*
 * Shows the user's current balance and creates a top-up order. On creation it wires the button,
 * then posts an account query and writes the balance from the first returned record into ye_tv.
 * Tapping the button checks the typed amount and posts an order-creation request while a loading
 * dialog is shown. On success it passes the order id, order number and amount to
 * RechargePaymentActivity, which carries out the payment. Both requests go to WebUtil.DefaultUrl
 * and differ only in the parameter map built by MD5; each reply is read as {data:{code,msg,info}},
 * where code "0" means success.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 充值
 */
public class RechargeActivity extends AppCompatActivity {

    /**
     * ye_tv shows the balance text; m_title is the header label.
     */
    private TextView m_title, ye_tv;
    private EditText money_tv;
    private Context context;
    private Button ll_btn;
    /**
     * A new dialog is created on each valid button tap and dismissed by whichever callback of that
     * request runs.
     */
    private LoadingDailog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // initUI must run before loadData because the success callback writes to ye_tv and uses
        // context, both of which are set there.
        initUI();
        loadData();
    }

    private void initUI() {
        context = this;
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("充值");
        ye_tv = (TextView) findViewById(R.id.ye_tv);
        money_tv = (EditText) findViewById(R.id.money_tv);
        ll_btn = (Button) findViewById(R.id.ll_btn);
        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeAccount();
            }
        });
    }

    /**
     * 获取个人余额
     */
    private void loadData() {
        // The request is asynchronous, so the balance label keeps its layout text until the reply
        // arrives. Failures are only logged, so the screen shows no error.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyAccount(context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String, Object> j1 = (Map<String, Object>) JSON.parse(response);
                        Map<String, Object> j2 = (Map<String, Object>) j1.get("data");
                        // Comparing String.valueOf(code) with "0" accepts the code whether
                        // fastjson parsed it as the number 0 or the string "0".
                        if (String.valueOf(j2.get("code")).equals("0")) {
                            List<Map<String, Object>> j3 = (List<Map<String, Object>>) j2.get("info");
                            LogUtil.d(String.valueOf(j3));
                            if (j3 != null && j3.size() > 0) {
                                // Only the first record in info is read. Its account value is
                                // parsed as a double and shown with two decimals, so 12.5 becomes
                                // "当前余额12.50元".
                                ye_tv.setText("当前余额" + String.format("%.2f", Double.parseDouble(String.valueOf(j3.get(0).get("account")))) + "元");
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

    private void rechargeAccount() {
        // Declared final because the anonymous callback reads it later to pass the typed amount on
        // unchanged.
        final String m = money_tv.getText().toString();
        // Only the empty string and the exact text "0" are rejected. Anything else, such as "0.5",
        // is sent to the server as typed.
        if (m.equals("") || m.equals("0")) {
            Toast.makeText(context, "请输入充值金额", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is cancelable by back or an outside tap, but the request keeps running
            // and its callback still calls dismiss.
            dialog = new LoadingDailog.Builder(context)
                    .setMessage("创建订单...")
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .create();
            dialog.show();
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.rechargeAccount(m, context))
                    .build()
                    .enqueueToString(new StringCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtil.d(response);
                            // dismiss runs before parsing, so the dialog closes whatever the reply
                            // contains.
                            dialog.dismiss();
                            Map<String, Object> j1 = (Map<String, Object>) JSON.parse(response);
                            Map<String, Object> j2 = (Map<String, Object>) j1.get("data");
                            if (String.valueOf(j2.get("code")).equals("0")) {
                                List<Map<String, Object>> j3 = (List<Map<String, Object>>) j2.get("info");
                                LogUtil.d(String.valueOf(j3));
                                if (j3 != null && j3.size() > 0) {
                                    Intent it = new Intent();
                                    it.setClass(context, RechargePaymentActivity.class);
                                    Bundle args = new Bundle();
                                    // The order id and number come from the first info record and
                                    // total is the amount the user typed. cost is fixed to "0",
                                    // and RechargePaymentActivity passes cost, not total, into its
                                    // payment request.
                                    args.putString("oid", String.valueOf(j3.get(0).get("order_id")));
                                    args.putString("order_num", String.valueOf(j3.get(0).get("order_num")));
                                    args.putString("total", m);
                                    args.putString("cost", "0");
                                    it.putExtras(args);
                                    startActivity(it);
                                } else {
                                    Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A non-zero code shows the server's msg text to the user.
                                Toast.makeText(context, String.valueOf(j2.get("msg")), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(ErrorInfo errorInfo) {
                            // Both failure paths close the dialog and show the same network-error
                            // toast.
                            LogUtil.d("failed");
                            dialog.dismiss();
                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            LogUtil.d("error");
                            dialog.dismiss();
                            Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

}
