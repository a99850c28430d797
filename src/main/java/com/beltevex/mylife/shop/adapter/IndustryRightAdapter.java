/*
 * Adapts a list of entries to single-line rows showing each entry's name; row ids are positions
 * and the list is read live, so refilling it in place and notifying the adapter changes what is
 * shown.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.IndustRight;

import java.util.List;

/**
 * Sub-industries of the selected category, one name per row.
 */
public class IndustryRightAdapter extends BaseAdapter {
    private List<IndustRight> mData;
    private LayoutInflater inflater;

    public IndustryRightAdapter(Context context, List<IndustRight> data) {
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
        // A recycled row is reused as it is; only its text is replaced, and the text view is found
        // again by id on each bind since no holder is cached.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_industry_right, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(mData.get(position).getName());
        return convertView;
    }
}
