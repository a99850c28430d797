/*
 * Shows a fixed payment confirmation: it reuses the applay_success layout, puts payment wording in
 * its title and two status lines, and hides txt_miao; it reads no Intent extras and has no
 * buttons.
 */
package com.beltevex.mylife.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.beltevex.mylife.R;

public class PaymentSuccessActivity extends AppCompatActivity{
    private TextView top_text,txt_succes,txt_sh,txt_miao;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applay_success);
        top_text = (TextView) findViewById(R.id.top_text);
        txt_succes = (TextView) findViewById(R.id.txt_succes);
        txt_sh = (TextView) findViewById(R.id.txt_sh);
        txt_miao = (TextView) findViewById(R.id.txt_miao);
        top_text.setText("支付");
        txt_succes.setText("订单已提交");
        txt_sh.setText("支付成功");
        // Hidden, so only the title and the two status lines are shown.
        txt_miao.setVisibility(View.GONE);
    }

}
