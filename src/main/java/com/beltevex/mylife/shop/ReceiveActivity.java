/*
 * Shows a refreshable, pageable grid of shared products and lets the user claim one. loadData
 * posts the page number and page size, appends each returned "info" entry to rcList for the
 * ReceiveAdapter to display, and then stops both the refresh and load-more indicators through
 * onFinish. The top-right button opens PublishReceiveActivity, and onRestart reloads from page 1
 * when the user returns. Claims go through lq, which the adapter triggers with the tapped row's
 * views and ids.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.ReceiveAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.missmess.swipeloadview.LoadMoreHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class ReceiveActivity extends AppCompatActivity{
    private Context context;
    private LoadingDailog dialog;
    private TextView m_title,top_right;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridViewWithHeaderAndFooter gridView;
    private ReceiveAdapter receiveAdapter;
    private LoadMoreHelper loadViewHelper;
    /**
     * Backing list shared with receiveAdapter. It is changed in place and never replaced, so the
     * adapter keeps seeing the current rows.
     */
    private List<Map<String,Object>> rcList = new ArrayList<>();
    /**
     * page is the last page requested; page_count is the page size sent with every request.
     */
    private Integer page = 1,page_count=10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        initUI();
        loadData(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        loadData(true);
    }

    private void initUI(){
        context = this;
        m_title = findViewById(R.id.top_text);
        top_right = findViewById(R.id.top_right);
        m_title.setText("产品共享");
        top_right.setVisibility(View.VISIBLE);
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PublishReceiveActivity.class);
                startActivity(intent);
            }
        });
        swipeRefreshLayout = findViewById(R.id.rc_refreshlayout);
        gridView = findViewById(R.id.rc_gv);
        // The adapter passes back the tapped row's two text views, so lq can swap them after a
        // successful claim.
        receiveAdapter = new ReceiveAdapter(context, rcList, new ReceiveAdapter.MyClickListener() {
            @Override
            public void myOnClick(int position, TextView tv0, TextView tv, String product_id, String shop_id) {
                lq(tv0,tv,product_id,shop_id);
            }
        });
        gridView.setAdapter(receiveAdapter);
        // Places the refresh spinner without scaling, starting 40 and ending 140 pixels from the
        // top.
        swipeRefreshLayout.setProgressViewOffset(false, 40, 140);
        loadViewHelper = new LoadMoreHelper(swipeRefreshLayout, gridView);
        loadViewHelper.setRefresh();
        loadViewHelper.setOnRefreshLoadListener(new LoadMoreHelper.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoad() {
                loadData(false);
            }
        });
    }

    /**
     * A refresh empties rcList and restarts at page 1; a load-more moves to the next page. For
     * example, after the first load, scrolling to the end raises page from 1 to 2 and asks for the
     * second page of 10. The list is emptied before the reply arrives.
     */
    private void loadData(boolean isRefresh) {
        if (isRefresh) {
            rcList.clear();
            page = 1;
        } else {
            page++;
        }
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getGongxiang(String.valueOf(page),String.valueOf(page_count),context))
                .build()
                .enqueueToString(new StringCallBack(){

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map map = (Map) JSON.parse(result);//解析根数据
                        Map map2 = (Map) map.get("data");//具体数据：
                        String code = String.valueOf(map2.get("code"));//判断数据是否成功
                        if (code.equals("0")){
                            List<Map<String,Object>> list = (List<Map<String, Object>>) map2.get("info");
                            // isRefresh is passed along, but checkList only appends; the clearing
                            // already happened in loadData.
                            checkList(list,isRefresh);
                        }else {
                            onFinish();
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {
                        LogUtil.d("failed");
                        onFinish();
                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        LogUtil.d("error");
                        onFinish();
                    }
                });
    }

    /**
     * A null list adds nothing, but the adapter is still notified and both indicators are stopped.
     */
    private void checkList(List<Map<String,Object>> list,boolean isRefresh){
        if (list!=null){
            for (int i = 0; i < list.size(); i++) {
                rcList.add(list.get(i));
            }
        }
        receiveAdapter.notifyDataSetChanged();
        onFinish();
    }

    /**
     * Posts a claim for the given product and shop. On code "0" it hides tv0 and shows tv;
     * otherwise it shows a failure toast. Only the row's views change, not rcList, so a later
     * refresh redraws the row from the server's data.
     */
    private void lq(final TextView tv0, final TextView tv, String product_id, String shop_id){
        dialog = new LoadingDailog.Builder(context)
                .setMessage("领取中...")
                .setCancelable(true)
                .setCancelOutside(true).create();
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getSetGongxiang(product_id,shop_id,context))
                .build()
                .enqueueToString(new StringCallBack(){

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        dialog.dismiss();
                        Map map = (Map) JSON.parse(result);
                        Map map2 = (Map) map.get("data");
                        String code = String.valueOf(map2.get("code"));
                        if (code.equals("0")){
                            tv0.setVisibility(View.GONE);
                            tv.setVisibility(View.VISIBLE);
                        }else {
                            dismissDialog("领取失败");
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {
                        LogUtil.d("failed");
                        dismissDialog("网络错误");
                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        LogUtil.d("error");
                        dismissDialog("网络错误");
                    }
                });
    }

    /**
     * Both helpers are completed because the same callbacks end either a pull-to-refresh or a
     * load-more request.
     */
    private void onFinish() {
        loadViewHelper.completeRefresh();
        loadViewHelper.completeLoadMore();
    }

    private void dismissDialog(String info){
        if (dialog!=null){
            dialog.dismiss();
        }
        Toast.makeText(context,info,Toast.LENGTH_SHORT).show();
    }

}
