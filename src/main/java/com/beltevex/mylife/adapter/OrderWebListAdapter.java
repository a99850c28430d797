/*
 * Lists orders from string-keyed maps, each row showing a shop picture, a nickname, a total price
 * and an order time. getView builds or reuses a row through a ViewHolder tag and passes the
 * shop_pic value to the application singleton's showImage. It formats order_time with the static
 * getDateToString helper.
 */
package com.beltevex.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.utils.MyApplication;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class OrderWebListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> mData;
    private Context context;

    public OrderWebListAdapter(Context context, List<Map<String, Object>> mData) {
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
            convertView = inflater.inflate(R.layout.item_orderweb,parent,false);

            holder.item_imgae = convertView.findViewById(R.id.item_image);
            holder.item_price = convertView.findViewById(R.id.item_price);
            holder.item_time = convertView.findViewById(R.id.item_time);
            holder.item_name = convertView.findViewById(R.id.item_name);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        MyApplication.getInstance().showImage(context,holder.item_imgae,String.valueOf(mData.get(position).get("shop_pic")));

        holder.item_name.setText(String.valueOf(mData.get(position).get("nickname")));
        // order_price is appended without formatting, so a Double 25.0 shows as 25.0 and not with
        // two decimals.
        holder.item_price.setText("总价："+ mData.get(position).get("order_price"));
        // order_time must turn into a plain integer count of milliseconds for Long.parseLong; any
        // other text throws NumberFormatException before the row is returned.
        holder.item_time.setText("下单时间："+getDateToString(Long.parseLong(String.valueOf(mData.get(position).get("order_time"))),"yyyy-MM-dd HH:mm"));






        return convertView;
    }

    /**
     * Holds the four row views, which are found once per inflated row.
     */
    public final class ViewHolder {
        public ImageView item_imgae;
        public TextView item_time;
        public TextView item_price;
        public TextView item_name;

    }

    /**
     * 根据指定格式将long型毫秒时间转为字符串
     */
    public static String getDateToString(long millis, String dateFormat) {
        // java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it. A new formatter is
        // built on each call and uses the device's default time zone and locale.
        Date date = new Date(millis);
        return new SimpleDateFormat(dateFormat).format(date);
    }
}
