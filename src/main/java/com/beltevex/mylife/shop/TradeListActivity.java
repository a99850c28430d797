/*
 * Shows a list of Trade items passed in by the launching activity as the serializable "child"
 * extra. Tapping a row opens TradeRequestActivity with that trade's id as the string extra "h_id".
 * The list is kept in datas so the click listener can look up the tapped item.
 */
package com.beltevex.mylife.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.Trade;
import com.beltevex.mylife.shop.adapter.TradeListAdapter;

import java.util.List;

public class TradeListActivity  extends AppCompatActivity {
    private List<Trade> datas;
    private ListView lv_trade;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_list);
        lv_trade = (ListView) findViewById(R.id.lv_trade);
        lv_trade.setOnItemClickListener(otl_trade);
        loadData();

    }


    private void loadData(){
        getIntent().getStringExtra("hy_id");
        // The extra is cast unchecked to List<Trade>; the click listener below indexes this same
        // list by row position, so the adapter must show it in the same order.
        datas = (List<Trade>) getIntent().getSerializableExtra("child");
        TradeListAdapter tradeListAdapter = new TradeListAdapter(this,datas);
        lv_trade.setAdapter(tradeListAdapter);
    }

    AdapterView.OnItemClickListener otl_trade  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Trade trade = datas.get(position);
            Intent intent = new Intent(TradeListActivity.this, TradeRequestActivity.class);
            Bundle bundle = new Bundle();
            // The id is converted to a String here, so the receiving screen must read "h_id" as a
            // string extra.
            bundle.putString("h_id", String.valueOf(trade.getId()));
            intent.putExtras(bundle);
            TradeListActivity.this.startActivity(intent);
        }
    };
}
