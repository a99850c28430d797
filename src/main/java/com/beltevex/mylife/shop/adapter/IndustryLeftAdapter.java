/*
 * Adapts a list of categories to list rows showing each name, with colours marking every entry
 * whose show flag is set. The list is held by reference, so changing an item's show flag takes
 * effect at the next bind after the adapter is notified.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.IndustLeft;

import java.util.List;

/**
 * Industry categories; the one marked show is highlighted.
 */
public class IndustryLeftAdapter extends BaseAdapter {
    private List<IndustLeft> mData;
    private LayoutInflater inflater;

    public IndustryLeftAdapter(Context context, List<IndustLeft> data) {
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
            convertView = inflater.inflate(R.layout.item_industry_left, parent, false);
        }
        // No holder is cached, so the text view is looked up again on every bind.
        TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
        IndustLeft left = mData.get(position);
        name_tv.setText(left.getName());
        // Both colours are set in each branch, so a recycled row never keeps the highlight of the
        // item it showed before: marked rows get orange text (#ec6200) on white, the others black
        // text on light grey.
        name_tv.setTextColor(left.isShow() ? Color.parseColor("#ec6200") : Color.BLACK);
        name_tv.setBackgroundColor(left.isShow() ? Color.WHITE : Color.parseColor("#e0e0e0"));
        return convertView;
    }
}
