/*
 * Shows the user's order list in a pull-to-refresh list and fetches the orders from the server.
 * When the view is created, initView binds the list, registers this fragment for both pull
 * gestures and calls loadData with status 2. loadData posts the signed parameters and parses the
 * JSON reply into maps, but only logs the order rows. Every request outcome and every pull gesture
 * ends by closing the refresh indicator one second later.
 */
package com.beltevex.mylife.my.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.my.adapter.MyOrderAdapter;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class MyOrderFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pl_order;
    /**
     * Set from getActivity() in initView before loadData runs, because the request parameters are
     * built with it.
     */
    private Context context;
    private MyOrderAdapter myOrderAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unconsumed, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        context=getActivity();

        pl_order= (PullToRefreshListView) view.findViewById(R.id.pl_order);
        // From here on, the list in use is the view with id pl_ts.
        pl_order = (PullToRefreshListView) view.findViewById(R.id.pl_ts);
        pl_order.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, which arrive in onPullDownToRefresh and
        // onPullUpToRefresh.
        pl_order.setMode(PullToRefreshBase.Mode.BOTH);

        // The first fetch happens as the view is built, with order status 2, without waiting for a
        // pull.
        loadData(2);

    }
    /**
     * The status is turned into a string and passed with the context to MD5.getMyOrderList, which
     * builds the POST parameters; the reply arrives asynchronously in the StringCallBack below.
     */
    public void loadData(Integer status){

        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyOrderList(String.valueOf(status), context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);

                        // The reply must be a JSON object whose "data" member is itself an object
                        // holding "code" and "info".
                        Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                        Map<String,Object> map1= (Map<String, Object>) map.get("data");

                        // String.valueOf makes a numeric 0 and a string "0" both count as success.
                        if(String.valueOf(map1.get("code")).equals("0")){

                            // "info" is read as a list of rows, each mapping field names to
                            // values; here it is only logged.
                            List<Map<String,Object>> list= (List<Map<String, Object>>) map1.get("info");

                            LogUtil.d(list.toString());


                        }

                        // Success, failure and error each close the refresh indicator after 1000
                        // ms, so a pull ends in every outcome.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                pl_order.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {
                        LogUtil.d("failed");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                pl_order.onRefreshComplete();
                            }
                        }, 1000);

                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        LogUtil.d("error");


                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                pl_order.onRefreshComplete();
                            }
                        }, 1000);

                    }
                });
    }
    //    获取服务器响应的数据
    public void getData(List<Map<String,Object>> list){


    }

    /**
     * Pulling down sends no request; it only closes the indicator one second later.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                pl_order.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Pulling up also loads nothing and just closes the indicator after one second.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                pl_order.onRefreshComplete();
            }
        }, 1000);
    }
}
