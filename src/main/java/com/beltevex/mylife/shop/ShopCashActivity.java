/*
 * Shows the shop_cash layout and reads the "shop_id" int extra into shop_id, which is 0 when the
 * extra is absent.
 */
package com.beltevex.mylife.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.beltevex.mylife.R;

public class ShopCashActivity extends AppCompatActivity {
    private Integer shop_id;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_cash);
        shop_id=getIntent().getIntExtra("shop_id",0);
    }
}
