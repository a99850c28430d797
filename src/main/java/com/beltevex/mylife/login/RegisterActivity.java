/*
 * Registers an account from a user name and password and, when the server accepts it, returns to
 * the screen that opened it. Both fields must be filled before anything is sent.
 */
package com.beltevex.mylife.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.Map;

import org.xutils.common.util.LogUtil;

public class RegisterActivity extends AppCompatActivity {

    private Context context;
    private TextView m_title;
    private EditText user_edit,pwd_edit;
    private Button register_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }


    private void initView() {
        context=this;
        m_title=(TextView)findViewById(R.id.top_text);
        user_edit=(EditText)findViewById(R.id.reg_user);
        pwd_edit=(EditText)findViewById(R.id.reg_pwd);
        register_btn=(Button)findViewById(R.id.reg_btn);
        m_title.setText("注册");

        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    //注册
    private void register() {
        String user=user_edit.getText().toString();
        String pwd=pwd_edit.getText().toString();
        // An empty user name or password skips the request and only shows a toast.
        if (!user.equals("") && !pwd.equals("")){
            // The third argument to MD5.getRegister is a fixed string, the same for every
            // registration.
            OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getRegister(user,pwd,"一只佩奇")).build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.d(s);
                    Map<String,Object> sm= (Map<String, Object>) JSON.parse(s);
                    Map<String,Object> dm= (Map<String, Object>) sm.get("data");
                    // The cast expects the parsed "code" to be an integer, unlike LoginActivity,
                    // which compares it as text.
                    Integer code= (Integer) dm.get("code");
                    String msg=(String) dm.get("msg");
                    // Code 0 closes this screen; any other code shows the server's "msg" and keeps
                    // the form open.
                    if (code==0){
                        finish();
                    }else {
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    // Network failures are only logged, so the form gives no feedback in that
                    // case.
                    LogUtil.d("failed");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    LogUtil.d("error");
                }
            });
        }else {
            Toast.makeText(context,"用户名密码不可为空!",Toast.LENGTH_SHORT).show();
        }
    }
}
