/*
 * Binds a list of string-keyed maps to rows with a picture, name, address and phone. Each value is
 * turned into text with String.valueOf, so the maps may hold values of any type. The list is held
 * by reference, and rows are reused through a ViewHolder kept in the row tag.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.utils.MyApplication;

import java.util.List;
import java.util.Map;

/**
 * Shop detail maps (Service_User_GetMyShopDetail info): picture, name, address and phone.
 */
public class MyShopAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> mData;
    private LayoutInflater inflater;

    public MyShopAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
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
            // Child views are looked up only when a row is first inflated; a recycled row reuses
            // the holder from its tag.
            convertView = inflater.inflate(R.layout.item_my_shop, parent, false);
            holder = new ViewHolder();
            holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.addr_tv = (TextView) convertView.findViewById(R.id.addr_tv);
            holder.tel_tv = (TextView) convertView.findViewById(R.id.tel_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mData.get(position);
        // String.valueOf on a missing key gives the text "null", so an absent shop_pic_small
        // passes the string "null" as the URL, and an absent shop_name shows the word null.
        MyApplication.getInstance().showImage(context, holder.icon_iv, String.valueOf(map.get("shop_pic_small")));
        holder.name_tv.setText(String.valueOf(map.get("shop_name")));
        // Address and phone get fixed labels in front; for example a shop_tel of 12345 shows as
        // 电话：12345.
        holder.addr_tv.setText("地址：" + String.valueOf(map.get("shop_address")));
        holder.tel_tv.setText("电话：" + String.valueOf(map.get("shop_tel")));
        return convertView;
    }

    public final class ViewHolder {
        public ImageView icon_iv;
        public TextView name_tv, addr_tv, tel_tv;
    }
}
