/*
 * Pays for an order created elsewhere through one of two third-party payment apps. The order id,
 * number, total and cost arrive as intent extras. Tapping a payment row calls pay with 1 or 2,
 * which posts a pay request; getTime then fetches a server timestamp, and payIndex uses both
 * replies to send a WeChat SDK request (type 1) or run an Alipay PayTask (type 2). The dialog
 * field is created in pay and dismissed at the first failure or at the start of payIndex, so the
 * three steps must run in that order. The Alipay result returns through mHandler on the main
 * thread, where its status code picks a toast and, on success, a return to MainActivity.
 */
package com.beltevex.mylife.my;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.tu.loadingdialog.LoadingDailog;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.WXModel;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.PaymentSuccessActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.MyApplication;
import com.beltevex.mylife.utils.PayResult;
import com.beltevex.mylife.utils.WebUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 充值支付
 */
public class RechargePaymentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * txt_ammount shows the order total and product_no shows the order number.
     */
    private TextView txt_ammount, product_no, m_title;
    private LinearLayout ll_back, ly_rz;
    /**
     * checkUI replaces these defaults with the intent extras, which are null when the caller did
     * not supply them.
     */
    private String cost = "0", total = "0";
    private String p_id, o_id, o_no;
    /**
     * Created in payIndex for the type-1 branch, using the appid from the server reply.
     */
    private IWXAPI api;
    private RelativeLayout rl_wx, rl_zfb, rl_ye;
    private Context context;
    /**
     * Shared by pay, getTime and payIndex; each callback chain closes the dialog that pay created
     * last.
     */
    private LoadingDailog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment);
        txt_ammount = (TextView) findViewById(R.id.txt_ammount);
        product_no = (TextView) findViewById(R.id.product_no);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 makes pay read info as a map and selects the PayReq branch in payIndex.
                pay(1);
            }
        });
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        rl_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 makes pay read the server's info as a single order string and selects the
                // PayTask branch.
                pay(2);
            }
        });
        rl_ye = (RelativeLayout) findViewById(R.id.rl_ye);
        // The third option row and ly_rz are hidden, so only the two wired rows can be chosen.
        rl_ye.setVisibility(View.GONE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        m_title = (TextView) findViewById(R.id.m_title);
        m_title.setText("支付订单");
        ly_rz = (LinearLayout) findViewById(R.id.ly_rz);
        ly_rz.setVisibility(View.GONE);
        // checkUI runs last and sets context, which pay and the dialog builder need before any
        // tap.
        checkUI();
    }

    private void checkUI() {
        context = this;
        Intent it = getIntent();
        p_id = it.getStringExtra("pid");
        o_id = it.getStringExtra("oid");
        o_no = it.getStringExtra("order_num");
        total = it.getStringExtra("total");
        // Only cost is sent in the pay request; total is only displayed. When launched from
        // RechargeActivity, cost is "0" and total is the typed amount.
        cost = it.getStringExtra("cost");
        txt_ammount.setText(total);
        product_no.setText(o_no);
    }

    public void onClick(View view) {

    }

    private void pay(final Integer type) {
        //dialog
        dialog = new LoadingDailog.Builder(context)
                .setMessage("支付中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        // The dialog stays up across both network requests and is closed in payIndex or by a
        // failure callback.
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getPayIndex(o_id, o_no, cost, type, context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String, Object> j1 = (Map<String, Object>) JSON.parse(response);
                        Map<String, Object> j2 = (Map<String, Object>) j1.get("data");
                        if (String.valueOf(j2.get("code")).equals("0")) {
                            // The shape of info depends on type: for 1 it is a JSON object of
                            // prepay fields, and for 2 it is one string passed straight to the
                            // Alipay SDK.
                            if (type == 1) {
                                Map<String, Object> j3 = (Map<String, Object>) j2.get("info");
                                LogUtil.d(j3.toString());
                                // An empty string fills the alipay argument, so getTime keeps one
                                // signature for both types.
                                getTime(type, j3, "");
                            } else if (type == 2) {
                                String s = String.valueOf(j2.get("info"));
                                LogUtil.d(s);
                                getTime(type, null, s);
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(context, String.valueOf(j2.get("msg")), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        dialog.dismiss();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        dialog.dismiss();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Second request of the chain: it fetches the server time, which becomes the timestamp of the
     * WeChat request. j3 and alipay are only carried through to payIndex.
     */
    private void getTime(final Integer type, final Map<String, Object> j3, final String alipay) {
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getTime())
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String, Object> j1 = (Map<String, Object>) JSON.parse(response);
                        Map<String, Object> j2 = (Map<String, Object>) j1.get("data");
                        if (String.valueOf(j2.get("code")).equals("0")) {
                            Map<String, Object> j4 = (Map<String, Object>) j2.get("info");
                            LogUtil.d(j4.toString());
                            // String.valueOf turns a numeric time into its decimal text, the
                            // string form that PayReq.timeStamp holds.
                            String s1 = String.valueOf(j4.get("time"));
                            payIndex(type, j3, alipay, s1);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        dialog.dismiss();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        dialog.dismiss();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * This what value marks Alipay results posted from the pay thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string from PayTask.pay, which PayResult splits
                    // into a status and a result.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent iy = new Intent(context, PaymentSuccessActivity.class);
                        // On success the activity opens MainActivity and finishes itself, so back
                        // does not return to the paid order.
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void payIndex(Integer type, final Map<String, Object> j3, final String alipay, final String time) {
        // Both earlier requests have succeeded at this point, so the dialog is closed before the
        // third-party app takes over.
        dialog.dismiss();
        switch (type) {
            case 1:
                if (isWeixinAvilible(context)) {
                    // The application-wide value is set to an empty string before the request is
                    // sent.
                    MyApplication.getInstance().setWxzf_type("");
                    String appID = String.valueOf(j3.get("appid"));
                    String paid = String.valueOf(j3.get("mch_id"));
                    String nosc = String.valueOf(j3.get("nonce_str"));
                    String prepay = String.valueOf(j3.get("prepay_id"));
                    // The six pairs are added in ascending order of their names, and the same
                    // values are copied into the PayReq below, so MD5.genAppSign gets exactly the
                    // fields that are sent.
                    List<WXModel> keys = new LinkedList<WXModel>();
                    keys.add(new WXModel("appid", appID));
                    keys.add(new WXModel("noncestr", nosc));
                    keys.add(new WXModel("package", "Sign=WXPay"));
                    keys.add(new WXModel("partnerid", paid));
                    keys.add(new WXModel("prepayid", prepay));
                    keys.add(new WXModel("timestamp", time));
                    String signNo = MD5.genAppSign(keys);//生成sign_no
                    //pay_params
                    api = WXAPIFactory.createWXAPI(context, appID);
                    PayReq req = new PayReq();
                    req.appId = appID;
                    req.partnerId = paid;
                    req.prepayId = prepay;
                    req.nonceStr = nosc;
                    req.timeStamp = time;
                    req.packageValue = "Sign=WXPay";
                    req.sign = signNo;
                    // sendReq hands the request to the WeChat app; no result comes back to this
                    // method.
                    api.sendReq(req);
                } else {
                    Toast.makeText(context, "请先安转微信", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (checkAliPayInstalled(context)) {
                    // PayTask.pay blocks while the Alipay flow runs, so it runs on a new thread
                    // and posts its result string to mHandler.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // PayTask is constructed with this activity, and the thread holds that
                            // reference until pay returns.
                            PayTask alipay_ = new PayTask(RechargePaymentActivity.this);
                            String result = alipay_.pay(alipay, true);
                            LogUtil.d(result);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    Toast.makeText(context, "请先安转支付宝", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public boolean checkAliPayInstalled(Context context) {
        // Returns true when any installed activity can handle a view intent for this URI; no
        // package name is checked.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断 用户是否安装微信客户端
     */
    public boolean isWeixinAvilible(Context context) {
        // Scans every installed package for the exact name com.tencent.mm and returns true on the
        // first match. A null list, or no match, gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
