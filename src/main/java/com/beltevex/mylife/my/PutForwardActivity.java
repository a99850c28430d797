/*
 * Runs the withdrawal form: it fetches the withdrawable amount, prefills the user's details, then
 * checks and submits a request. loadData posts the money info request and, on a code of "0" with
 * an info map, calls refreshUI, which sets the amount hint from moen_system and fills phone, name
 * and sex from the user returned by MD5.getUser. getMoney runs on the button: it reads the fields,
 * checks them in order, stops with a toast at the first that fails, and posts the form through
 * MD5.getMoney. sexx is shared by both, holding the prefilled sex until a checked radio button
 * overrides it.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

/**提现
 *
 */
public class PutForwardActivity extends AppCompatActivity {
    private Context context;
    private Button ll_btn;
    private TextView m_title;
    private EditText money_edit,real_edit,phone_edit,age_edit;
    private RadioButton sex_rb1,sex_rb2;

    private LoadingDailog dialog;

    /**
     * Set by refreshUI from the server; in this class it feeds only the hint text, and getMoney's
     * range check does not compare against it.
     */
    private double moen_system = 0.0;
    /**
     * Defaults to "男". refreshUI sets it from the stored user's sex, and getMoney from the radio
     * button the user checked.
     */
    private String sexx = "男";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_putforward);

        initUI();
        loadData();
    }

    private void initUI(){
        context = this;

        m_title = findViewById(R.id.top_text);
        m_title.setText("余额提现");

        money_edit = findViewById(R.id.money_edit);
        real_edit = findViewById(R.id.real_edit);
        phone_edit = findViewById(R.id.phone_edit);
        sex_rb1 = findViewById(R.id.sex_rb1);
        sex_rb2 = findViewById(R.id.sex_rb2);
        age_edit = findViewById(R.id.age_edit);
        ll_btn = findViewById(R.id.ll_btn);
        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getMoney();
            }
        });

    }

    /**
     * The prefill depends on this request: refreshUI runs only on code "0" with an info map, so a
     * failed request leaves name, phone and sex unfilled as well as the hint.
     */
    private void loadData(){
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getMoneyInfo(context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                Map map = (Map)JSON.parse(response);
                Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
                String code = String.valueOf(dataMap.get("code"));
                if(code.equals("0")){
                    Map<String,Object>  userMap = (Map<String,Object>) dataMap.get("info");
                    LogUtil.d(String.valueOf(userMap));
                    if(userMap != null){
                        refreshUI(userMap);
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

    private void refreshUI(Map<String,Object> map){
        // Only the hint depends on map; the user prefill below runs in either case.
        if(map != null){
            moen_system =  Double.parseDouble(String.valueOf(map.get("moen_system")));
            // For example, a moen_system of 35.5 gives the hint "可提现35.50元".
            money_edit.setHint("可提现"+String.format("%.2f",moen_system)+"元");
        }

        Map<String, Object> userMap = MD5.getUser(context);

        phone_edit.setText(String.valueOf(userMap.get("tel")));
        real_edit.setText(String.valueOf(userMap.get("name")));


        String sex = String.valueOf(userMap.get("sex"));
        // Empty or "null" text leaves sexx and the radio buttons unchanged, and any value other
        // than 男 or 女 falls through all branches the same way.
        if(sex.equals("null") || sex.equals("")){

        }else if(sex.equals("男")){
            // The field and the buttons are set together so getMoney sees the same choice if the
            // user touches neither button.
            sexx = "男";
            sex_rb1.setChecked(true);
            sex_rb2.setChecked(false);
        }else if(sex.equals("女")){
            sexx = "女";
            sex_rb2.setChecked(true);
            sex_rb1.setChecked(false);
        }
    }

    private void getMoney(){
        // Each field is read once; the checks then run in the order amount, range, name, phone,
        // age, sex.
        String money = money_edit.getText().toString();
        String real = real_edit.getText().toString();
        String phone = phone_edit.getText().toString();
        String age = age_edit.getText().toString();
        if(money.equals("")){
            Toast.makeText(context,"请输入提现金额",Toast.LENGTH_SHORT).show();
            return;
        }

        // Amounts from 1 to 200 inclusive pass: 200 and 1 pass, while 200.01 and 0.5 are rejected.
        // Text that is not a number, such as a lone ".", is rejected the same way.
        double amount;
        try {
            amount = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if(amount > 200 || amount < 1){
            Toast.makeText(context,"提现金额不得超过200元且不可低于1元",Toast.LENGTH_SHORT).show();
            return;
        }

        if(real.equals("")){
            Toast.makeText(context,"请输入姓名",Toast.LENGTH_SHORT).show();
            return;
        }

        if(phone.equals("")){
            Toast.makeText(context,"请输入手机号",Toast.LENGTH_SHORT).show();
            return;
        }

        if(age.equals("")){
            Toast.makeText(context,"请输入年龄",Toast.LENGTH_SHORT).show();
            return;
        }

        // A checked radio button wins over the prefilled value; with neither checked, sexx keeps
        // its default or the value refreshUI gave it.
        if(sex_rb2.isChecked()){
            sexx = "女";
        }else if(sex_rb1.isChecked()){
            sexx = "男";
        }
        if(sexx.equals("")){
            Toast.makeText(context,"请选择性别",Toast.LENGTH_SHORT).show();
            return;
        }

        // Sends the amount text as typed, not the parsed number: "050" passes the range check as
        // 50 but goes to the server as "050". Each tap that passes the checks sends its own
        // request.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getMoney(money,real,phone,sexx,age,context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.d(response);
                Map map = (Map)JSON.parse(response);
                Map<String, Object> dataMap = (Map<String, Object>)map.get("data");
                // Shows the server's info text whatever code the answer carries, so that message
                // alone tells the user the outcome.
                Toast.makeText(context,String.valueOf(dataMap.get("info")),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                // Both failure paths show the same network error toast and leave the form as it
                // was filled.
                Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

}
