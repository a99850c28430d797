/*
 * Binds Baidu map search results to rows showing each place's name and address, reusing rows
 * through a ViewHolder kept in the row tag. Because the list is kept by reference, an in-place
 * refill appears once the adapter is notified; giving the caller's field a new list object instead
 * would leave this adapter showing the old one.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.beltevex.mylife.R;

import java.util.List;

/**
 * Places near the map centre: name and address. The caller refills the same list in place.
 */
public class PoiAdapter extends BaseAdapter {
    private List<PoiInfo> mData;
    private LayoutInflater inflater;

    public PoiAdapter(Context context, List<PoiInfo> data) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_poi, parent, false);
            holder = new ViewHolder();
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.addr_tv = (TextView) convertView.findViewById(R.id.addr_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // PoiInfo exposes name and address as public fields, and they are read directly.
        PoiInfo poi = mData.get(position);
        holder.name_tv.setText(poi.name);
        holder.addr_tv.setText(poi.address);
        return convertView;
    }

    public final class ViewHolder {
        public TextView name_tv, addr_tv;
    }
}
