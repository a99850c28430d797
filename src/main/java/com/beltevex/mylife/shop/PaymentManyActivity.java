/*
 * Takes an order passed in by Intent extras, shows its total and number, and pays it by one of
 * three type codes (1, 2, 3) chosen by tapping a row. pay posts the order to WebUtil.DefaultUrl.
 * When the server answers code "0", type 3 ends at once with a success toast and a return to
 * MainActivity. Types 1 and 2 first go through getTime for a server timestamp and then payIndex,
 * which either sends a WeChat Pay PayReq or runs an Alipay PayTask on a worker thread. The Alipay
 * outcome comes back to the main thread through mHandler. The dialog and context fields are shared
 * by all these steps, so checkUI must have run before any pay call.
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

public class PaymentManyActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private RelativeLayout rl_wx,rl_zfb,rl_ye;
    private Context context;
    private LinearLayout ly_rz;
    private TextView m_title;
    private TextView txt_ammount,product_no;
    /**
     * Order id and order number from the "oid" and "order_num" extras; both are sent to the server
     * in pay, and o_no is also shown on screen.
     */
    private String o_id, o_no;
    /**
     * Both start as "0", but checkUI overwrites them with the "total" and "cost" extras, which
     * become null if an extra is missing; total is only displayed, while cost is what pay sends to
     * the server.
     */
    private String total = "0";
    private String cost = "0";
    /**
     * Created anew on each pay call; the network callbacks and payIndex dismiss whichever dialog
     * this field holds at that moment, so a second tap replaces the reference to the first.
     */
    private LoadingDailog dialog;
    /**
     * Set in payIndex for type 1, using the app id the server returned rather than a fixed one.
     */
    private IWXAPI api;
    /**
     * The what-code that tags the Alipay result message so mHandler can tell it apart from other
     * messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment);
        txt_ammount = (TextView) findViewById(R.id.txt_ammount);
        product_no = (TextView) findViewById(R.id.product_no);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        // Each payment row passes its own type code: 1 for this one, 2 and 3 for the next two; pay
        // and payIndex branch on these values.
        rl_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Runs after the views are bound because it writes into txt_ammount and product_no; it
        // also sets context, which pay needs, so it must finish before any row can be tapped.
        checkUI();
    }

    private void checkUI() {
        context = PaymentManyActivity.this;
        Intent intent = getIntent();
        o_id = intent.getStringExtra("oid");
        o_no = intent.getStringExtra("order_num");
        total = intent.getStringExtra("total");
        cost = intent.getStringExtra("cost");
        txt_ammount.setText(total);
        product_no.setText(o_no);
    }

    /**
     * Starts a payment of the given type by showing a cancelable loading dialog and posting the
     * order fields built by MD5.getPayIndex. The response is read as JSON whose "data" object
     * holds a "code", plus "info" on success or "msg" otherwise.
     */
    private void pay(final Integer type) {
        dialog = new LoadingDailog.Builder(context)
                .setMessage("支付中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        Map<String, String> wxMap = MD5.getPayIndex(o_id, o_no, cost, type, context);
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(wxMap)
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.d(s);
                        Map<String, Object> jiangMap = (Map<String, Object>) JSON.parse(s);
                        Map<String, Object> xMap = (Map<String, Object>) jiangMap.get("data");
                        // The code is compared as text, so a numeric 0 and the string "0" both
                        // pass, because String.valueOf(0) gives "0".
                        if (String.valueOf(xMap.get("code")).equals("0")) {
                            switch (type) {
                                case 1:
                                    //获取时间戳
                                    Map<String, Object> iIndMap = (Map<String, Object>) xMap.get("info");
                                    LogUtil.d(iIndMap.toString());
                                    getTime(type, iIndMap, "");
                                    break;
                                case 2:
                                    //获取时间戳 支付宝
                                    String alIndMap = String.valueOf(xMap.get("info"));
                                    LogUtil.d(alIndMap);
                                    getTime(type, null, alIndMap);
                                    break;
                                default:
                                    // Any other type, here 3, needs no client app: the server's
                                    // code "0" is taken as the payment itself, so the screen
                                    // closes into MainActivity.
                                    dialog.dismiss();
                                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(context, PaymentSuccessActivity.class);
                                    startActivity(new Intent(context, MainActivity.class));
                                    finish();
                                    break;
                            }
                        } else {
                            // A non-zero code shows the server's own msg text and leaves the
                            // screen open for another try.
                            dialog.dismiss();
                            Toast.makeText(context, String.valueOf(xMap.get("msg")), Toast.LENGTH_SHORT).show();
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
     * Second request of the flow: asks the server for its time and forwards it to payIndex,
     * together with the unchanged type and either the WeChat map or the Alipay string. Only one of
     * iIndMap and alIndMap is meaningful, chosen by type.
     */
    private void getTime(final Integer type, final Map<String, Object> iIndMap, final String alIndMap) {
        Map<String, String> timeMap = MD5.getTime();
        //获取服务器时间戳
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(timeMap)
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.d(s);
                        Map<String, Object> timerMap = (Map<String, Object>) JSON.parse(s);
                        Map<String, Object> daMap = (Map<String, Object>) timerMap.get("data");
                        // The timestamp is only forwarded when this response's own data.code is
                        // "0".
                        if (String.valueOf(daMap.get("code")).equals("0")) {
                            Map<String, Object> infMap = (Map<String, Object>) daMap.get("info");
                            LogUtil.d(infMap.toString());
                            // Read as text, so a numeric 123 becomes "123"; the same string is
                            // both signed and put in PayReq.timeStamp, so the two agree.
                            String timeStamp = String.valueOf(infMap.get("time"));
                            payIndex(type, iIndMap, alIndMap, timeStamp);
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
     * Final step: closes the loading dialog, because from here the client app takes over the
     * screen, then hands the order to WeChat (type 1) or Alipay (type 2); other types do nothing
     * here.
     */
    private void payIndex(Integer type, Map<String, Object> iIndMap, final String alIndMap, final String timeStamp) {
        dialog.dismiss();
        switch (type) {
            case 1:
                // Checked first so that a missing app yields a toast instead of a request with no
                // app to receive it.
                if (isWeixinAvilible(context)) {
                    String wAppId;
                    String wMchId;
                    String wPrepayId;
                    String wNonce_str;
                    String wStr;
                    // The six signed fields are added in alphabetical key order and use the
                    // client's key names (noncestr, partnerid, prepayid), not the server's
                    // (nonce_str, mch_id, prepay_id). Every value signed here is set again on the
                    // PayReq below, so a change on one side needs the same change on the other.
                    List<WXModel> params = new LinkedList<WXModel>();
                    // Resets the application-wide wxzf_type value to an empty string before the
                    // request goes out.
                    MyApplication.getInstance().setWxzf_type("");
                    wAppId = String.valueOf(iIndMap.get("appid"));
                    wMchId = String.valueOf(iIndMap.get("mch_id"));
                    wNonce_str = String.valueOf(iIndMap.get("nonce_str"));
                    wPrepayId = String.valueOf(iIndMap.get("prepay_id"));
                    params.add(new WXModel("appid", wAppId));
                    params.add(new WXModel("noncestr", wNonce_str));
                    params.add(new WXModel("package", "Sign=WXPay"));
                    params.add(new WXModel("partnerid", wMchId));
                    params.add(new WXModel("prepayid", wPrepayId));
                    params.add(new WXModel("timestamp", timeStamp));
                    wStr = MD5.genAppSign(params);
                    api = WXAPIFactory.createWXAPI(context, wAppId);
                    PayReq request = new PayReq();
                    request.appId = wAppId;
                    request.partnerId = wMchId;
                    request.prepayId = wPrepayId;
                    request.nonceStr = wNonce_str;
                    request.timeStamp = timeStamp;
                    request.packageValue = "Sign=WXPay";
                    request.sign = wStr;
                    // sendReq only starts the WeChat client; its reply is not delivered to this
                    // activity.
                    api.sendReq(request);
                } else {
                    Toast.makeText(context, "请先安转微信", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                //调用支付宝
                if (checkAliPayInstalled(context)) {
                    // PayTask.pay blocks until the user leaves the Alipay screen, so it runs on a
                    // new thread. Its result string is posted to mHandler, which runs on the main
                    // thread, where toasts and activity changes are allowed.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PaymentManyActivity.this);
                            String result = alipay.pay(alIndMap, true);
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
                    Toast.makeText(context, "请先安转支付宝", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Treats Alipay as installed when some activity resolves a VIEW intent for an alipays: URI; a
     * null ComponentName means none does.
     */
    public boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        boolean flag = componentName != null;
        return flag;
    }

    /**
     * 验证微信是否已经安装
     *
     * @param context
     * @return true 已经安装  false 没有安装
     */
    public boolean isWeixinAvilible(Context context) {
        // Walks every package returned by getInstalledPackages and stops at the first one named
        // com.tencent.mm; a null list or one with no match leaves the result false.
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    isInstalled = true;
                    break;

                }
            }
        }
        return isInstalled;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, which is the main thread; the Alipay worker thread reaches the UI only through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult parses the raw string returned by PayTask.pay; the branches below
                    // are decided only by its resultStatus.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, PaymentSuccessActivity.class);
                        startActivity(new Intent(context, MainActivity.class));
                        // Success goes back to MainActivity and finishes this screen, so Back does
                        // not return to it.
                        finish();
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Pending, cancelled and failed results all keep this screen open, so
                            // the user can tap a row again.
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
