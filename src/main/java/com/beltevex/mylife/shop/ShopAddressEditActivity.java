/*
 * Form for adding or editing a consignee address. It fills its views from an SPConsigneeAddress
 * passed in the intent, or starts a new one, and keeps that object in step with the default
 * switch, the sex buttons and the map picker. Submitting runs checkData, which copies name, mobile
 * and address into consignee, then builds parameters with MD5.addAddress or MD5.editAddress
 * depending on isEdit and posts them to WebUtil.DefaultUrl behind a loading dialog. The region
 * field opens SelectAddressByMapActivity, whose result supplies the address text and the
 * comma-joined coordinates kept as jingwei. A reply whose data.code is "0" closes the screen;
 * other replies and failures only show a toast.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.mapapi.SDKInitializer;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.SPConsigneeAddress;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.github.angads25.toggle.LabeledSwitch;
import com.github.angads25.toggle.interfaces.OnToggledListener;

import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 地址添加，修改
 */
public class ShopAddressEditActivity extends AppCompatActivity{

    private TextView m_title;
    private EditText consignee_name_edtv,consignee_mobile_edtv,consignee_menpai_edtv;
    private TextView consignee_region_txtv;
    private RadioGroup consignee_sex_rg;
    private LabeledSwitch consignee_setdefault_sth;
    private RadioButton one_sex_rb1,one_sex_rb2;
    private Button submit_btn;

    private Context context;
    private SPConsigneeAddress consignee; // 收货人信息
    /**
     * "0" selects the add request; any other value passed as the isEdit extra selects the edit
     * request, which also sends the address ID.
     */
    private String isEdit = "0"; // 是否编辑收货人信息

    private LoadingDailog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised here too, although this screen shows no map itself.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.consignee_address_edit);
        initUI();
        // initUI runs first so that initData can fill the views; the listeners it registers use
        // consignee, which initData sets before any user input can reach them.
        initData();
    }

    private void initUI(){
        context = this;
        m_title = findViewById(R.id.top_text);
        m_title.setText("添加地址");
        //获取编辑框
        consignee_name_edtv = findViewById(R.id.consignee_name_edtv);
        consignee_mobile_edtv = findViewById(R.id.consignee_mobile_edtv);
        consignee_region_txtv = findViewById(R.id.consignee_region_txtv);
        consignee_menpai_edtv = findViewById(R.id.consignee_menpai_edtv);
        consignee_name_edtv = findViewById(R.id.consignee_name_edtv);
        consignee_sex_rg = findViewById(R.id.consignee_sex_rg);
        consignee_setdefault_sth = findViewById(R.id.consignee_setdefault_sth);
        one_sex_rb1 = findViewById(R.id.one_sex_rb1);
        one_sex_rb2 = findViewById(R.id.one_sex_rb2);
        submit_btn = findViewById(R.id.submit_btn);

        consignee_setdefault_sth.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                // The switch state is stored on consignee as the string "1" or "0", the same form
                // initData reads back.
                if(isOn){
                    consignee.setIsDefault("1");
                }else{
                    consignee.setIsDefault("0");
                }
            }
        });

        one_sex_rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consignee.setSex("男");
            }
        });

        one_sex_rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consignee.setSex("女");
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkData()){
                    return;
                }else{
                    // Name and mobile are read from the fields again. The door number is taken
                    // straight from its field and is not stored on consignee.
                    Map<String, String> info = isEdit.equals("0")?
                            MD5.addAddress(//添加
                            consignee_name_edtv.getText().toString(),//姓名
                            consignee.getSex(),//性别
                            consignee_mobile_edtv.getText().toString(),//电话
                            consignee.getAddress(),//地址
                            consignee.getJingwei(),//定位
                            consignee_menpai_edtv.getText().toString(),//门牌号
                            consignee.getIsDefault(),//设为默认地址
                            context)
                        :
                            MD5.editAddress(//编辑
                                    consignee.getAddressID(),//ID
                                    consignee_name_edtv.getText().toString(),//姓名
                                    consignee.getSex(),//性别
                                    consignee_mobile_edtv.getText().toString(),//电话
                                    consignee.getAddress(),//地址
                                    consignee.getJingwei(),//定位
                                    consignee_menpai_edtv.getText().toString(),//门牌号
                                    consignee.getIsDefault(),//设为默认地址
                                    context
                            );



                    // The dialog can be cancelled by back or by an outside tap; nothing here links
                    // that to the request, which keeps running.
                    LoadingDailog.Builder loadBuilder=new LoadingDailog.Builder(context)
                            .setMessage("正在保存...")
                            .setCancelable(true)
                            .setCancelOutside(true);
                    dialog = loadBuilder.create();
                    dialog.show();

                    OkHttpRequest.post(WebUtil.DefaultUrl)
                            .params(info)
                            .build()
                            .enqueueToString(new StringCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    LogUtil.d(result);
                                    // The reply is parsed as a JSON object whose "data" object
                                    // carries "code". String.valueOf turns a numeric 0 and a
                                    // string "0" alike into "0".
                                    Map<String, Object> result_map = (Map<String, Object>) JSON.parse(result);
                                    Map<String, Object> data_map = (Map<String, Object>) result_map.get("data");
                                    String code = String.valueOf(data_map.get("code"));
                                    if(code.equals("0")){
                                        // The toast is shown before finish(), so it stays visible
                                        // after the screen closes.
                                        dismissDialog("保存成功");
                                        finish();
                                    }else{
                                        dismissDialog("保存失败");
                                    }
                                }

                                @Override
                                public void onFailed(ErrorInfo error) {
                                    LogUtil.d("failed");
                                    dismissDialog("保存失败");
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    LogUtil.d("error");
                                    dismissDialog("保存失败");
                                }
                            });
                }
            }
        });

        consignee_region_txtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectAddressByMapActivity.class);
                // Request code 100 is the one onActivityResult checks for.
                startActivityForResult(intent,100);
            }
        });
    }

    private void initData(){

        // Both extras are read with getSerializableExtra; a String isEdit value works because
        // String is Serializable.
        if(getIntent()!= null && getIntent().getSerializableExtra("consignee")!=null){
            consignee = (SPConsigneeAddress) getIntent().getSerializableExtra("consignee");
        }
        if(getIntent()!= null && getIntent().getSerializableExtra("isEdit")!=null){
            isEdit =(String) getIntent().getSerializableExtra("isEdit");
        }
        if(consignee == null){
            // A new address starts as 男 and not default, so these values are sent even if the user
            // never touches the buttons or the switch.
            consignee = new SPConsigneeAddress();
            consignee.setSex("男");
            consignee.setIsDefault("0");
        }else{
            //fill infos
            consignee_name_edtv.setText(consignee.getConsignee());
            consignee_mobile_edtv.setText(consignee.getMobile());
            consignee_region_txtv.setText(consignee.getAddress());
            consignee_menpai_edtv.setText(consignee.getMenpai());

            // Any sex other than 女, null included, checks the first button.
            if("女".equals(consignee.getSex())){
                one_sex_rb2.setChecked(true);
            }else{
                one_sex_rb1.setChecked(true);
            }


            // Only "1" turns the switch on; null or any other value leaves it off.
            if("1".equals(consignee.getIsDefault()) ){
                consignee_setdefault_sth.setOn(true);
            }else{
                consignee_setdefault_sth.setOn(false);
            }
        }

    }


    /**
     * Checks name, then mobile, then address. The first empty field shows a toast and ends the
     * check. Each field that passes is written into consignee on the way, so a failed check can
     * leave earlier fields updated. Text made only of spaces counts as filled.
     */
    private boolean checkData(){
        if(consignee_name_edtv.getText().toString().equals("")){
            Toast.makeText(context, "请输入收货人", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            consignee.setConsignee(consignee_name_edtv.getText().toString());
        }
        if(consignee_mobile_edtv.getText().toString().equals("")){
            Toast.makeText(context, "请输入联系方式", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            consignee.setMobile(consignee_mobile_edtv.getText().toString());
        }
        if(consignee_region_txtv.getText().toString().equals("")){
            Toast.makeText(context, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            consignee.setAddress(consignee_region_txtv.getText().toString());
        }

        return  true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the map screen returns no intent when left with back
        if (requestCode == 100 && data != null) {
            String address = data.getStringExtra("address");
            // Missing extras default to 0, and a coordinate of exactly 0 on either axis is treated
            // as missing, so such a result is ignored.
            Double lat = data.getDoubleExtra("lat", 0);
            Double lng = data.getDoubleExtra("lng", 0);
            if(lat != 0 && lng != 0 && address != null && !address.equals("")) {
                consignee_region_txtv.setText(address);
                consignee.setAddress(address);
                // Stored as "lat,lng": lat 31.2 and lng 121.5 give "31.2,121.5".
                consignee.setJingwei(lat+","+lng);
            }
        }
    }

    private void dismissDialog(String message)
    {
        // dialog stays null until the first submit, and the toast is shown only when there is a
        // dialog to close.
        if (dialog != null )
        {
            dialog.dismiss();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
