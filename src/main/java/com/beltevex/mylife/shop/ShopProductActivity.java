/*
 * Lists one shop's products in a pull-to-refresh list, asking the server for 10 per page. Pulling
 * down resets to page 1 with a new list, and pulling up moves to the next page; both call
 * loadData. Both also close the refresh indicator after a fixed second, whether or not the
 * response has arrived. loadData turns each returned item into a MyProduct and appends it to
 * datas. It then either builds a fresh adapter over datas or notifies the existing one, depending
 * on flag.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.MyProduct;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.MyProudctAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class ShopProductActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private Context context;
    private PullToRefreshListView pl_sp;
    private MyProudctAdapter adapter;
    private Integer shop_id;
    /**
     * The 1-based page number sent with each request; page_count is the page size sent alongside
     * it.
     */
    private Integer page;
    private Integer page_count = 10;
    /**
     * 1 means the list is being rebuilt (first load or pull down) and 2 means a page is being
     * appended (pull up); loadData picks its adapter handling from this.
     */
    private Integer flag = 1;
    private ArrayList<MyProduct> datas;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product);
        context = this;
        initUI();
    }

    public void initUI() {
        pl_sp = (PullToRefreshListView) findViewById(R.id.pl_sp);
        pl_sp.setOnRefreshListener(this);
        pl_sp.setMode(PullToRefreshBase.Mode.BOTH);

        // Defaults to 0 when the launcher passed no shop_id, and is sent to the server as "0".
        shop_id = getIntent().getIntExtra("shop_id", 0);
        page = 1;
        datas = new ArrayList<MyProduct>();
        flag = 1;
        loadData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        datas = new ArrayList<>();
        flag = 1;
        loadData();
        // The indicator is closed on a 1000 ms timer rather than from the network callback, so a
        // slow response can arrive after it has already closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_sp.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = page + 1;
        flag = 2;
        loadData();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_sp.onRefreshComplete();
            }
        }, 1000);
    }

    private void loadData() {
        // The page, page size and shop id are converted to strings and signed into the request
        // parameters by MD5.getMyProduct.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getMyProduct(page.toString(),page_count.toString(),shop_id.toString(),context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map resultMap = (Map) JSON.parse(s);
                Map dataMap = (Map) resultMap.get("data");
                String code = String.valueOf(dataMap.get("code"));
                if (code.equals("0")) {
                        List infoList = (List) dataMap.get("info");
                        // A null or empty info list leaves datas and the adapter untouched, so a
                        // pull up past the last page adds nothing.
                        if (infoList != null && infoList.size() > 0) {
                            for (int i = 0; i < infoList.size(); i++) {
                                MyProduct product = new MyProduct();
                                // Each of the nine keys is read with toString and the numeric ones
                                // are parsed. Every item must carry all of them, with ids and
                                // counts as integers and money and price as decimals.
                                product.setId(Integer.parseInt(((Map) infoList.get(i)).get("product_id").toString()));
                                product.setProduct_name(((Map) infoList.get(i)).get("product_name").toString());
                                product.setCollect_count(Integer.parseInt(((Map) infoList.get(i)).get("collect_count").toString()));
                                product.setSale_count(Integer.parseInt(((Map) infoList.get(i)).get("sale_count").toString()));
                                product.setProduct_money(Double.parseDouble(((Map) infoList.get(i)).get("product_money").toString()));
                                product.setProduct_price(Double.parseDouble(((Map) infoList.get(i)).get("product_price").toString()));
                                product.setShop_name(((Map) infoList.get(i)).get("shop_name").toString());
                                product.setProduct_pid(Integer.parseInt(((Map) infoList.get(i)).get("product_pid").toString()));
                                product.setProduct_picture(((Map) infoList.get(i)).get("product_picture").toString());
                                datas.add(product);
                                // When appending, the product goes into datas and is also passed
                                // to adapter.addItem, so the adapter is updated before
                                // notifyDataSetChanged runs.
                                if (flag == 2) {
                                    if (adapter != null) {
                                        adapter.addItem(product);
                                    }
                                }
                            }
                            // Example: the first load has flag 1, so a new adapter is built. A
                            // pull up with flag 2 and an existing adapter only notifies it. A pull
                            // down has flag 1 again, so a new adapter wraps the freshly created
                            // datas. If a pull up comes when no adapter exists yet, one is built
                            // from datas.
                            if (adapter != null && flag != 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new MyProudctAdapter(ShopProductActivity.this, datas);
                                pl_sp.setAdapter(adapter);
                            }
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


}
