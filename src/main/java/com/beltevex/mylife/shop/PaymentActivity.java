/*
 * Pays an existing order by one of three routes, chosen by the row the user taps: 1 for WeChat
 * Pay, 2 for Alipay, and 3, which the server settles alone. checkUI reads the order id, number,
 * total and cost from intent extras. pay asks the server to prepare the payment. For routes 1 and
 * 2, getTime then fetches the server time and payIndex launches the matching SDK, while route 3
 * finishes at once. An Alipay result returns to mHandler on the main thread.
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

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView txt_ammount, product_no,m_title;
    private RelativeLayout rl_wx, rl_zfb,rl_ye;
    private LinearLayout ll_back,ly_rz;
    private String p_id,o_id,o_no;
    /**
     * checkUI replaces these defaults with the intent extras, which are null if the caller left
     * them out.
     */
    private String total = "0",cost = "0";

    private  Context context;

    private IWXAPI api;

    private LoadingDailog dialog;

    /**
     * The what value that marks Alipay results posted to mHandler from the payment thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,PaymentSuccessActivity.class);
                        // A successful payment opens MainActivity and finishes this screen, so
                        // going back does not return to the paid order.
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    } else {
                        // Any status other than 9000 keeps the user on this screen: 8000 shows
                        // that the result is being confirmed, 6001 that the payment was cancelled,
                        // and anything else that it failed.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")){
                            Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment);
        txt_ammount = (TextView) findViewById(R.id.txt_ammount);
        product_no = (TextView) findViewById(R.id.product_no);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route numbers 1, 2 and 3 go to the server through getPayIndex, and they
                // choose the branch both in the reply callback and in payIndex.
                pay(1);
            }
        });
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        rl_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(2);
            }
        });
        rl_ye = (RelativeLayout) findViewById(R.id.rl_ye);
        rl_ye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(3);
            }
        });
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        m_title = (TextView) findViewById(R.id.m_title);
        m_title.setText("支付订单");
        ly_rz = (LinearLayout) findViewById(R.id.ly_rz);
        ly_rz.setVisibility(View.GONE);
        checkUI();
    }

    private void checkUI() {
        // Must be set before any tap, because every pay callback and toast uses context.
        context = this;
        Intent intent = getIntent();
        p_id = intent.getStringExtra("pid");
        o_id = intent.getStringExtra("oid");
        o_no = intent.getStringExtra("order_num");
        total = intent.getStringExtra("total");
        cost = intent.getStringExtra("cost");
        // Shows the total as it was passed in, whereas pay sends cost, not total, to the server.
        txt_ammount.setText(total);
        product_no.setText(o_no);
    }

    private void pay(final Integer type) {
        dialog = new LoadingDailog.Builder(context)
                .setMessage("支付中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getPayIndex(o_id,o_no,cost,type,context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String call) {
                        LogUtil.d(call);
                        // The reply is expected to be a JSON object whose data member holds code,
                        // msg and info.
                        Map map=(Map) ((Map) JSON.parse(call)).get("data");
                        String code=String.valueOf(map.get("code"));
                        if(code.equals("0")){
                            // For route 1, info is a JSON object of WeChat prepay fields. For
                            // route 2, it is read as a single string, the Alipay order info that
                            // is handed unchanged to PayTask.
                            if(type == 1) {
                                Map wmap = (Map) map.get("info");
                                LogUtil.d(wmap.toString());
                                getTime(type,wmap,"");
                            } else if (type == 2) {
                                String alipayInfo=String.valueOf(map.get("info"));
                                LogUtil.d(alipayInfo);
                                getTime(type,null,alipayInfo);
                            } else {
                                // Route 3 needs no client SDK, so a code "0" reply counts as a
                                // completed payment.
                                dialog.dismiss();
                                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(context,PaymentSuccessActivity.class);
                                startActivity(new Intent(context, MainActivity.class));
                                finish();
                            }
                        }else{
                            // On a server refusal, shows the server's msg and stays on this screen
                            // so the user can try another route.
                            dialog.dismiss();
                            Toast.makeText(context, String.valueOf(map.get("msg")), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {
                        LogUtil.d("failed");
                        dialog.dismiss();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        LogUtil.d("error");
                        dialog.dismiss();
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getTime(final Integer type, final Map<String,Object> info, final String alipayInfo) {
        // The server's time becomes the WeChat timestamp. It is fetched for route 2 as well,
        // although payIndex does not use it on that route.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getTime()).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String call) {
                LogUtil.d(call);
                Map map = (Map) ((Map) JSON.parse(call)).get("data");
                String code=String.valueOf(map.get("code"));
                if(code.equals("0")){
                    map = (Map) map.get("info");
                    LogUtil.d(map.toString());
                    // The time string is passed on together with the payment data kept from pay.
                    String time = String.valueOf(map.get("time"));
                    payIndex(type,info,alipayInfo,time);
                }
            }

            @Override
            public void onFailed(ErrorInfo info) {
                LogUtil.d("failed");
                dialog.dismiss();
                Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorInfo error) {
                LogUtil.d("error");
                dialog.dismiss();
                Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void payIndex(int type, Map<String,Object> map, final String alipayInfo, final String time) {
        // Closes the dialog opened in pay before control passes to the payment app.
        dialog.dismiss();
        switch (type) {
            case 1:
                if (isWeixinAvilible(context)) {
                    MyApplication.getInstance().setWxzf_type("");
                    String appId=String.valueOf(map.get("appid"));
                    String partnerid=String.valueOf(map.get("mch_id"));
                    String noncestr=String.valueOf(map.get("nonce_str"));
                    String prepayid=String.valueOf(map.get("prepay_id"));
                    // The six key/value pairs go to MD5.genAppSign in alphabetical key order. The
                    // same values, including time and the fixed package "Sign=WXPay", are then
                    // copied into the PayReq, so the signed fields match the fields that are sent.
                    List<WXModel> list = new LinkedList<WXModel>();
                    list.add(new WXModel("appid", appId));
                    list.add(new WXModel("noncestr", noncestr));
                    list.add(new WXModel("package", "Sign=WXPay"));
                    list.add(new WXModel("partnerid", partnerid));
                    list.add(new WXModel("prepayid", prepayid));
                    list.add(new WXModel("timestamp", time));
                    String sign=MD5.genAppSign(list);
                    // Creates the WeChat API object with the appid returned by the server and
                    // stores it in api. sendReq then hands the request to the WeChat app.
                    api= WXAPIFactory.createWXAPI(context, appId);
                    PayReq request = new PayReq();
                    request.appId = appId;
                    request.partnerId = partnerid;
                    request.prepayId= prepayid;
                    request.nonceStr= noncestr;
                    request.timeStamp= time;
                    request.packageValue = "Sign=WXPay";
                    request.sign= sign;
                    api.sendReq(request);
                } else {
                    Toast.makeText(context,"请先安转微信",Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (checkAliPayInstalled(context)) {
                    // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread.
                    // That thread sends the raw result string to mHandler under SDK_PAY_FLAG.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PaymentActivity.this);
                            // The second argument asks the SDK to show its own loading indicator
                            // during payment.
                            String result = alipay.pay(alipayInfo, true);
                            LogUtil.d(result);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    Toast.makeText(context,"请先安转支付宝",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public boolean checkAliPayInstalled(Context context) {
        // Asks the package manager whether any installed activity handles the alipays scheme. A
        // non-null component means an app can open it.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            // Scans every installed package and returns true on the first one whose name is
            // exactly com.tencent.mm. A null list counts as not installed.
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
    public void onClick(View v) {
    }
}
