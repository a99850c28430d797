/*
 * Shows a pull-to-refresh list of Packet entries filled with placeholder data. Both pull gestures
 * go through getData. Pulling down calls it with 1, which builds a fresh adapter over nine new
 * Packets. Pulling up calls it with 2, which appends nine more to the existing adapter. No data
 * source is involved, so each pull closes its spinner after a fixed one-second delay.
 */
package com.beltevex.mylife.currency;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.PacketAdapter;
import com.beltevex.mylife.model.Packet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class PacketListActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshListView pl_hb;
    private PacketAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packet_list);
        pl_hb = (PullToRefreshListView) findViewById(R.id.pl_hb);
        pl_hb.setOnRefreshListener(this);
        pl_hb.setMode(PullToRefreshBase.Mode.BOTH);

        getData(1);
    }


    public void getData(int loadMode){
        ArrayList<Packet> packets = new ArrayList<>();
        for (int i = 0;i<9;i++){
            packets.add(new Packet());
        }
        // Any mode other than 1 appends only once an adapter exists; before that, or with mode 1,
        // the list is replaced. For example, two pull-ups after start show 27 rows, and a
        // pull-down brings it back to 9.
        if (adapter != null && loadMode != 1){
            for (int i = 0;i<packets.size();i++) {
                adapter.addItem(packets.get(i));
            }
            adapter.notifyDataSetChanged();
        }else {
            adapter = new PacketAdapter(this,packets);
            pl_hb.setAdapter(adapter);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_hb.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pl_hb.onRefreshComplete();
            }
        }, 1000);
    }
}
