/*
 * Runs the product purchase screen: it loads the order for the "pid"/"sid" extras, lets the user
 * pick self pickup or delivery, set a quantity and opt into a balance deduction, then submits the
 * order. loadData hands the reply to checkBuy, which fills s_id, o_id, o_no, prices and the
 * delivery flags, then starts loadFee (if is_dada is "1") and loadDiscount. onStart separately
 * runs loadDefault, then checkShop and refreshDefault, to fill consigneeAddress, so the address
 * and order replies may arrive in either order. Every path ends in checkPrice, which recomputes
 * the shown totals from the shared fields product_money, count, fee, balance, type and is_dk.
 * submitOrder repeats that arithmetic so the amount sent matches the amount shown.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.SPConsigneeAddress;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.AmountView;
import com.lzy.imagepicker.view.SuperCheckBox;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class BuyActivity extends AppCompatActivity {

    private TextView m_title;
    private Context context;
    private AmountView mAmountView;
    private Button ll_btn;

    /**
     * Layout views looked up once in checkUI; the network callbacks and click handlers read and
     * write them later.
     */
    private LinearLayout one_ll, two_ll, zq_ll, ps_ll, ps_addr_ll, fee_ll;
    private ImageView one_iv, two_iv, icon_iv;
    private TextView one_tv, two_tv, zqsj_tv, zqdh_tv, fee_tv, no_tv, ps_addr_tv,
            addr_tv, name_tv, dp_tv, price_tv, xj_tv, dk_tv, yh_tv, sf_tv;
    private TextView phone_tv;
    private SuperCheckBox check_btn;
    private EditText phone_edit, content_edit;

    private SPConsigneeAddress consigneeAddress;
    private String isDefault = "0";//是否选择过默认地址,0未选择，1选择过
    private LoadingDailog dialog;

    private String is_delive = "0";//是否支持配送（1支持）
    private String is_dada = "0";//是否使用达达配送（1使用）
    private String dada_city_code = "0";//达达开通城市别名

    /**
     * Delivery number returned with a fee quote by loadFee; it is reset to "0" whenever the quote
     * is missing, fails or the address has no usable coordinates, and is sent with the order.
     */
    private String deliveryNo = "0";//配送单号

    /**
     * p_id and s_id start from the intent extras; checkBuy then overwrites s_id and fills o_id and
     * o_no from the server, so loadFee, loadDiscount and submitOrder rely on checkBuy having run.
     */
    private String p_id, s_id, o_id, o_no;
    private Integer type = 1;//购买方式，0配送，1自取
    /**
     * fee is the delivery fee in use, default_fee the shop's flat fee from checkBuy, balance the
     * rounded deduction the server allows, and yh_price the amount actually deducted after capping
     * in checkPrice.
     */
    private double product_money = 0, fee = 0, default_fee = 0, balance = 0, yh_price = 0;//产品单价，配送费用

    /**
     * Raw "cost" string from the discount reply; it is forwarded to PaymentActivity only when
     * is_dk is true, and "0" is sent otherwise.
     */
    private String cost = "0";//订单抵用的账户余额
    private Integer count = 1;//产品数量

    private boolean is_dk = false;//是否使用账户余额抵扣

    /**
     * checkUI must run before loadData, because loadData passes context, which is set in checkUI,
     * and its callback writes into views that checkUI looks up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_buy);

        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("购买产品");

        //初始化控件
        checkUI();
        //初始化数据
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isDefault is "1" only after an address was picked from the list. Otherwise the default
        // address is fetched again every time the screen starts; a reply that comes after a pick
        // is dropped in loadDefault.
        if (isDefault.equals("0")) {
            //初始化默认地址信息
            loadDefault();
        }
    }

    /**
     * Binds views and wires listeners. The screen starts in pickup mode: the delivery panel, fee
     * row and read-only phone are hidden, which matches the initial type of 1.
     */
    private void checkUI() {
        context = BuyActivity.this;

        one_ll = (LinearLayout) findViewById(R.id.one_ll);
        two_ll = (LinearLayout) findViewById(R.id.two_ll);
        one_iv = (ImageView) findViewById(R.id.one_iv);
        two_iv = (ImageView) findViewById(R.id.two_iv);
        one_tv = (TextView) findViewById(R.id.one_tv);
        two_tv = (TextView) findViewById(R.id.two_tv);
        ps_ll = (LinearLayout) findViewById(R.id.ps_ll);
        ps_ll.setVisibility(View.GONE);
        zq_ll = (LinearLayout) findViewById(R.id.zq_ll);

        fee_ll = (LinearLayout) findViewById(R.id.fee_ll);
        fee_ll.setVisibility(View.GONE);

        fee_tv = (TextView) findViewById(R.id.fee_tv);
        no_tv = (TextView) findViewById(R.id.no_tv);
        ps_addr_ll = (LinearLayout) findViewById(R.id.ps_addr_ll);
        ps_addr_tv = (TextView) findViewById(R.id.ps_addr_tv);

        fee_ll = (LinearLayout) findViewById(R.id.fee_ll);
        fee_ll.setVisibility(View.GONE);
        icon_iv = (ImageView) findViewById(R.id.icon_iv);
        zqsj_tv = (TextView) findViewById(R.id.zqsj_tv);
        zqdh_tv = (TextView) findViewById(R.id.zqdh_tv);
        addr_tv = (TextView) findViewById(R.id.addr_tv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        dp_tv = (TextView) findViewById(R.id.dp_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        xj_tv = (TextView) findViewById(R.id.xj_tv);
        dk_tv = (TextView) findViewById(R.id.dk_tv);
        yh_tv = (TextView) findViewById(R.id.yh_tv);
        sf_tv = (TextView) findViewById(R.id.sf_tv);
        check_btn = (SuperCheckBox) findViewById(R.id.check_btn);
        ll_btn = (Button) findViewById(R.id.ll_btn);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        phone_tv = (TextView) findViewById(R.id.phone_tv);//直接显示电话号码
        phone_tv.setVisibility(View.GONE);
        content_edit = (EditText) findViewById(R.id.content_edit);

        // Toggling the balance checkbox only flips is_dk and recomputes the totals locally; no
        // request is made.
        check_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_dk = isChecked;
                checkPrice();
            }
        });
        mAmountView = (AmountView) findViewById(R.id.amount_view);
        // Passes 50 to AmountView as the goods storage; how AmountView applies that limit is
        // decided inside that widget.
        mAmountView.setGoods_storage(50);
        // Each quantity change asks the server for a new discount for the new count; the totals
        // refresh in that request's callback, not here.
        mAmountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {

            @Override
            public void onAmountChange(View view, int amount) {
                count = amount;
                loadDiscount();
            }
        });

        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });

        // Delivery is only possible once checkBuy has set is_delive to "1"; before the order reply
        // arrives, or for shops without delivery, a tap only shows a toast. In delivery mode the
        // phone comes from the chosen address, so the editable field is hidden.
        one_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_delive.equals("1")) {
                    ps_ll.setVisibility(View.VISIBLE);
                    zq_ll.setVisibility(View.GONE);

                    two_iv.setVisibility(View.GONE);
                    one_iv.setVisibility(View.VISIBLE);
                    one_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                    two_tv.setTextColor(ContextCompat.getColor(context, R.color.black));

                    fee_ll.setVisibility(View.VISIBLE);//配送费用显示

                    phone_tv.setVisibility(View.VISIBLE);//直接显示电话号码
                    phone_edit.setVisibility(View.GONE);

                    type = 0;
                    checkPrice();
                } else {
                    Toast.makeText(context, "本店不支持配送", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Switches back to self pickup: the shop address panel and editable phone return, and type
        // 1 makes checkPrice and submitOrder leave the delivery fee out.
        two_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zq_ll.setVisibility(View.VISIBLE);
                ps_ll.setVisibility(View.GONE);

                one_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.VISIBLE);
                two_tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context, R.color.black));

                fee_ll.setVisibility(View.GONE);//配送费用隐藏

                phone_tv.setVisibility(View.GONE);
                phone_edit.setVisibility(View.VISIBLE);

                type = 1;
                checkPrice();
            }
        });
        ps_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting this before opening the list makes onStart reload the default address
                // when this screen becomes visible again. A pick with result code 102 arrives after
                // onStart, and the default reply that comes later is then dropped.
                isDefault = "0";
                Intent intent = new Intent(context, ShopAddressListActivity.class);
                intent.putExtra("getAddress", "1");
                startActivityForResult(intent, 102);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This matches on resultCode, not requestCode, so ShopAddressListActivity must set result
        // code 102 when an address is picked. Setting isDefault to "1" stops onStart and a default
        // reply still on its way from replacing the chosen address with the default one.
        if (resultCode == 102) {
            isDefault = "1";//是否有选择过默认地址
            consigneeAddress = (SPConsigneeAddress) data.getSerializableExtra("consignee");
            // Redraws the address panel for the picked address and re-quotes or resets the
            // delivery fee through refreshDefault.
            refreshDefault();
        }
    }

    /**
     * Requests the order details for the product and shop from the intent. The reply shape is
     * {"data":{"code":...,"info":{...}}}; only code "0" with a non-null info reaches checkBuy, and
     * any other reply or failure is just logged, leaving the screen at its initial values.
     */
    private void loadData() {
        Intent intent = getIntent();
        p_id = intent.getStringExtra("pid");
        s_id = intent.getStringExtra("sid");

        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.productBuy(p_id, s_id, context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtil.d(body);
                        Map<String, Object> jsonMap = (Map) JSON.parse(body);
                        jsonMap = (Map) jsonMap.get("data");
                        if (String.valueOf(jsonMap.get("code")).equals("0") && jsonMap.get("info") != null) {
                            Map<String, Object> data = (Map) jsonMap.get("info");
                            LogUtil.d(data.toString());
                            checkBuy(data);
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
     * Fetches the user's address list to find the default one. A non-"0" code is treated as an
     * empty list, which clears consigneeAddress through checkShop.
     */
    private void loadDefault() {
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getAddress(context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtil.d(body);
                        if (isDefault.equals("1")) {//请求期间已选择地址
                            return;
                        }
                        Map<String, Object> jsonMap = (Map) JSON.parse(body);
                        jsonMap = (Map) jsonMap.get("data");
                        if (String.valueOf(jsonMap.get("code")).equals("0")) {
                            List<Map<String, Object>> data = (List<Map<String, Object>>) jsonMap.get("info");
                            checkShop(data);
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
     * Builds consigneeAddress from the list entry whose is_moren is "1". If several entries are
     * marked, the last one wins. If the list is non-empty but none is marked, the previous
     * consigneeAddress is kept. Only an empty list sets it to null. refreshDefault then redraws
     * the panel and updates the fee.
     */
    private void checkShop(List<Map<String, Object>> data) {
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (String.valueOf(data.get(i).get("is_moren")).equals("1")) {
                    consigneeAddress = new SPConsigneeAddress();
                    consigneeAddress.setAddressID(String.valueOf(data.get(i).get("address_id")));
                    consigneeAddress.setConsignee(String.valueOf(data.get(i).get("contact_name")));
                    consigneeAddress.setAddress(String.valueOf(data.get(i).get("contact_address")));
                    consigneeAddress.setMobile(String.valueOf(data.get(i).get("contact_tel")));
                    consigneeAddress.setSex(String.valueOf(data.get(i).get("contact_sex")));
                    consigneeAddress.setMenpai(String.valueOf(data.get(i).get("contact_menpai")));
                    consigneeAddress.setJingwei(String.valueOf(data.get(i).get("contact_address_jingwei")));
                    consigneeAddress.setIsDefault(String.valueOf(data.get(i).get("is_moren")));
                }
            }
        } else {
            consigneeAddress = null;
        }
        refreshDefault();
    }

    /**
     * Shows the address and its phone, or the "no address" hint. With an address and is_dada "1"
     * the fee comes from a quote in loadFee. Without an address, is_dada "1" gives fee 0 because
     * there is nothing to quote, while other shops keep default_fee. is_dada is "0" until checkBuy
     * runs, so loadFee is only reached from here after o_no is known.
     */
    private void refreshDefault() {
        if (consigneeAddress != null) {
            phone_tv.setText(consigneeAddress.getMobile());

            no_tv.setVisibility(View.GONE);
            ps_addr_ll.setVisibility(View.VISIBLE);
            ps_addr_tv.setText(consigneeAddress.getAddress());

            if (is_dada.equals("1")) {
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
     * Requests a delivery quote for the current address and order value. The order value is
     * product_money * count as a plain double string, e.g. 10.0 * 3 gives "30.0".
     */
    private void loadFee() {
        if (consigneeAddress != null) {
            String[] jwArray = consigneeAddress.getJingwei().split(",");
            // Jingwei must split on "," into exactly two parts. For example "120.1,30.2" gives
            // two, while an empty or malformed value falls back to default_fee without a request.
            if (jwArray.length != 2) {
                deliveryNo = "0";
                fee = default_fee;
                checkPrice();
                return;
            }
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.queryDeliverFee(s_id, o_no, dada_city_code, String.valueOf(product_money * count), consigneeAddress.getConsignee(), consigneeAddress.getAddress(), jwArray[0], jwArray[1], consigneeAddress.getMobile(), context))
                    .build()
                    .enqueueToString(new StringCallBack() {
                        @Override
                        public void onSuccess(String body) {
                            LogUtil.d(body);
                            Map<String, Object> jsonMap = (Map) JSON.parse(body);
                            jsonMap = (Map) jsonMap.get("data");
                            if (String.valueOf(jsonMap.get("code")).equals("0")) {
                                Map<String, Object> data = (Map) jsonMap.get("info");
                                LogUtil.d(String.valueOf(data));
                                // A success reply with a null info changes neither fee nor
                                // deliveryNo and skips checkPrice, so the previous totals stay on
                                // screen.
                                if (data != null) {
                                    deliveryNo = String.valueOf(data.get("deliveryNo"));
                                    // The quoted fee is used unrounded; fee_tv shows it through
                                    // String.valueOf, so 5.5 is displayed as "￥5.5".
                                    fee = Double.parseDouble(String.valueOf(data.get("fee")));
                                    checkPrice();
                                }
                            } else {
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
     * Asks for the balance deduction for the current count. It uses s_id and o_no from checkBuy.
     * On a non-"0" code or a failure, the totals are recomputed with the balance value already
     * held.
     */
    private void loadDiscount() {
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getDiscountInfo(s_id, p_id, o_no, String.valueOf(count), context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        LogUtil.d(body);
                        Map<String, Object> jsonMap = (Map) JSON.parse(body);
                        jsonMap = (Map) jsonMap.get("data");
                        if (String.valueOf(jsonMap.get("code")).equals("0")) {
                            Map<String, Object> data = (Map) jsonMap.get("info");
                            LogUtil.d(String.valueOf(data));
                            checkDiscount(data);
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
     * Stores the server's cost and discount, then refreshes the totals. checkPrice runs even when
     * info is null.
     */
    private void checkDiscount(Map<String, Object> data) {
        if (data != null) {
            cost = String.valueOf(data.get("cost"));
            // Rounding goes through a Locale.US format so the decimal separator is a dot that
            // parseDouble accepts, e.g. 3.456 becomes 3.46.
            balance = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(String.valueOf(data.get("discount")))));
            dk_tv.setText("使用账户余额抵扣" + String.valueOf(balance) + "元");
            // This cap uses a single unit's price; checkPrice recomputes yh_price right after
            // against the full quantity.
            if (balance <= product_money - 0.01) {
                yh_price = balance;
            } else {
                yh_price = product_money - 0.01;
            }
            yh_tv.setText("已优惠" + String.format("%.2f", yh_price) + "元");
        }
        checkPrice();
    }

    /**
     * Takes the shop, order ids, unit price, flat delivery fee and delivery flags from the order
     * reply. Prices are rounded to two decimals the same way as in checkDiscount, and the shop and
     * product details are filled in.
     */
    private void checkBuy(Map<String, Object> data) {
        s_id = String.valueOf(data.get("shop_id"));
        o_id = String.valueOf(data.get("order_id"));
        o_no = String.valueOf(data.get("order_num"));
        product_money = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(String.valueOf(data.get("product_money")))));
        default_fee = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(String.valueOf(data.get("delive_fee")))));
        fee = default_fee;

        is_delive = String.valueOf(data.get("is_delive"));//是否支持配送（1支持）
        is_dada = String.valueOf(data.get("is_dada"));//是否使用达达配送（1使用）
        dada_city_code = String.valueOf(data.get("dada_city_code"));//达达开通城市别名

        // balance is still 0 here unless the discount reply arrived first, so yh_price normally
        // starts at 0.
        if (balance <= product_money - 0.01) {
            yh_price = balance;
        } else {
            yh_price = product_money - 0.01;
        }

        fee_tv.setText("￥" + String.valueOf(fee));
        yh_tv.setText("已优惠" + String.format("%.2f", yh_price) + "元");
        zqsj_tv.setText(String.valueOf(data.get("shop_worktime")));
        zqdh_tv.setText(String.valueOf(data.get("user_tel")));
        phone_edit.setText(String.valueOf(data.get("user_tel")));
        addr_tv.setText(String.valueOf(data.get("shop_address")));

        name_tv.setText(String.valueOf(data.get("product_name")));
        Picasso.with(context)
                .load(Uri.parse(String.valueOf(data.get("product_picture"))))
                .into(icon_iv);

        dp_tv.setText(String.valueOf(data.get("shop_name")));
        price_tv.setText("￥" + String.valueOf(product_money));
        xj_tv.setText("￥" + String.valueOf(product_money));
        // The fee quote and the discount request go out together. Each ends in its own checkPrice,
        // so the totals are correct once both have replied, whichever is last.
        if (is_dada.equals("1")) {
            loadFee();
        } else {
            fee = default_fee;
            checkPrice();
        }
        loadDiscount();
    }

    /**
     * Recomputes subtotal, deduction and amount due from the shared fields. Example: price 10.00
     * and count 3 give 30.00. A balance of 50 is capped to 29.99, so with the deduction on, pickup
     * pays 0.01 and delivery with a fee of 5 pays 5.01. A balance of 8 is deducted in full,
     * leaving 22.00.
     */
    private void checkPrice() {
        //如果是配送，加上配送费用
        double nowPrice = product_money * (count);
        xj_tv.setText("￥" + String.format("%.2f", nowPrice));
        // The cap of subtotal minus 0.01 keeps at least one cent to pay whenever a deduction
        // applies.
        if (balance <= nowPrice - 0.01) {
            yh_price = balance;
        } else {
            yh_price = nowPrice - 0.01;
        }
        // The "discounted" line is only visible while the balance option is checked, though
        // yh_price is always kept up to date.
        yh_tv.setVisibility(is_dk ? View.VISIBLE : View.GONE);
        yh_tv.setText("已优惠" + String.format("%.2f", yh_price) + "元");
        fee_tv.setText("￥" + String.valueOf(fee));
        if (!is_dk) {
            sf_tv.setText("￥" + String.format("%.2f", nowPrice + (type == 0 ? fee : 0)));
        } else {
            sf_tv.setText("￥" + String.format("%.2f", nowPrice - yh_price + (type == 0 ? fee : 0)));
        }
    }

    /**
     * Builds the amounts, the delivery text and the coordinates, checks that a delivery has an
     * address with coordinates, then posts the order. The amounts repeat checkPrice's arithmetic,
     * so pay_amount equals the shown total when yh_price was last set by checkPrice.
     */
    private void submitOrder() {
        String pay_amount, discount;
        double nowPrice = product_money * (count);
        if (!is_dk) {//没勾选使用余额抵扣
            pay_amount = String.format("%.2f", nowPrice + (type == 0 ? fee : 0));
            discount = "0";
        } else {
            pay_amount = String.format("%.2f", nowPrice - yh_price + (type == 0 ? fee : 0));
            // discount is the same capped value as yh_price, formatted to two decimals; it is "0"
            // when the balance option is off.
            if (balance <= nowPrice - 0.01) {
                discount = String.format("%.2f", balance);
            } else {
                discount = String.format("%.2f", nowPrice - 0.01);
            }
        }

        //0.配送地址,1门牌,2姓名,3先生女士,4电话
        String message = "";
        if (type == 0) {//0配送，1自取
            if (consigneeAddress != null) {
                // Fields are joined with "|" in the order given above. The stored sex "男" becomes
                // " 先生" and any other value becomes " 女士".
                message = consigneeAddress.getAddress() + "|" + consigneeAddress.getMenpai()
                        + "|" + consigneeAddress.getConsignee() + "|" + (consigneeAddress.getSex().equals("男") ? " 先生" : " 女士")
                        + "|" + consigneeAddress.getMobile();
            }
        }

        // Coordinates come from the address's "lng,lat"-style Jingwei string. Anything that does
        // not split into exactly two parts leaves both as "0", and a "0" on either side blocks
        // a delivery below; self pickup needs no address.
        String[] jwArray = consigneeAddress != null ? consigneeAddress.getJingwei().split(",") : new String[0];
        String jingdu = "0";
        String weidu = "0";
        if (jwArray.length == 2) {
            jingdu = jwArray[0];
            weidu = jwArray[1];
        }

        // Only a delivery needs an address. An empty message means no address was chosen, and a
        // coordinate still at "0" means the address could not be located.
        if (type == 0 && message.equals("")) {
            Toast.makeText(context, "请先选择收货地址", Toast.LENGTH_SHORT).show();
        } else if (type == 0 && (jingdu.equals("0") || weidu.equals("0"))) {
            Toast.makeText(context, "收货地址有误", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog can be cancelled by the user or by tapping outside it; the
            // success callback dismisses it.
            dialog = new LoadingDailog.Builder(context)
                    .setMessage("提交订单...")
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .create();
            dialog.show();
            // The discount value is passed twice. Type is mapped to "1" for pickup and "2" for
            // delivery, the delivery fee is sent only for a delivery, and the coordinates are
            // joined back as "jingdu,weidu".
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.getCommitOrder(p_id, o_id, o_no, pay_amount, discount, discount, String.valueOf(count), phone_edit.getText().toString(), "1", type == 1 ? "1" : "2",
                            String.valueOf(type == 0 ? fee : 0), message, jingdu + "," + weidu, deliveryNo, content_edit.getText().toString(), context))
                    .build()
                    .enqueueToString(new StringCallBack() {
                        @Override
                        public void onSuccess(String body) {
                            LogUtil.d(body);
                            dialog.dismiss();
                            Map<String, Object> jsonMap = (Map) JSON.parse(body);
                            jsonMap = (Map) jsonMap.get("data");
                            if (String.valueOf(jsonMap.get("code")).equals("0") && jsonMap.get("info") != null) {
                                Map<String, Object> data = (Map) jsonMap.get("info");
                                LogUtil.d(data.toString());
                                //order_id,order_num,order_price
                                if (Double.parseDouble(String.valueOf(data.get("order_price"))) > 0) {//有待付款的订单
                                    Intent intent = new Intent();
                                    intent.setClass(context, PaymentActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("pid", p_id);
                                    bundle.putString("oid", String.valueOf(data.get("order_id")));
                                    bundle.putString("order_num", String.valueOf(data.get("order_num")));
                                    bundle.putString("total", String.format("%.2f", Double.parseDouble(String.valueOf(data.get("order_price")))));
                                    if (is_dk) {
                                        bundle.putString("cost", cost);
                                    } else {
                                        bundle.putString("cost", "0");
                                    }
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    startActivity(new Intent(context, MainActivity.class));
                                    finish();
                                }
                            } else {
                                // Any non-"0" code or missing info shows the server's msg text,
                                // and the screen stays as it is so the user can retry.
                                Toast.makeText(context, String.valueOf(jsonMap.get("msg")), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(ErrorInfo errorInfo) {
                            // Network failures only log and show a generic toast; the form keeps
                            // its values.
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
