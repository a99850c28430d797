/*
 * Signs a user in through three chained posts to WebUtil.DefaultUrl: login() sends the
 * credentials, loadUser() fetches the profile for the returned user_id and open_id, and loadArea()
 * fetches the area list. Each step starts only from the previous step's success callback. The
 * profile is merged into the login info and saved as JSON, the area list is saved, and
 * MainActivity then replaces this screen. Each failed login or profile step and each network
 * failure ends at dismissDialog() with a toast, while an area failure still enters MainActivity
 * with an empty list. A separate control requests a captcha for the entered phone number.
 */
package com.beltevex.mylife.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.SharedUtils;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.ValidateCodeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class LoginActivity extends AppCompatActivity {

    /**
     * Created in login() and shared by the whole callback chain, which closes it through
     * dismissDialog(); it stays null until the first login attempt.
     */
    private LoadingDailog dialog;
    private Context context;
    private EditText user_edit,pwd_edit;
    private Button login_btn;
    private ValidateCodeView login_valid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Released before super, pairing with the login_valid.onCreate() call made in initView.
        login_valid.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        // Set first because every listener and network callback below uses it for toasts and
        // intents.
        context=this;
        user_edit=(EditText)findViewById(R.id.login_user);
        pwd_edit=(EditText)findViewById(R.id.login_password);
        login_valid=(ValidateCodeView)findViewById(R.id.login_valid);
        login_valid.onCreate();
        login_btn=(Button)findViewById(R.id.login_btn);
        //登录
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        //注册
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });

        //验证码
        login_valid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A captcha needs a phone number, so an empty field only shows a toast and sends
                // nothing.
                if (user_edit.getText().toString().equals("")){
                    Toast.makeText(context,"手机号不能为空!",Toast.LENGTH_SHORT).show();
                }else {
                    // The view is started before the request is sent, so it runs whatever the
                    // request's outcome.
                    login_valid.start();
                    sendCaptcha();
                }
            }
        });
    }

    private void login() {
        String user=user_edit.getText().toString();
        String pwd=pwd_edit.getText().toString();
        // Both fields are required; if either is empty, no dialog is shown and no request is made.
        if (user.equals("") || pwd.equals("")){
            Toast.makeText(context,"用户名密码不可为空!",Toast.LENGTH_SHORT).show();
        }else {
            // The dialog can be closed by the user, but that does not cancel the request, so its
            // callbacks still run afterwards.
            dialog = new LoadingDailog.Builder(context)
                    .setMessage("登陆中...")
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .create();
            dialog.show();
            //登陆
            OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.sendLogin(user,pwd)).build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.d(s);
                    Map<String,Object> sm= (Map<String, Object>) JSON.parse(s);
                    Map<String,Object> dm= (Map<String, Object>) sm.get("data");
                    // String.valueOf accepts a numeric or a string code: an Integer 0 becomes "0",
                    // and a missing code becomes "null", which falls to the last branch.
                    String result=String.valueOf(dm.get("code"));
                    if (result.equals("0")){
                        // Code "0" alone is not enough; without an info object the login is
                        // treated as failed.
                        if (dm.get("info")!=null){//登录成功
                            Map<String,Object> info= (Map<String, Object>) dm.get("info");
                            loadUser(info);
                        }else {
                            dismissDialog("登录失败");
                        }

                    }else if(result.equals("1")){
                        dismissDialog("用户不存在");
                    }else {
                        dismissDialog("验证码错误");
                    }
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    LogUtil.d("failed");
                    dismissDialog("网络错误");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    LogUtil.d("error");
                    dismissDialog("网络错误");
                }
            });
        }
    }

    //获取用户信息
    private void loadUser(final Map<String, Object> info) {
        // Guards direct calls; login() only calls this with a non-null map.
        if (info==null){
            dismissDialog("登录失败");
        }else {
            // The ids are read from the login info with String.valueOf, so a missing key is sent
            // as the text "null".
            OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getUserInfo(String.valueOf(info.get("user_id")),String.valueOf(info.get("open_id")), context)).build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.d(s);
                    Map<String,Object> sm= (Map<String, Object>) JSON.parse(s);
                    Map<String,Object> dm= (Map<String, Object>) sm.get("data");
                    String result=String.valueOf(dm.get("code"));
                    // Only code "0" continues. Other codes end the login with a message.
                    if (result.equals("0")){
                        List<Map<String,Object>> data= (List<Map<String, Object>>) dm.get("info");
                        // Only the first record of the returned list is used; a missing or empty
                        // list fails the login.
                        if (data!=null && data.size()>0){
                            //保存用户信息
                            info.put("avatar",data.get(0).get("avatar"));
                            info.put("nickname",data.get(0).get("nickname"));
                            info.put("name",data.get(0).get("name"));
                            info.put("tel",data.get(0).get("tel"));
                            info.put("sex",data.get(0).get("sex"));
                            info.put("birthday",data.get(0).get("birthday"));
                            String user_json=JSON.toJSONString(info);
                            // Saved before the area request, so the user record stays stored even
                            // if the area step then fails.
                            SharedUtils.saveData("dd_user","user_json",user_json,context);
                            //加载当前用户的区域
                            loadArea();
                        }else {
                            dismissDialog("登录失败");
                        }
                    }else {
                        dismissDialog("登录失败");
                    }
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    LogUtil.d("failed");
                    dismissDialog("网络错误");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    LogUtil.d("error");
                    dismissDialog("网络错误");
                }
            });
        }
    }

    //加载区域
    private void loadArea(){
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getArea(context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map<String,Object> sm= (Map<String, Object>) JSON.parse(s);
                Map<String,Object> dm= (Map<String, Object>) sm.get("data");
                String result=String.valueOf(dm.get("code"));
                // A missing or empty list and a non-zero code both lead to emptyArea(), so the
                // user still reaches MainActivity.
                if (result.equals("0")){
                    List<Map<String,Object>> area= (List<Map<String, Object>>) dm.get("info");
                    if (area!=null && area.size()>0){
                       enterMainActivity(area);
                    }else {
                        emptyArea();
                    }
                }else {
                    //当前用户区域为空
                    emptyArea();
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                // A network failure here stops on this screen, although the user JSON was already
                // saved by loadUser().
                LogUtil.d("failed");
                dismissDialog("网络错误");
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                dismissDialog("网络错误");
            }
        });
    }

    //发送验证码
    private void sendCaptcha() {
        // The phone number is read when the click happens; it was already checked as non-empty by
        // the click handler.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.sendCaptcha(user_edit.getText().toString())).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map<String,Object> sm= (Map<String, Object>) JSON.parse(s);
                Map<String,Object> dm= (Map<String, Object>) sm.get("data");
                // Shows the server's "msg" text. The failure callbacks below only log, so the user
                // sees nothing when the request fails.
                Toast.makeText(context,(String)dm.get("msg"),Toast.LENGTH_SHORT).show();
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


    private void emptyArea(){
        // Saving an empty list rather than skipping the save means that no earlier area list stays
        // stored.
        enterMainActivity(new ArrayList<Map<String, Object>>());
    }

    private void enterMainActivity(final List<Map<String,Object>> area){
        // Closes the dialog and shows the success toast, stores the areas, then opens
        // MainActivity; finish() takes this screen off the back stack.
        dismissDialog("登录成功");
        SharedUtils.saveList("dd_home", "area", area,context);
        Intent intent=new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }


    private void dismissDialog(String msg) {
        // The dialog may not exist yet, but the toast is always shown.
        if (dialog!=null){
            dialog.dismiss();
        }
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

}
