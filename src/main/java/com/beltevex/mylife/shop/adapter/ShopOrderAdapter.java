/*
 * Binds a list of orders to rows, one per order, reusing recycled rows through a ViewHolder kept
 * in each row's tag. Each bind loads the buyer picture through the application's showImage helper
 * and writes the order fields as labelled text. The list is held by reference, so changes made to
 * it show once the adapter is notified.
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
import com.beltevex.mylife.model.ShopOrder;
import com.beltevex.mylife.utils.MyApplication;

import java.util.ArrayList;

/**
 * A shop's orders: buyer avatar, product, order number, quantity, day, time and price.
 */
public class ShopOrderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShopOrder> mData;
    private LayoutInflater inflater;

    public ShopOrderAdapter(Context context, ArrayList<ShopOrder> data) {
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
        // Child views are found only when a row is first inflated; all seven fields are then set
        // on every bind, so a recycled row keeps none of an earlier order's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shop_order, parent, false);
            holder = new ViewHolder();
            holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.order_tv = (TextView) convertView.findViewById(R.id.order_tv);
            holder.num_tv = (TextView) convertView.findViewById(R.id.num_tv);
            holder.day_tv = (TextView) convertView.findViewById(R.id.day_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopOrder order = mData.get(position);
        MyApplication.getInstance().showImage(context, holder.icon_iv, order.getHead_url());
        holder.name_tv.setText(order.getOrder_product_name());
        // The order number follows a fixed label, so every row shows 订单号： before it.
        holder.order_tv.setText("订单号：" + order.getOrder_num());
        // Quantity gets an x prefix, so a count of 3 shows as x3.
        holder.num_tv.setText("x" + order.getGoumai_num());
        holder.day_tv.setText(order.getTime_day());
        holder.time_tv.setText(order.getTime_hour());
        // Two decimals in the default locale, so 9.9 shows as ￥9.90.
        holder.price_tv.setText("￥" + String.format("%.2f", order.getOrder_price()));
        return convertView;
    }

    public final class ViewHolder {
        public ImageView icon_iv;
        public TextView name_tv, order_tv, num_tv, day_tv, time_tv, price_tv;
    }
}
