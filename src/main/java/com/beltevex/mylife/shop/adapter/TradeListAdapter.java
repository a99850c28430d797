/*
 * Feeds a list of Trade records to a list view, one row per record showing its name. A row is
 * inflated only when no old row is offered for reuse, and its name text is rewritten every time.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.Trade;

import java.util.List;

/**
 * Sub-trade names of the chosen industry, one per row.
 */
public class TradeListAdapter extends BaseAdapter {
    private List<Trade> mData;
    private LayoutInflater inflater;

    public TradeListAdapter(Context context, List<Trade> data) {
        // The caller's list is kept by reference, so changes to it appear once the adapter is told
        // its data changed.
        this.mData = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trade_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(mData.get(position).getName());
        return convertView;
    }
}
