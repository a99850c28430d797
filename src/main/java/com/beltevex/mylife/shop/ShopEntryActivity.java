/*
 * Activity whose onCreate only calls the base implementation, so it sets no layout and shows
 * nothing.
 */
package com.beltevex.mylife.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/*
商家入驻
*/
public class ShopEntryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
