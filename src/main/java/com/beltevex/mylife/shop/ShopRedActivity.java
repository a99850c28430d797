/*
 * Shows the shop red packet screen from activity_shopred and only sets its header text; it loads
 * no data.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beltevex.mylife.R;

public class ShopRedActivity extends AppCompatActivity {
    private TextView m_title;
    private Context context;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopred);
        initUI();
    }

    private void initUI() {
        context = ShopRedActivity.this;
        // The header text view here has the id top_text, unlike the m_title id used by other
        // screens.
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("店铺红包");
    }
}
