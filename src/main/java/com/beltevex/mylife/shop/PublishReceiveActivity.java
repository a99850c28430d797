/*
 * Lets the user publish a shared product: pick one of their shops, then one of that shop's
 * products, enter a number and submit. Each step posts to WebUtil.DefaultUrl with parameters built
 * by an MD5 helper. The reply is parsed as JSON whose "data" object has a "code" ("0" on success)
 * and either an "info" list or a "msg" text. The choices are kept in shop_id and product_id, where
 * "0" means nothing chosen, so products can only be loaded after a shop is picked and submission
 * waits for both ids and the number. A single loading-dialog field is reused by every request and
 * closed through dismissDialog, which also shows a toast.
 */
package com.beltevex.mylife.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class PublishReceiveActivity extends AppCompatActivity{
    private Context context;
    /**
     * Holds the loading dialog of the most recent request; each request replaces it, so
     * dismissDialog only reaches the latest one.
     */
    private LoadingDailog dialog;
    private TextView m_title;
    private LinearLayout dp_ll,cp_ll;
    private TextView gldp_tv;
    private TextView glcp_tv;
    private EditText one_red_total_edit;
    private TextView submit_tv;
    /**
     * "0" marks that no shop is chosen; showDialog_cp and insertReceive check for it before
     * sending anything.
     */
    private String shop_id = "0";
    /**
     * Stays "0" until a product is picked in checkCp, and goes back to "0" when a different shop
     * is picked.
     */
    private String product_id = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishreceive);
        initUI();
    }

    private void initUI(){
        context = this;
        m_title = findViewById(R.id.top_text);
        m_title.setText("发布共享商品");
        dp_ll = findViewById(R.id.dp_ll);
        cp_ll = findViewById(R.id.cp_ll);
        gldp_tv = findViewById(R.id.gldp_tv);
        glcp_tv = findViewById(R.id.glcp_tv);
        one_red_total_edit = findViewById(R.id.one_red_total_edit);
        submit_tv = findViewById(R.id.submit_tv);
        dp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_dp();
            }
        });
        // The product picker opens from this text view, while the shop picker opens from the dp_ll
        // layout.
        glcp_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_cp();
            }
        });
        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertReceive();
            }
        });
    }

    /**
     * Fetches the user's shops and hands a non-empty "info" list to checkDp. A non-zero code, a
     * missing or empty list, or a network failure instead closes the loading dialog and shows a
     * toast.
     */
    private void showDialog_dp(){
        dialog = new LoadingDailog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true).create();
        dialog.show();
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyShop("0",context))
                .build()
                .enqueueToString(new StringCallBack(){

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        // The spinner is closed before parsing, so the shop chooser does not open
                        // underneath it.
                        dialog.dismiss();
                        Map map = (Map) JSON.parse(result);
                        Map map2 = (Map) map.get("data");
                        // String.valueOf turns a numeric 0 and the text "0" into the same "0", so
                        // both count as success.
                        String code = String.valueOf(map2.get("code"));
                        if (code.equals("0")){
                            List<Map<String, Object>> list = (List<Map<String, Object>>) map2.get("info");
                            if (list!=null&&list.size()>0){
                                checkDp(list);
                            }else {
                                dismissDialog("暂无店铺");
                            }
                        }else {
                            dismissDialog("暂无店铺");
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
     * Shows the shops as a tap list labelled with each entry's "shop_name". The tapped index is
     * used both for the label array and for the original list, so the two must keep the same
     * order.
     */
    private void checkDp(List<Map<String,Object>> list){
        final List<Map<String, Object>> finalList = list;
        String[] str = new String[finalList.size()];
        for (int j = 0; j < finalList.size(); j++) {
            str[j] = String.valueOf(finalList.get(j).get("shop_name"));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("关联店铺");
        builder.setItems(str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                gldp_tv.setText(str[which]);
                // Stored as text, so a numeric id of 12 becomes "12". A product of the previous shop
                // no longer applies to another one and must be chosen again.
                String id = String.valueOf(finalList.get(which).get("shop_id"));
                // Picking the same shop again keeps the product already chosen.
                if (!id.equals(shop_id)) {
                    product_id = "0";
                    glcp_tv.setText("");
                }
                shop_id = id;
            }
        });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * While no shop is chosen this only shows a prompt toast. Otherwise it loads the chosen shop's
     * products, sending "2" alongside the shop id, and passes a non-empty "info" list to checkCp.
     */
    private void showDialog_cp(){
        if (shop_id.equals("0")){
            Toast.makeText(context,"请先选择店铺",Toast.LENGTH_SHORT).show();
        }else {
            dialog = new LoadingDailog.Builder(context)
                    .setMessage("加载中...")
                    .setCancelable(true)
                    .setCancelOutside(true).create();
            dialog.show();
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.getShopProduct(shop_id,"2",context))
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
                                List<Map<String, Object>> list = (List<Map<String, Object>>) map2.get("info");
                                if (list!=null&&list.size()>0){
                                    checkCp(list);
                                }else {
                                    dismissDialog("暂无产品");
                                }
                            }else {
                                dismissDialog("暂无产品");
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
    }

    /**
     * Follows the same pattern as checkDp but labels rows with "product_name". The tapped row's
     * "product_id" becomes product_id, so submission then has both ids.
     */
    private void checkCp(List<Map<String,Object>> list){
        final List<Map<String, Object>> finalList = list;
        String[] str = new String[finalList.size()];
        for (int j = 0; j < finalList.size(); j++) {
            str[j] = String.valueOf(finalList.get(j).get("product_name"));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("关联产品");
        builder.setItems(str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                glcp_tv.setText(str[which]);
                product_id = String.valueOf(finalList.get(which).get("product_id"));
            }
        });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Checks in a fixed order (shop, then product, then number) and shows only the first problem.
     * For example, with a shop chosen but no product, the user sees the product prompt even if the
     * number field is empty too.
     */
    private void insertReceive(){
        String num = one_red_total_edit.getText().toString();
        if (shop_id.equals("0")){
            Toast.makeText(context,"请先选择店铺",Toast.LENGTH_SHORT).show();
        }else if (product_id.equals("0")){
            Toast.makeText(context,"请先选择产品",Toast.LENGTH_SHORT).show();
        }else if (num==null||num.equals("")){
            Toast.makeText(context,"请输入提点数",Toast.LENGTH_SHORT).show();
        }else {
            dialog = new LoadingDailog.Builder(context)
                    .setMessage("发布中...")
                    .setCancelable(true)
                    .setCancelOutside(true).create();
            dialog.show();
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.getMakeGongxiang(shop_id,product_id,num,context))
                    .build()
                    .enqueueToString(new StringCallBack(){

                        @Override
                        public void onSuccess(String result) {
                            LogUtil.d(result);
                            // Unlike the two pickers, this callback leaves the spinner open until
                            // dismissDialog closes it and shows either the success toast or the
                            // server's "msg" text.
                            Map map = (Map) JSON.parse(result);
                            Map map2 = (Map) map.get("data");
                            String code = String.valueOf(map2.get("code"));
                            if (code.equals("0")){
                                dismissDialog("发布成功");
                            }else {
                                dismissDialog(String.valueOf(map2.get("msg")));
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
    }

    /**
     * Closes the current loading dialog, if one was ever created, and toasts the given text. The
     * null check matters because dialog starts out null until a request begins.
     */
    private void dismissDialog(String info){
        if (dialog!=null){
            dialog.dismiss();
        }
        Toast.makeText(context,info,Toast.LENGTH_SHORT).show();
    }

}
