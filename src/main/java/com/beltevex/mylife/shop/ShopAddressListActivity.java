/*
 * Shows the signed-in user's consignee addresses and lets the user add, edit, delete or set a
 * default one, sending each change to the server as a POST to WebUtil.DefaultUrl. loadData fetches
 * the list, checkAddress rebuilds the shared consignees list and hands it to SPAddressListAdapter,
 * and the adapter calls back into the AddressListListener methods for row actions. Deletes and
 * default changes reload the list on success. Adding or editing opens ShopAddressEditActivity with
 * request code 101, and any result for that code triggers a reload. When started with a
 * "getAddress" extra, tapping a row returns that address to the caller instead.
 */
package com.beltevex.mylife.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.SPConsigneeAddress;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.SPAddressListAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class ShopAddressListActivity extends AppCompatActivity implements SPAddressListAdapter.AddressListListener {
    /**
     * Set to the address last offered for deletion in onItemDelete.
     */
    SPConsigneeAddress selectConsignee;
    /**
     * Backing list for the rows; checkAddress clears and refills this same instance, so ListView
     * positions index it directly.
     */
    List<SPConsigneeAddress> consignees = new ArrayList<>();
    /**
     * Holds this activity; set in initUI, which must run before any dialog, toast or request that
     * reads it.
     */
    private Context context;
    private TextView m_title;
    private ListView addressLstv;
    private Button add_address_btn;
    SPAddressListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_address_list);
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads each time the screen becomes visible, including on return from the edit screen,
        // so the rows follow server-side changes.
        loadData();
    }

    public void initUI() {
        // context must be set first because the click handlers and loadData's request parameters
        // read it.
        context = this;
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("管理地址");
        addressLstv = (ListView) findViewById(R.id.address_listv);
        add_address_btn = (Button) findViewById(R.id.add_address_btn);
        // This activity is passed twice, as it is both a Context and the AddressListListener the
        // adapter reports row actions to.
        mAdapter = new SPAddressListAdapter(this, this);
        addressLstv.setAdapter(mAdapter);
        addressLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap does something only in picking mode, when the caller put a "getAddress"
                // extra; otherwise row taps are ignored.
                if (getIntent() != null && getIntent().hasExtra("getAddress")) {
                    // position indexes consignees, which is the same list, in the same order, that
                    // checkAddress hands to the adapter.
                    SPConsigneeAddress consigneeAddress = consignees.get(position);
                    Intent intent = new Intent(context, BuyManyActivity.class);
                    intent.putExtra("consignee", consigneeAddress);
                    // The caller gets result code 102 and reads the chosen address from the
                    // "consignee" extra.
                    setResult(102, intent);
                    finish();
                }
            }
        });
        add_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopAddressEditActivity.class);
                // Request code 101 is what onActivityResult checks to reload the list.
                startActivityForResult(intent, 101);
            }
        });
    }

    public void loadData() {
        // The request is asynchronous and the rows are replaced only in onSuccess; a failed or
        // errored request only logs, leaving the current rows as they are.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getAddress(context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Map info = (Map) JSON.parse(result);
                info = (Map) info.get("data");
                // String.valueOf makes the check work whether the server sends code as the number
                // 0 or the string "0"; e.g. {"data":{"code":0,"info":[...]}} gives "0" and takes
                // the list branch.
                String code = String.valueOf(info.get("code"));
                if (code.equals("0")) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) info.get("info");
                    checkAddress(list);
                } else {
                    // Any non-zero code is treated as no addresses, so the list is emptied rather
                    // than left showing old rows.
                    checkAddress(new ArrayList<Map<String, Object>>());
                }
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

    private void checkAddress(List<Map<String, Object>> list) {
        // Clearing before refilling keeps consignees in step with the adapter, which is then given
        // this same list object through setData.
        consignees.clear();
        for (int i = 0; i < list.size(); i++) {
            SPConsigneeAddress consigneeAddress = new SPConsigneeAddress();
            // Each field goes through String.valueOf, so a key missing from the row becomes the
            // text "null" rather than a null reference; e.g. a row without "contact_sex" yields
            // sex "null".
            consigneeAddress.setAddressID(String.valueOf(list.get(i).get("address_id")));
            consigneeAddress.setConsignee(String.valueOf(list.get(i).get("contact_name")));
            consigneeAddress.setAddress(String.valueOf(list.get(i).get("contact_address")));
            consigneeAddress.setMobile(String.valueOf(list.get(i).get("contact_tel")));
            consigneeAddress.setSex(String.valueOf(list.get(i).get("contact_sex")));
            consigneeAddress.setMenpai(String.valueOf(list.get(i).get("contact_menpai")));
            consigneeAddress.setJingwei(String.valueOf(list.get(i).get("contact_address_jingwei")));
            // is_moren carries the default flag, stored as text like the other fields.
            consigneeAddress.setIsDefault(String.valueOf(list.get(i).get("is_moren")));
            consignees.add(consigneeAddress);
        }
        mAdapter.setData(consignees);
    }

    /**
     * 删除地址
     *
     * @param consignee
     */
    @Override
    public void onItemDelete(final SPConsigneeAddress consignee) {
        selectConsignee = consignee;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示").setMessage("确认删除地址?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The captured consignee's id is sent only after the user confirms; the
                        // cancel button makes no request.
                        delAddress(consignee.getAddressID());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * 修改地址
     *
     * @param consignee
     */
    @Override
    public void onItemEdit(SPConsigneeAddress consignee) {
        Intent intent = new Intent(this, ShopAddressEditActivity.class);
        intent.putExtra("consignee", consignee);
        // "isEdit" is the string "1", not a boolean, sent with the address to prefill; the add
        // button sends neither extra.
        intent.putExtra("isEdit", "1");
        startActivityForResult(intent, 101);
    }

    /**
     * 设为默认地址
     */
    @Override
    public void onItemSetDefault(final SPConsigneeAddress consignee) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示").setMessage("是否设为默认地址?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the id only on confirm; on success defaultAddress reloads so the
                        // list shows the new default.
                        defaultAddress(consignee.getAddressID());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adding and editing both use 101, and the reload ignores resultCode, so even a cancelled
        // edit refetches.
        if (requestCode == 101) {
            loadData();
        }
    }

    /**
     * 设置默认地址
     *
     * @param addressId
     */
    private void defaultAddress(String addressId) {
        // Same reply shape as loadData: data.code "0" means success and reloads; any other code, a
        // failed request or an error shows the failure toast and keeps the list.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.defaultAddress(addressId, context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Map info = (Map) JSON.parse(result);
                info = (Map) info.get("data");
                String code = String.valueOf(info.get("code"));
                if (code.equals("0")) {
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    loadData();
                } else {
                    Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(ErrorInfo info) {
                LogUtil.d("failed");
                Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorInfo info) {
                LogUtil.d("error");
                Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除地址
     *
     * @param addressId
     */
    private void delAddress(String addressId) {
        // Follows the same pattern as defaultAddress but with the delete parameters; only a "0"
        // code reloads, so a deleted row stays visible until the server confirms.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.delAddress(addressId, context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Map info = (Map) JSON.parse(result);
                info = (Map) info.get("data");
                String code = String.valueOf(info.get("code"));
                if (code.equals("0")) {
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    loadData();
                } else {
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(ErrorInfo info) {
                LogUtil.d("failed");
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorInfo info) {
                LogUtil.d("error");
                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
