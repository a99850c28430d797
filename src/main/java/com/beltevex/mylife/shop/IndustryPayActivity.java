/*
 * Lets a user sign up a shop: it fetches the entry fee from the server, collects a shop name, a
 * second name, a phone number and a map-picked location, and then posts an order. loadData runs
 * once in onCreate and stores the fee in money, and submitOrder will not send until money holds a
 * value other than "0". The location comes back through onActivityResult from
 * SelectAddressByMapActivity and is kept in address, lat and lng. A successful order passes the
 * order id, order number and fee on to ShopPaymentActivity. Each request shows the shared dialog
 * field, and dismissDialog closes it with a toast.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.Map;

import org.xutils.common.util.LogUtil;

public class IndustryPayActivity extends AppCompatActivity{

    private Context context;
    private TextView m_title;
    private LinearLayout dd_ll;
    private TextView shop_dpdz_tv;
    private EditText name_edit,dz_name_edit,phone_edit;
    private LinearLayout xy_ll;
    private TextView xy_tv;
    private Button pay_btn;
    /**
     * Controls pay_btn. It starts true, so the button is enabled at launch, and checkXy flips it
     * on each tap of xy_ll.
     */
    private boolean is_ty = true;
    /**
     * Shared by loadData and submitOrder. Each request replaces it with a new dialog, so
     * dismissDialog always closes the one shown last.
     */
    private LoadingDailog dialog;

    private String address = "";
    /**
     * 0.0 means no location has been chosen yet. submitOrder rejects the order while either
     * coordinate is still 0.0.
     */
    private Double lat = 0.0,lng = 0.0;
    /**
     * Stays "0" until loadData gets a usable fee. submitOrder treats "0" as a failed fee load, and
     * it forwards this string as the payment total.
     */
    private String money = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_pay);
        initUI();
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code that dd_ll passes to startActivityForResult, so only the address
        // picker's OK result is read here. A cancelled pick keeps the previous location and label.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            address = data.getStringExtra("address");
            lat = data.getDoubleExtra("lat",0.0);
            lng = data.getDoubleExtra("lng",0.0);
            shop_dpdz_tv.setText(address);
        }
    }

    private void initUI() {
        context = this;
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("商家入驻");
        dd_ll = (LinearLayout) findViewById(R.id.dd_ll);
        shop_dpdz_tv = (TextView) findViewById(R.id.shop_dpdz_tv);
        name_edit = (EditText) findViewById(R.id.name_edit);
        dz_name_edit = (EditText) findViewById(R.id.dz_name_edit);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        xy_tv = (TextView) findViewById(R.id.xy_tv);
        xy_ll = (LinearLayout) findViewById(R.id.xy_ll);
        xy_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkXy();
            }
        });
        dd_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context,SelectAddressByMapActivity.class),99);
            }
        });
        pay_btn = (Button) findViewById(R.id.pay_btn);
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        // Applies the same colour and enabled state that checkXy sets, so the button's first look
        // matches is_ty.
        pay_btn.setBackgroundColor(Color.parseColor(is_ty ? "#ec6200" : "#e0e0e0"));
        pay_btn.setEnabled(is_ty);
    }

    private void loadData() {
        dialog = new LoadingDailog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getAddShopMoney(context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String call) {
                        LogUtil.d(call);
                        dialog.dismiss();
                        // The reply is expected to be a JSON object whose data member holds code,
                        // msg and info. A code of "0" means success.
                        Map map = (Map) ((Map) JSON.parse(call)).get("data");
                        String code = String.valueOf(map.get("code"));
                        Map info = (Map) map.get("info");
                        if (code.equals("0")) {
                            // String.valueOf turns a missing key into the text "null". The next
                            // check catches that case and leaves money at "0".
                            String shop_add_money = String.valueOf(info.get("shop_add_money"));
                            if (shop_add_money == null || shop_add_money.equals("") || shop_add_money.equals("null"))
                                return;
                            money = shop_add_money;
                            // Passing the value through Double reformats it: a fee of "200"
                            // becomes the label 支付200.0元入驻, while money keeps the raw "200".
                            pay_btn.setText("支付" + Double.parseDouble(shop_add_money) + "元入驻");
                        } else {
                            // The dialog was already dismissed above, so this call serves to show
                            // the server's msg as a toast.
                            dismissDialog(String.valueOf(map.get("msg")));
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {
                        LogUtil.d("failed");
                        dismissDialog("网络错误");
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        LogUtil.d("error");
                        dismissDialog("网络错误");
                    }
                });
    }

    private void submitOrder() {
        // Blocks ordering until loadData has stored a fee, for example when the fee request failed
        // or has not answered yet.
        if (money.equals("0")) {
            Toast.makeText(context,"请求失败",Toast.LENGTH_LONG).show();
            return;
        }
        String name, dz_name, phone, dz;
        name = name_edit.getText().toString();
        dz_name = dz_name_edit.getText().toString();
        phone = phone_edit.getText().toString();
        dz = shop_dpdz_tv.getText().toString();
        // getText().toString() gives an empty string rather than null, so the empty check is the
        // one that decides. dz_name is not validated and may be sent empty.
        if (name == null || name.equals(""))  {
            Toast.makeText(context,"请输入商家名称",Toast.LENGTH_LONG).show();
            return;
        }
        if (phone == null || phone.equals(""))  {
            Toast.makeText(context,"请输入手机号",Toast.LENGTH_LONG).show();
            return;
        }
        // The shown address text in dz is sent as it is; only lat and lng show that a map pick was
        // made.
        if (lat == 0.0 || lng == 0.0) {
            Toast.makeText(context,"请选择店铺地址",Toast.LENGTH_LONG).show();
            return;
        }
        dialog = new LoadingDailog.Builder(context)
                .setMessage("创建订单...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        // The location is sent as one "lat,lng" string. For example, 30.5 and 114.25 become
        // "30.5,114.25".
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.makeShopOrder(name,dz_name,phone,dz,lat+","+lng,context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String call) {
                        LogUtil.d(call);
                        dialog.dismiss();
                        Map map = (Map) ((Map) JSON.parse(call)).get("data");
                        String code = String.valueOf(map.get("code"));
                        Map info = (Map) map.get("info");
                        if (code.equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(context,ShopPaymentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("oid",String.valueOf(info.get("order_id")));
                            bundle.putString("order_num",String.valueOf(info.get("order_num")));
                            // total carries the fee loaded by loadData, and cost is fixed at "0"
                            // for this order.
                            bundle.putString("total",money);
                            bundle.putString("cost","0");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            dismissDialog(String.valueOf(map.get("msg")));
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {
                        LogUtil.d("failed");
                        dismissDialog("网络错误");
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        LogUtil.d("error");
                        dismissDialog("网络错误");
                    }
                });
    }

    private void checkXy() {
        // Each tap toggles the flag. The tick in xy_tv, the button colour and the enabled state
        // all follow the new value.
        is_ty = !is_ty;
        xy_tv.setText(is_ty ? "✔" : "");
        pay_btn.setBackgroundColor(Color.parseColor(is_ty ? "#ec6200" : "#e0e0e0"));
        pay_btn.setEnabled(is_ty);
    }

    private void dismissDialog(String msg) {
        // Shows the toast only when a dialog exists. Both request methods assign dialog before
        // sending, so their callbacks always reach the toast.
        if (dialog != null) {
            dialog.dismiss();
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
