/*
 * Lists products from a list of string-keyed maps, one row per map, each showing a picture, a
 * name, a price and a quantity. getView inflates a row and caches its views in a ViewHolder on
 * first use, and reuses them through the row tag afterwards. It then reads the product_picture,
 * product_name, product_money and product_num entries of the map at that position.
 */
package com.beltevex.mylife.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ManyListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> mData;
    private Context context;

    public ManyListAdapter(Context context, List<Map<String, Object>> mData) {
        this.mData = mData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }

    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_many,parent,false);

            holder.icon_iv = convertView.findViewById(R.id.icon_iv);
            holder.name_tv = convertView.findViewById(R.id.name_tv);
            holder.dp_tv = convertView.findViewById(R.id.dp_tv);
            holder.price_tv = convertView.findViewById(R.id.price_tv);
            holder.num_tv = convertView.findViewById(R.id.num_tv);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The picture value may be any object; it is turned into text with String.valueOf and
        // parsed as a URI for Picasso.
        Picasso.with(context).load(Uri.parse(String.valueOf(mData.get(position).get("product_picture")))).into(holder.icon_iv);

        holder.name_tv.setText(String.valueOf(mData.get(position).get("product_name")));
        // The money value is turned into text, parsed as a double and rounded to two decimals, so
        // 12.5 and "12.5" both show as ￥12.50. Text that is not a number throws
        // NumberFormatException.
        holder.price_tv.setText("￥"+String.format("%.2f", Double.parseDouble(String.valueOf(mData.get(position).get("product_money")))));
        // The quantity object is appended as-is by string concatenation, so an Integer 3 shows as
        // 数量:3.
        holder.num_tv.setText("数量:"+mData.get(position).get("product_num"));

        return convertView;
    }

    public final class ViewHolder {
        public ImageView icon_iv;
        public TextView name_tv;
        public TextView dp_tv;
        public TextView price_tv;
        public TextView num_tv;

    }
}
