/*
 * Shows the user's shopping cart grouped by shop and sends a chosen shop's selected items on to
 * BuyManyActivity. getShopCart fetches the cart each time the screen starts. checkInfo flattens
 * every shop's products into mAllOrderList, the same list the ShopCartAdapter was built with.
 * isSelectFirst then marks where each shop's group begins before the adapter is notified. The
 * adapter reports row events back: a delete calls delCart, which shows a loading dialog and
 * refetches on success, and a buy click passes the shop's rows to buyMany, which reads selection
 * and totals from those rows.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.ShopCartBean;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.ShopCartAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class ShopCartActivity extends AppCompatActivity {
    /**
     * 按钮
     */
    private TextView tvShopCartSelect; // 全选按钮
    private TextView tvShopCartSubmit; // 提交按钮
    private TextView tvShopCartTotalPrice; // 合计金额
    private TextView tvShopCartTotalNum; // 商品数量
    /**
     * 列表
     */
    private ShopCartAdapter mShopCartAdapter;
    /**
     * 容器
     */
    private List<ShopCartBean.CartlistBean> mAllOrderList = new ArrayList<>();
    private ArrayList<ShopCartBean.CartlistBean> mGoPayList = new ArrayList<>();
    private List<String> mHotProductsList = new ArrayList<>();
    /**
     * 布局
     */
    private RecyclerView rlvShopCart;
    /**
     * Created anew by each delCart call and null until the first delete, which is why
     * dismissDialog checks it.
     */
    private LoadingDailog dialog;
    private RelativeLayout rlHaveProduct; // 有商品的布局
    private RecyclerView rlvHotProducts; // 热卖商品
    private LinearLayout llPay;
    private LinearLayout empty_ll;
    private View mEmtryView;
    private Context context;
    private TextView m_title;
    private boolean mSelect = false;
    private int mCount;
    private int mPosition;
    private float mTotalPrice1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcart);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetches on every start so the cart reflects changes made while another screen was
        // showing.
        getShopCart();
    }

    private void initUI() {
        context = this;
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("购物车");

        tvShopCartSelect = (TextView) findViewById(R.id.tv_shopcart_addselect);
        tvShopCartTotalPrice = (TextView) findViewById(R.id.tv_shopcart_totalprice);
        tvShopCartTotalNum = (TextView) findViewById(R.id.tv_shopcart_totalnum);
        rlHaveProduct = (RelativeLayout) findViewById(R.id.rl_shopcart_have);
        rlvShopCart = (RecyclerView) findViewById(R.id.rlv_shopcart);

        empty_ll = (LinearLayout) findViewById(R.id.empty_ll);

        mEmtryView = findViewById(R.id.emtryview); // 空购物车布局
        // checkInfo shows the empty state through empty_ll, so this view stays hidden.
        mEmtryView.setVisibility(View.GONE);
        llPay = (LinearLayout) findViewById(R.id.ll_pay); // 去结算
        // Replaces whatever layout params the XML gave llPay with full width, wrapped height and a
        // pin to the parent's bottom; RelativeLayout.LayoutParams only take effect if that parent
        // is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//定义的是宽高
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        llPay.setLayoutParams(layoutParams);//设置layoutParams属性
        tvShopCartSubmit = (TextView) findViewById(R.id.tv_shopcart_submit);

        rlvShopCart.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over mAllOrderList itself, so checkInfo's in-place updates followed
        // by notifyDataSetChanged are what refresh the rows.
        mShopCartAdapter = new ShopCartAdapter(this, mAllOrderList);
        rlvShopCart.setAdapter(mShopCartAdapter);
        mShopCartAdapter.setOnDeleteClickListener(new ShopCartAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(final View view, int index, int shopID, int productID) {
                // Ids arrive as ints and are sent as strings; the view and index go unused because
                // the whole cart is refetched after a successful delete.
                delCart(String.valueOf(shopID), String.valueOf(productID));
            }
        });

        mShopCartAdapter.setOnEditClickListener(new ShopCartAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(final int position, int index, int count) {
                mCount = count;
                mPosition = position;
            }
        });

        mShopCartAdapter.setResfreshListener(new ShopCartAdapter.OnResfreshListener() {
            @Override
            public void onResfresh() {

            }
        });

        mShopCartAdapter.setOnBuyClickListener(new ShopCartAdapter.OnBuyClickListener() {
            @Override
            public void onBuyClick(final int position, Integer shopID, List<ShopCartBean.CartlistBean> carlist) {
                LogUtil.d(carlist.toString());
                LogUtil.d(shopID.toString());
                // Buying needs at least one row and a positive total, and the total is read only
                // from row 0 of the list the adapter passes.
                if (carlist != null && carlist.size() > 0) {
                    if (carlist.get(0).getTotal() > 0) {
                        buyMany(shopID, carlist);
                    } else {
                        Toast.makeText(context, "请先选择商品", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请先选择商品", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 我的购物车
     */
    private void getShopCart() {
        // Unlike the other replies, data.code is not checked here; whatever data.info holds goes
        // to checkInfo, which treats null or empty as an empty cart. A failed or errored request
        // only logs.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getShopCart(context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Map info = (Map) JSON.parse(result);
                info = (Map) info.get("data");
                String code = String.valueOf(info.get("code"));
                List<Map<String, Object>> list = (List<Map<String, Object>>) info.get("info");
                checkInfo(list);
            }

            @Override
            public void onFailed(ErrorInfo info) {
                LogUtil.d("failed");
            }

            @Override
            public void onError(ErrorInfo info) {
                LogUtil.d("error");
            }
        });
    }

    /**
     * 解析数据
     *
     * @param list
     */
    private void checkInfo(List<Map<String, Object>> list) {
        mAllOrderList.clear();
        // Null and empty both switch to the empty layout; mAllOrderList is already cleared, so the
        // adapter then shows no rows.
        if (list == null || list.size() <= 0) {
            rlHaveProduct.setVisibility(View.GONE);
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            rlHaveProduct.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);

            for (int i = 0; i < list.size(); i++) {
                // Each shop entry nests its products, and a shop with no "product" list adds no
                // rows.
                List<Map<String, Object>> product = (List<Map<String, Object>>) list.get(i).get("product");
                if (product != null && product.size() > 0) {
                    for (int j = 0; j < product.size(); j++) {
                        ShopCartBean.CartlistBean cartlistBean = new ShopCartBean.CartlistBean();
                        // shop_id, product_id and product_num must parse as integers; a missing
                        // key becomes the text "null" and Integer.parseInt throws
                        // NumberFormatException.
                        cartlistBean.setShopId(Integer.parseInt(String.valueOf(list.get(i).get("shop_id"))));

                        cartlistBean.setShopName(String.valueOf(list.get(i).get("shop_name")));
                        // The colour is fixed text, not taken from the reply.
                        cartlistBean.setColor("蓝色");
                        cartlistBean.setPrice(String.valueOf(product.get(j).get("product_money")));
                        cartlistBean.setDefaultPic(String.valueOf(product.get(j).get("product_picture")));
                        cartlistBean.setProductName(String.valueOf(product.get(j).get("product_name")));
                        cartlistBean.setProductId(Integer.parseInt(String.valueOf(product.get(j).get("product_id"))));
                        cartlistBean.setCount(Integer.parseInt(String.valueOf(product.get(j).get("product_num"))));
                        // Marks the last product of each shop's group; a shop with 3 products
                        // gives false, false, true.
                        cartlistBean.setLast(j == product.size() - 1);

                        mAllOrderList.add(cartlistBean);
                    }
                }
            }
        }

        // Must run after the list is rebuilt and before notifyDataSetChanged so the group markers
        // match the new rows.
        isSelectFirst(mAllOrderList);
        mShopCartAdapter.notifyDataSetChanged();
    }

    /**
     * Marks 1 on the first row of each run of equal shop ids and 2 on the rows that continue it,
     * comparing each row only with the one before. Example: shop ids 5, 5, 7, 5 give 1, 2, 1, 1,
     * so grouping relies on same-shop rows being adjacent, as checkInfo produces them. An empty
     * list is left untouched.
     */
    public static void isSelectFirst(List<ShopCartBean.CartlistBean> list) {
        if (list.size() > 0) {
            list.get(0).setIsFirst(1);
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getShopId() == list.get(i - 1).getShopId()) {
                    list.get(i).setIsFirst(2);
                } else {
                    list.get(i).setIsFirst(1);
                }
            }
        }
    }

    /**
     * Collects the selected rows into two comma-joined strings in the same order, so the i-th id
     * pairs with the i-th count. Example: selected product 12 with count 2 and product 30 with
     * count 1 give product_arr "12,30" and num_arr "2,1"; unselected rows are skipped.
     */
    private void buyMany(Integer sid, List<ShopCartBean.CartlistBean> list) {
        DecimalFormat df = new DecimalFormat("##.##");
        String price = df.format(list.get(0).getTotal());
        // 商品id
        String product_arr = "";
        // 商品数量
        String num_arr = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsSelect()) {
                // An empty string means nothing has been added yet, so the first id is written
                // without a leading comma.
                if (product_arr.equals("")) {
                    product_arr = String.valueOf(list.get(i).getProductId());
                } else {
                    product_arr = product_arr + "," + String.valueOf(list.get(i).getProductId());
                }

                if (num_arr.equals("")) {
                    num_arr = String.valueOf(list.get(i).getCount());
                } else {
                    num_arr = num_arr + "," + String.valueOf(list.get(i).getCount());
                }
            }
        }

        // Even with a positive total, no selected row means no order is opened.
        if (product_arr.equals("")) {
            Toast.makeText(context, "请先选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null or zero shop id stops here with an error toast instead of opening the order
        // screen.
        if (sid == null || sid == 0) {
            Toast.makeText(context, "订单创建有误", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, BuyManyActivity.class);
        Bundle bundle = new Bundle();
        // All three values travel as strings under "sid", "product_arr" and "num_arr".
        bundle.putString("sid", String.valueOf(sid));
        bundle.putString("product_arr", product_arr);
        bundle.putString("num_arr", num_arr);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shared end point for delCart's outcomes: it closes the loading dialog if one exists and
     * always shows the given message.
     */
    private void dismissDialog(String str) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param shop_id 删除购物车
     */
    private void delCart(String shop_id, String product_id) {
        // The dialog can be cancelled by back or an outside touch, which only hides it; the
        // request still runs and its callback still shows a toast.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("删除购物车")
                .setCancelable(true)
                .setCancelOutside(true).create();
        dialog.show();

        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.delShopCart(shop_id, product_id, context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Map info = (Map) JSON.parse(result);
                info = (Map) info.get("data");
                String code = String.valueOf(info.get("code"));
                // Only code "0" counts as deleted, and then the whole cart is refetched rather
                // than the row being removed locally.
                if (code.equals("0")) {
                    dismissDialog("删除成功");
                    getShopCart();
                } else {
                    dismissDialog("删除失败");
                }
            }

            @Override
            public void onFailed(ErrorInfo info) {
                LogUtil.d("failed");
                dismissDialog("删除失败");
            }

            @Override
            public void onError(ErrorInfo info) {
                LogUtil.d("error");
                dismissDialog("删除失败");
            }
        });
    }
}
