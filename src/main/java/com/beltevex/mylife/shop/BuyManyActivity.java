/*
 * Runs the checkout screen for a multi-item order. The shop id and the product and quantity arrays
 * from the intent are posted to the server, and the reply goes through checkBuy, which fills the
 * product list, prices and shop details, stores the order ids, and then starts the delivery fee
 * quote and the balance lookup. The delivery or pickup choice, the consignee address (server
 * default or one picked in ShopAddressListActivity), the fee quote and the deduction checkbox each
 * write shared fields and then call checkPrice, which redraws the totals from those fields alone.
 * submitOrder reads the same fields to post the order, then opens payment or returns to the main
 * screen. Several requests can be in flight at once, so each reply handler rewrites only its own
 * fields and recomputes the totals.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.ManyListAdapter;
import com.beltevex.mylife.model.SPConsigneeAddress;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.lzy.imagepicker.view.SuperCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class BuyManyActivity extends AppCompatActivity {

    private Context context;

    /**
     * isDefault is "1" once an address came back from the picker and "0" while the server's
     * default address is wanted. is_delive is copied from the order info, and only "1" lets the
     * delivery option be chosen.
     */
    private String isDefault = "0", is_delive = "0";
    /**
     * product_arr and num_arr are passed unchanged to buyMany. s_id starts as the "sid" extra and
     * is replaced by shop_id from the order reply. o_id and o_no stay null until checkBuy sets
     * them, and the fee quote, the discount lookup and the submit all send them.
     */
    private String product_arr, num_arr, s_id, o_id, o_no;
    /**
     * When is_dada is "1", the fee is quoted per address by loadFee; otherwise the flat
     * default_fee applies. deliveryNo holds the quote id from loadFee, is reset to "0" on every
     * flat-fee fallback there, and is sent with the order.
     */
    private String is_dada = "0", dada_city_code = "0", deliveryNo = "0";

    private LoadingDailog dialog;

    // title
    private TextView m_title;

    // 配送方式
    private LinearLayout one_ll, two_ll, ps_ll, zq_ll, ps_addr_ll, fee_ll;
    private ImageView one_iv, two_iv;
    private TextView one_tv, two_tv, no_tv, phone_tv, ps_addr_tv, fee_tv;
    private TextView zqsj_tv, zqdh_tv, addr_tv, xj_tv, dk_tv, yh_tv, sf_tv;

    private EditText phone_edit, content_edit;

    // check
    private SuperCheckBox check_btn;

    // btn
    private Button ll_btn;

    // list
    private ListView product_list;

    /**
     * The adapter holds this same list instance, so checkBuy refills it in place and calls
     * notifyDataSetChanged to show the new rows.
     */
    private List<Map<String, Object>> mapList = new ArrayList<>();

    private ManyListAdapter manyListAdapter;

    // default address
    private SPConsigneeAddress consigneeAddress;

    private Integer type = 1; // 0:配送 1:自取

    /**
     * product_money is the order subtotal rounded to two places. default_fee is the flat fee from
     * the order and fee is the one in effect. balance is the account amount offered for deduction,
     * and yh_price is the deduction applied, capped so at least 0.01 of the subtotal is still
     * paid.
     */
    private double product_money = 0, fee = 0, default_fee = 0, balance = 0, yh_price = 0;
    /**
     * Comes from the discount reply and is forwarded to payment only when the deduction is on.
     */
    private String cost = "0";

    private boolean is_dk = false; // 是否抵扣


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_buymany);

        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("购物车");

        initUI();

        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every return to the screen. The default address is reloaded only while no
        // picked address is held, and loadDefault drops a reply that comes after a pick.
        if (isDefault.equals("0")) {
            loadDefault();
        }
    }

    private void initUI() {
        context = this;

        one_ll = (LinearLayout) findViewById(R.id.one_ll);
        two_ll = (LinearLayout) findViewById(R.id.two_ll);
        one_iv = (ImageView) findViewById(R.id.one_iv);
        two_iv = (ImageView) findViewById(R.id.two_iv);
        one_tv = (TextView) findViewById(R.id.one_tv);
        two_tv = (TextView) findViewById(R.id.two_tv);

        ps_ll = (LinearLayout) findViewById(R.id.ps_ll);
        // The screen starts in pickup mode to match type 1: the delivery panel, fee row and phone
        // label are hidden and the editable phone field is shown.
        ps_ll.setVisibility(View.GONE);
        zq_ll = (LinearLayout) findViewById(R.id.zq_ll);
        no_tv = (TextView) findViewById(R.id.no_tv);
        ps_addr_ll = (LinearLayout) findViewById(R.id.ps_addr_ll);
        ps_addr_tv = (TextView) findViewById(R.id.ps_addr_tv);

        fee_ll = (LinearLayout) findViewById(R.id.fee_ll);
        fee_ll.setVisibility(View.GONE);
        fee_tv = (TextView) findViewById(R.id.fee_tv);

        zqsj_tv = (TextView) findViewById(R.id.zqsj_tv);
        zqdh_tv = (TextView) findViewById(R.id.zqdh_tv);
        addr_tv = (TextView) findViewById(R.id.addr_tv);

        xj_tv = (TextView) findViewById(R.id.xj_tv);
        dk_tv = (TextView) findViewById(R.id.dk_tv);
        yh_tv = (TextView) findViewById(R.id.yh_tv);
        sf_tv = (TextView) findViewById(R.id.sf_tv);

        phone_tv = (TextView) findViewById(R.id.phone_tv);
        phone_tv.setVisibility(View.GONE);
        phone_edit = (EditText) findViewById(R.id.phone_edit);

        check_btn = (SuperCheckBox) findViewById(R.id.check_btn);
        ll_btn = (Button) findViewById(R.id.ll_btn);

        product_list = (ListView) findViewById(R.id.product_list);

        content_edit = (EditText) findViewById(R.id.content_edit);

        // The adapter is bound to the still-empty mapList; rows appear once the order reply
        // arrives.
        manyListAdapter = new ManyListAdapter(context, mapList);
        product_list.setAdapter(manyListAdapter);

        // Only is_dk changes here; checkPrice reads it to show or hide the deduction and to pick
        // the total formula.
        check_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_dk = isChecked;

                checkPrice();
            }
        });

        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交订单
                submitOrder();
            }
        });

        // Before the order reply arrives, is_delive is still "0", so tapping delivery only shows
        // the toast.
        one_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 配送
                if (is_delive.equals("1")) {
                    ps_ll.setVisibility(View.VISIBLE);
                    zq_ll.setVisibility(View.GONE);

                    two_iv.setVisibility(View.GONE);
                    one_iv.setVisibility(View.VISIBLE);

                    one_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                    two_tv.setTextColor(ContextCompat.getColor(context, R.color.black));

                    fee_ll.setVisibility(View.VISIBLE);

                    phone_tv.setVisibility(View.VISIBLE);
                    phone_edit.setVisibility(View.GONE);

                    type = 0;

                    checkPrice();
                } else {
                    Toast.makeText(context, "本店不支持配送", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Pickup is always allowed. Switching to it keeps fee as it is, but checkPrice adds fee
        // only when type is 0.
        two_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 自取
                zq_ll.setVisibility(View.VISIBLE);
                ps_ll.setVisibility(View.GONE);

                one_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.VISIBLE);

                two_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.black));

                fee_ll.setVisibility(View.GONE);

                phone_tv.setVisibility(View.GONE);
                phone_edit.setVisibility(View.VISIBLE);

                type = 1;

                checkPrice();
            }
        });

        ps_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is cleared before opening the picker. If no address comes back, onStart
                // loads the default again. A pick arrives after onStart, and the default reply
                // that comes later is then dropped.
                isDefault = "0";

                Intent i = new Intent(context, ShopAddressListActivity.class);
                i.putExtra("getAddress", "1");
                startActivityForResult(i, 102);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's reply is recognised by its result code 102, not by the request code.
        if (resultCode == 102) {
            isDefault = "1";

            // The picked address replaces whatever was held, and refreshDefault redraws it and
            // requotes the fee for it.
            consigneeAddress = (SPConsigneeAddress) data.getSerializableExtra("consignee");

            // 重设地址
            refreshDefault();
        }
    }

    /**
     * Called once from onCreate. Only a reply with code "0" and an "info" map reaches checkBuy.
     * Every other outcome just shows a toast, leaving o_id and o_no null and the prices at zero.
     */
    private void loadData() {
        Intent intent = getIntent();
        s_id = intent.getStringExtra("sid");
        product_arr = intent.getStringExtra("product_arr");
        num_arr = intent.getStringExtra("num_arr");

        OkHttpRequest
                .post(WebUtil.DefaultUrl)
                .params(
                        MD5.buyMany(String.valueOf(s_id),
                                product_arr,
                                num_arr,
                                context
                        )
                )
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);

                        // Every handler in this class reads the same reply shape: a top-level
                        // "data" object holding "code", "info" and, on failure, "msg".
                        Map<String, Object> dMap = (Map<String, Object>) JSON.parse(result);

                        Map<String, Object> data = (Map<String, Object>) dMap.get("data");
                        if (String.valueOf(data.get("code")).equals("0")) {
                            Map<String, Object> m = (Map<String, Object>) data.get("info");
                            LogUtil.d(String.valueOf(m));

                            if (m != null) {
                                checkBuy(m);
                            } else {
                                Toast.makeText(context, "订单有误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "订单有误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");

                        Toast.makeText(context, "订单有误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");

                        Toast.makeText(context, "订单有误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the user's address list. A reply code other than "0" is treated as an empty list,
     * which clears the address. A network failure leaves the current address and fee untouched.
     */
    private void loadDefault() {
        OkHttpRequest
                .post(WebUtil.DefaultUrl)
                .params(MD5.getAddress(context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        // An address picked while this request was on its way is kept.
                        if (isDefault.equals("1")) {
                            return;
                        }

                        Map<String, Object> dMap = (Map<String, Object>) JSON.parse(result);

                        Map<String, Object> data = (Map<String, Object>) dMap.get("data");
                        if (String.valueOf(data.get("code")).equals("0")) {
                            List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("info");
                            checkShop(list);
                        } else {
                            checkShop(new ArrayList<Map<String, Object>>());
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

    /**
     * The last entry whose is_moren is "1" wins. A non-empty list with no marked entry keeps
     * consigneeAddress as it was. An empty list clears it. Either way refreshDefault redraws the
     * block.
     */
    private void checkShop(List<Map<String, Object>> list) {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);

                if (String.valueOf(map.get("is_moren")).equals("1")) {
                    consigneeAddress = new SPConsigneeAddress();
                    consigneeAddress.setAddressID(String.valueOf(map.get("address_id")));
                    consigneeAddress.setConsignee(String.valueOf(map.get("contact_name")));
                    consigneeAddress.setAddress(String.valueOf(map.get("contact_address")));
                    consigneeAddress.setMobile(String.valueOf(map.get("contact_tel")));
                    consigneeAddress.setSex(String.valueOf(map.get("contact_sex")));
                    consigneeAddress.setMenpai(String.valueOf(map.get("contact_menpai")));
                    consigneeAddress.setJingwei(String.valueOf(map.get("contact_address_jingwei")));
                    consigneeAddress.setIsDefault(String.valueOf(map.get("is_moren")));
                }
            }
        } else {
            consigneeAddress = null;
        }

        refreshDefault();
    }

    /**
     * Redraws the address block and settles the fee for the current address, then the totals. For
     * a quoting shop with an address, loadFee updates fee later. For a quoting shop without an
     * address, fee becomes 0 because there is nothing to quote. A flat-fee shop always gets
     * default_fee.
     */
    private void refreshDefault() {
        if (consigneeAddress != null) {
            phone_tv.setText(consigneeAddress.getMobile());
            no_tv.setVisibility(View.GONE);
            ps_addr_ll.setVisibility(View.VISIBLE);
            ps_addr_tv.setText(consigneeAddress.getAddress());

            if (is_dada.equals("1")) {
                // 查询配送费
                loadFee();
            } else {
                fee = default_fee;

                checkPrice();
            }
        } else {
            phone_tv.setText("");
            ps_addr_ll.setVisibility(View.GONE);
            no_tv.setVisibility(View.VISIBLE);

            if (is_dada.equals("1")) {
                fee = 0;
            } else {
                fee = default_fee;
            }

            checkPrice();
        }
    }

    /**
     * This needs o_no and product_money from checkBuy. The stored jingwei is split on "," into two
     * coordinates that are sent separately; without exactly two the flat fee applies.
     */
    private void loadFee() {
        if (consigneeAddress != null) {
            String jingwei = consigneeAddress.getJingwei();
            String[] jing = jingwei.split(",");
            // For example, "1.5,2.5" splits into two parts and is quoted. An empty string splits
            // into one part and falls back to the flat fee.
            if (jing.length != 2) {
                deliveryNo = "0";
                fee = default_fee;
                checkPrice();
                return;
            }

            OkHttpRequest
                    .post(WebUtil.DefaultUrl)
                    .params(
                            MD5.queryDeliverFee(s_id,
                                    o_no,
                                    dada_city_code,
                                    String.valueOf(product_money),
                                    consigneeAddress.getConsignee(),
                                    consigneeAddress.getAddress(),
                                    jing[0],
                                    jing[1],
                                    consigneeAddress.getMobile(),
                                    context
                            )
                    )
                    .build()
                    .enqueueToString(new StringCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.d(result);

                            Map<String, Object> dMap = (Map<String, Object>) JSON.parse(result);

                            Map<String, Object> data = (Map<String, Object>) dMap.get("data");
                            if (String.valueOf(data.get("code")).equals("0")) {
                                Map<String, Object> m = (Map<String, Object>) data.get("info");
                                LogUtil.d(String.valueOf(m));

                                // A code "0" reply without "info" changes nothing and skips
                                // checkPrice, so the previous fee and deliveryNo remain.
                                if (m != null) {
                                    deliveryNo = String.valueOf(m.get("deliveryNo"));
                                    // The quoted fee replaces the flat one, and the quote id is
                                    // kept for submitOrder.
                                    fee = Double.parseDouble(String.valueOf(m.get("fee")));

                                    checkPrice();
                                }
                            } else {
                                // Falling back to the flat fee also clears the quote id, so an id
                                // from an earlier quote is not sent alongside the flat fee.
                                deliveryNo = "0";
                                fee = default_fee;

                                checkPrice();
                            }
                        }

                        @Override
                        public void onFailed(ErrorInfo errorInfo) {
                            LogUtil.d("failed");

                            deliveryNo = "0";
                            fee = default_fee;

                            checkPrice();
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            LogUtil.d("error");

                            deliveryNo = "0";
                            fee = default_fee;

                            checkPrice();
                        }
                    });
        }
    }

    /**
     * Looks up the account amount usable for this order. It needs o_no, so it is started only from
     * checkBuy. On failure balance keeps its value, and checkPrice derives yh_price from balance
     * again straight away.
     */
    private void loadDiscount() {
        OkHttpRequest
                .post(WebUtil.DefaultUrl)
                .params(MD5.getDiscountInfo(s_id, "0", o_no, "1", context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);

                        Map<String, Object> dMap = (Map<String, Object>) JSON.parse(result);

                        Map<String, Object> data = (Map<String, Object>) dMap.get("data");
                        if (String.valueOf(data.get("code")).equals("0")) {
                            Map<String, Object> m = (Map<String, Object>) data.get("info");
                            LogUtil.d(String.valueOf(m));

                            checkDiscount(m);
                        } else {
                            yh_price = 0;

                            checkPrice();
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");

                        yh_price = 0;

                        checkPrice();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");

                        yh_price = 0;

                        checkPrice();
                    }
                });
    }

    /**
     * A null map leaves balance and cost unchanged and only redraws the totals.
     */
    private void checkDiscount(Map<String, Object> map) {
        if (map != null) {
            cost = String.valueOf(map.get("cost"));
            // Formatting with Locale.US keeps a dot as the decimal mark, so parseDouble accepts
            // the string. For example, discount "7.999" becomes "8.00" and then 8.0. With
            // product_money 5.0, 8.0 is above 4.99, so yh_price becomes 4.99 and 0.01 is left to
            // pay.
            balance = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(String.valueOf(map.get("discount")))));

            dk_tv.setText("使用账户余额抵扣" + String.valueOf(balance) + "元");

            if (balance > 0) {
                if (balance <= product_money - 0.01) {
                    yh_price = balance;
                } else {
                    yh_price = product_money - 0.01;
                }
            } else {
                yh_price = 0;
            }
            yh_tv.setText("已优惠" + String.format("%.2f", yh_price) + "元");
        }

        checkPrice();
    }

    /**
     * Fills the screen from the order info. The ids, product_money and dada_city_code are set
     * before loadFee and loadDiscount run because both requests send them. yh_price here uses
     * whatever balance is already known, which is 0 unless a discount reply came first;
     * loadDiscount refreshes it.
     */
    private void checkBuy(Map<String, Object> map) {
        mapList.clear();

        s_id = String.valueOf(map.get("shop_id"));
        o_id = String.valueOf(map.get("order_id"));
        o_no = String.valueOf(map.get("order_num"));

        // Each amount is rounded by formatting to two places and parsing back. For example,
        // order_price "19.999" becomes "20.00" and then 20.0.
        product_money = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(String.valueOf(map.get("order_price")))));
        default_fee = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(String.valueOf(map.get("delive_fee")))));
        // The flat fee is put in place first, so the totals include a fee before any quote
        // returns.
        fee = default_fee;

        is_delive = String.valueOf(map.get("is_delive"));
        is_dada = String.valueOf(map.get("is_dada"));
        dada_city_code = String.valueOf(map.get("dada_city_code"));

        if (balance <= product_money - 0.01) {
            yh_price = balance;
        } else {
            yh_price = product_money - 0.01;
        }

        fee_tv.setText("￥" + String.valueOf(fee));
        yh_tv.setText("已优惠" + String.format("%.2f", yh_price) + "元");

        zqsj_tv.setText(String.valueOf(map.get("shop_worktime")));
        zqdh_tv.setText(String.valueOf(map.get("user_tel")));
        phone_edit.setText(String.valueOf(map.get("user_tel")));

        addr_tv.setText(String.valueOf(map.get("shop_address")));
        xj_tv.setText("￥" + String.valueOf(product_money));

        // The old rows were cleared above, so a reply without "product" leaves the list empty.
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("product");
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                mapList.add(list.get(i));
            }

            manyListAdapter.notifyDataSetChanged();
        }

        if (is_dada.equals("1")) {
            // 查询配送费
            loadFee();
        } else {
            fee = default_fee;

            checkPrice();
        }

        loadDiscount();
    }

    /**
     * Recomputes every total from the fields alone, so any handler can call it again. For example,
     * product_money 30, fee 5, balance 10, is_dk true and type 0 give yh_price 10 and a payable
     * total of 25.00. With is_dk false the same inputs give 35.00.
     */
    private void checkPrice() {
        xj_tv.setText("￥" + String.format("%.2f", product_money));

        // The cap keeps the payable subtotal at 0.01 or more. Balance 50 on a 30 subtotal deducts
        // 29.99.
        if (balance <= product_money - 0.01) {
            yh_price = balance;
        } else {
            yh_price = product_money - 0.01;
        }

        yh_tv.setVisibility(is_dk ? View.VISIBLE : View.GONE);
        yh_tv.setText("已优惠" + String.format("%.2f", yh_price) + "元");
        fee_tv.setText("￥" + String.valueOf(fee));

        if (!is_dk) {
            sf_tv.setText("￥" + String.format("%.2f", product_money + (type == 0 ? fee : 0)));
        } else {
            sf_tv.setText("￥" + String.format("%.2f", product_money - yh_price + (type == 0 ? fee : 0)));
        }
    }

    /**
     * Builds the delivery text, amounts and coordinates from the current fields, checks that a
     * delivery order has a usable address, then posts the order and routes by the amount the
     * server returns.
     */
    private void submitOrder() {
        // 提交订单

        String sAddr = "";
        String total;
        String balance_price;

        if (type == 0) {
            if (consigneeAddress != null) {
                // Joins the parts with "|", e.g. "address|menpai|name| 先生|mobile". Any sex value
                // other than "男" gives " 女士".
                sAddr = consigneeAddress.getAddress() + "|" +
                        consigneeAddress.getMenpai() + "|" +
                        consigneeAddress.getConsignee() + "|" +
                        (consigneeAddress.getSex().equals("男") ? " 先生" : " 女士") + "|" +
                        consigneeAddress.getMobile();
            }
        }

        // total uses the same formula as the displayed payable amount. balance_price repeats the
        // yh_price cap, so the deducted amount is at most product_money minus 0.01.
        if (!is_dk) {
            total = String.format("%.2f", product_money + (type == 0 ? fee : 0));

            balance_price = "0";
        } else {
            total = String.format("%.2f", product_money - yh_price + (type == 0 ? fee : 0));

            if (balance <= product_money - 0.01) {
                balance_price = String.format("%.2f", balance);
            } else {
                balance_price = String.format("%.2f", product_money - 0.01);
            }
        }

        // "0" marks missing coordinates. They stay "0" unless jingwei splits into exactly two
        // parts, and they are computed and sent for pickup orders too.
        String jing = "0", wei = "0";

        if (consigneeAddress != null) {
            String jingwei = consigneeAddress.getJingwei();

            String[] strings = jingwei.split(",");

            if (strings.length == 2) {
                jing = strings[0];
                wei = strings[1];
            }
        }

        // Delivery needs an address; without one, sAddr is still empty here.
        if (type == 0 && sAddr.equals("")) {
            Toast.makeText(context, "请先选择收货地址", Toast.LENGTH_SHORT).show();
        } else {
            // The coordinates are checked for delivery only; self pickup needs no address.
            if (type == 0 && (jing.equals("0") || wei.equals("0"))) {
                Toast.makeText(context, "收货地址有误", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog can be closed with back or by tapping outside it, and onSuccess
                // dismisses it.
                dialog = new LoadingDailog.Builder(context)
                        .setMessage("提交订单...")
                        .setCancelable(true)
                        .setCancelOutside(true)
                        .create();
                dialog.show();

                // balance_price fills two parameters. Pickup is sent as "1" and delivery as "2",
                // and the fee is 0 for pickup.
                OkHttpRequest
                        .post(WebUtil.DefaultUrl)
                        .params(
                                MD5.getCommitOrderMany(s_id,
                                        o_id,
                                        o_no,
                                        total,
                                        balance_price,
                                        balance_price,
                                        "1",
                                        phone_edit.getText().toString(),
                                        "1",
                                        type == 1 ? "1" : "2",
                                        String.valueOf(type == 0 ? fee : 0),
                                        sAddr,
                                        jing + "," + wei,
                                        deliveryNo,
                                        content_edit.getText().toString(),
                                        context
                                )
                        )
                        .build()
                        .enqueueToString(new StringCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtil.d(result);

                                dialog.dismiss();

                                Map<String, Object> dMap = (Map<String, Object>) JSON.parse(result);

                                Map<String, Object> data = (Map<String, Object>) dMap.get("data");
                                if (String.valueOf(data.get("code")).equals("0") && data.get("info") != null) {
                                    Map<String, Object> m = (Map<String, Object>) data.get("info");
                                    LogUtil.d(m.toString());

                                    // The order_price returned by the server, not the locally
                                    // computed total, decides whether payment is needed; it is
                                    // reformatted to two places for the payment screen.
                                    if (Double.parseDouble(String.valueOf(m.get("order_price"))) > 0) {
                                        // need pay
                                        Intent intent = new Intent();
                                        intent.setClass(context, PaymentManyActivity.class);

                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("oid", String.valueOf(m.get("order_id")));
                                        mBundle.putString("order_num", String.valueOf(m.get("order_num")));
                                        mBundle.putString("total", String.format("%.2f", Double.parseDouble(String.valueOf(m.get("order_price")))));

                                        // cost goes along only when the deduction was used;
                                        // otherwise "0" is sent.
                                        if (is_dk) {
                                            mBundle.putString("cost", cost);
                                        } else {
                                            mBundle.putString("cost", "0");
                                        }

                                        intent.putExtras(mBundle);

                                        startActivity(intent);
                                    } else {
                                        // no need pay
                                        startActivity(new Intent(context, MainActivity.class));
                                        finish();
                                    }

                                } else {
                                    // The server's "msg" is shown as it is whenever the code is
                                    // not "0" or "info" is missing.
                                    Toast.makeText(context, String.valueOf(data.get("msg")), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailed(ErrorInfo errorInfo) {
                                LogUtil.d("failed");

                                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                LogUtil.d("error");

                                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }
}
