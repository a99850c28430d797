/*
 * Binds icon entries to grid cells, reusing recycled cells through a ViewHolder kept in each
 * cell's tag. Each bind sets the label and picks one of two image sources, a remote image loaded
 * through Picasso or a drawable resource id. The list is held by reference and row ids are
 * positions.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.TradingIcon;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Icon grid: each cell shows appName under its icon, loaded from iconUrl when one is given,
 * otherwise from the iconRes resource (0 shows none).
 */
public class TradeGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<TradingIcon> mDatas;
    private LayoutInflater inflater;

    public TradeGridViewAdapter(Context context, List<TradingIcon> datas) {
        this.mContext = context;
        this.mDatas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trade_grid, parent, false);
            holder = new ViewHolder();
            holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TradingIcon icon = mDatas.get(position);
        holder.name_tv.setText(icon.appName);
        // An empty string is treated like null and falls back to the resource.
        if (icon.iconUrl != null && !icon.iconUrl.equals("")) {
            // Picasso loads asynchronously into the view, so the image appears once the download
            // completes rather than during this call.
            Picasso.with(mContext).load(Uri.parse(icon.iconUrl)).into(holder.icon_iv);
        } else {
            // The image is set at once from the resource id, without a network load.
            holder.icon_iv.setImageResource(icon.iconRes);
        }
        return convertView;
    }

    public final class ViewHolder {
        public ImageView icon_iv;
        public TextView name_tv;
    }
}
