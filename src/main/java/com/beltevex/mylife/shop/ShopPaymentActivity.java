/*
 * Shows an order's amount and number taken from the launching intent and lets the user pay by
 * WeChat (type 1), Alipay (type 2) or the third row (type 3). Each choice posts a pay request for
 * the order. A type 3 success ends there. Types 1 and 2 then fetch a server time through getTime,
 * and payIndex hands the returned data to the matching SDK. The loading dialog built in pay is
 * shared along this chain and is dismissed on its failure branches or when payIndex starts. The
 * Alipay call runs on a worker thread and reports back through mHandler, which turns the result
 * status into a toast.
 */
package com.beltevex.mylife.shop;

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

public class ShopPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private TextView m_title;
    private TextView txt_ammount;
    private TextView product_no;
    /**
     * The "0" defaults are replaced in checkUI by the intent extras, which are null when the extra
     * is missing; cost is what gets sent to the server, while total is only displayed.
     */
    private String total = "0";
    private String cost = "0";
    /**
     * o_no is shown on screen and sent with the pay request. o_id is also sent, stored on
     * MyApplication for WeChat, and passed on to IndustryActivity after a type 3 payment.
     */
    private String o_no;
    private String p_id;
    private String o_id;

    private RelativeLayout rl_wx;
    private RelativeLayout rl_zfb;
    private RelativeLayout rl_ye;

    /**
     * A new dialog is created on every pay call and kept here so the later callbacks in getTime
     * and payIndex can dismiss the same instance.
     */
    private LoadingDailog dialog;

    /**
     * Tags the message posted by the Alipay thread so mHandler reacts only to that result.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created per WeChat payment with the appid the server returned, not once at startup.
     */
    private IWXAPI api;
    private LinearLayout ll_back;
    private LinearLayout ly_rz;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment);
        txt_ammount = (TextView) findViewById(R.id.txt_ammount);
        product_no = (TextView) findViewById(R.id.product_no);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        // The three rows differ only in the type code they pass to pay: 1 for WeChat, 2 for Alipay
        // and 3 for the third row; pay and payIndex branch on this code.
        rl_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay(1);
            }
        });
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        rl_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay(2);
            }
        });

        rl_ye = (RelativeLayout) findViewById(R.id.rl_ye);
        rl_ye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay(3);
            }
        });

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        m_title = (TextView) findViewById(R.id.m_title);
        m_title.setText("支付订单");
        ly_rz = (LinearLayout) findViewById(R.id.ly_rz);
        ly_rz.setVisibility(View.GONE);
        // Must run after the views are looked up, because it writes the extras into txt_ammount
        // and product_no; it also sets context, which every later toast and dialog uses.
        checkUI();
    }
    private void checkUI(){
        context = ShopPaymentActivity.this;
        Intent intent = getIntent();
            p_id = intent.getStringExtra("pid");
            o_id = intent.getStringExtra("oid");
            o_no = intent.getStringExtra("order_num");
            total = intent.getStringExtra("total");
            cost = intent.getStringExtra("cost");
            txt_ammount.setText(total);
            product_no.setText(o_no);

    }

    /**
     * Sends the order id, number, cost and type to the server. The reply is read as JSON with a
     * data object holding code, info and msg, where code "0" means the order was accepted for this
     * payment type.
     */
    private void pay(Integer type){
        dialog = new LoadingDailog.Builder(context).setMessage("支付中...").setCancelable(true).setCancelOutside(true).create();
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getPayIndex(o_id,o_no,cost,type,context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map resultMap = (Map) JSON.parse(s);
                Map dataMap = (Map) resultMap.get("data");
                // String.valueOf makes a numeric 0 and a string "0" compare the same; if code is
                // missing it becomes "null" and falls into the error branch.
                String code = String.valueOf(dataMap.get("code"));
                if(code.equals("0")) {
                    if (type == 1) { //微信
                        // For WeChat, info is an object whose appid, mch_id, nonce_str and
                        // prepay_id keys payIndex reads when building the request.
                        Map infoMap = (Map) dataMap.get("info");
                        LogUtil.d(infoMap.toString());
                        getTime(type,infoMap,"");
                    } else if (type == 2) { //支付宝
                        // For Alipay, info is an order string passed unchanged to PayTask.pay.
                        String infostr = String.valueOf(dataMap.get("info"));
                        LogUtil.d(infostr);
                        getTime(type,null,infostr);
                    } else {
                        // Type 3 needs no time request or SDK: the server's code "0" counts as
                        // paid. The user is sent to IndustryActivity with the oid, and this
                        // activity is not finished.
                        dialog.dismiss();
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("oid", o_id);
                        intent.setClass(context, IndustryActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }else {
                    dialog.dismiss();
                    // Shows the server's own msg text; if msg is absent the toast reads "null".
                    Toast.makeText(context, String.valueOf(dataMap.get("msg")), Toast.LENGTH_SHORT).show();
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
     * Second request in the chain. It fetches the server time and forwards it, with the untouched
     * infoMap or infostr from pay, to payIndex. The time becomes the WeChat timestamp, so the
     * signature is built on the server's clock rather than the device's.
     */
    private void getTime(final Integer type,final Map infoMap,final String infostr){
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getTime()).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map resultMap = (Map) JSON.parse(s);
                Map dataMap = (Map) resultMap.get("data");
                String code = String.valueOf(dataMap.get("code"));
                if(code.equals("0")){
                    Map infotime = (Map) dataMap.get("info");
                    LogUtil.d(infotime.toString());
                    String time = String.valueOf(infotime.get("time"));
                    payIndex(type,infoMap,infostr,time);
                }else {
                    dialog.dismiss();
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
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

    private void payIndex(Integer type,Map infoMap,final String infostr,String time){
        // Dismissed first because control now passes to an external app or SDK screen, or to a
        // "not installed" toast.
        dialog.dismiss();
        // Only types 1 and 2 reach here, since type 3 finishes in pay; there is no default branch.
        switch(type){
            case 1:
                if(isWeixinAvilible(context)) {
                    // Both values are kept on the MyApplication singleton before WeChat is
                    // launched; nothing in this class reads them back.
                    MyApplication.getInstance().setOrder_id(o_id);
                    MyApplication.getInstance().setWxzf_type("shop_pay");
                    String appId = String.valueOf(infoMap.get("appid"));
                    String partnerid = String.valueOf(infoMap.get("mch_id"));
                    String noncestr = String.valueOf(infoMap.get("nonce_str"));
                    String prepayid = String.valueOf(infoMap.get("prepay_id"));
                    // The six signed fields are listed in ascending key order: appid, noncestr,
                    // package, partnerid, prepayid, timestamp. MD5.genAppSign builds the signature
                    // from this list. The values set on req below must be the same ones, or the
                    // signature will not match the request.
                    List<WXModel> datas = new LinkedList<>();
                    datas.add(new WXModel("appid", appId));
                    datas.add(new WXModel("noncestr", noncestr));
                    // The same literal is set as req.packageValue; the two must stay identical for
                    // the signature to hold.
                    datas.add(new WXModel("package", "Sign=WXPay"));
                    datas.add(new WXModel("partnerid", partnerid));
                    datas.add(new WXModel("prepayid", prepayid));
                    datas.add(new WXModel("timestamp", time));
                    String sign = MD5.genAppSign(datas);
                    api = WXAPIFactory.createWXAPI(context, appId);
                    PayReq req = new PayReq();
                    req.appId = appId;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.nonceStr = noncestr;
                    req.timeStamp = time;
                    req.packageValue = "Sign=WXPay";
                    req.sign = sign;
                    // Hands the request to the WeChat app. The outcome is not delivered to this
                    // activity's code.
                    api.sendReq(req);
                }else{
                    Toast.makeText(context, "请先安转微信", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if(checkAliPayInstalled(context)) {
                    // PayTask.pay blocks until Alipay returns, so it runs on a new thread; the
                    // true argument asks the SDK to show its own loading view.
                    final Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ShopPaymentActivity.this);
                            String result = alipay.pay(infostr, true);
                            LogUtil.d(result);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // The result string cannot touch views from the worker thread, so it
                            // is posted to mHandler, which runs on the main thread.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }else{
                    Toast.makeText(context, "请先安转支付宝", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Built with no Looper argument while the activity is constructed, so it binds to the main
     * thread's looper; this is why the Alipay thread can post UI work to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                // Status "9000" opens MainActivity and finishes this screen. "8000" and "6001"
                // show their own toasts, and any other value, including a null status, shows the
                // failure toast.
                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    ShopPaymentActivity.this.finish();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else if(TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    };

    /**
     * Returns true when some installed activity can handle the alipays: scheme URI, which is how
     * the Alipay app is detected without naming its package.
     */
    public boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
        }

    /**
     * Walks every installed package looking for com.tencent.mm. A null package list or no match
     * returns false, which shows the install toast instead of paying.
     */
    public boolean isWeixinAvilible(Context context) {// 判断是否安装微信APP
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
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

    @Override
    public void onClick(View view) {

    }
}
