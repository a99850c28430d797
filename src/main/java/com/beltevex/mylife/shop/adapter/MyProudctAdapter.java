/*
 * Binds products to rows with a picture, names, two prices and two counts. It keeps its own list,
 * copied at construction and grown only through addItem, so later changes to the list that was
 * passed in are not seen. getView reuses rows through a ViewHolder kept in the row tag and sets
 * every field on each bind.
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
import com.beltevex.mylife.model.MyProduct;
import com.beltevex.mylife.utils.MyApplication;

import java.util.ArrayList;

/**
 * The shop's own products. The rows are a copy of the list given, so that the caller's
 * addItem on load-more adds each product once.
 */
public class MyProudctAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyProduct> mData;
    private LayoutInflater inflater;

    public MyProudctAdapter(Context context, ArrayList<MyProduct> data) {
        this.context = context;
        // Because of the copy, the constructor's argument can be cleared or refilled afterwards
        // without changing these rows; passing null throws here.
        this.mData = new ArrayList<>(data);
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
            // Child views are found only when a row is first inflated; a recycled row gets them
            // back from its tag.
            convertView = inflater.inflate(R.layout.item_my_product, parent, false);
            holder = new ViewHolder();
            holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.shop_tv = (TextView) convertView.findViewById(R.id.shop_tv);
            holder.money_tv = (TextView) convertView.findViewById(R.id.money_tv);
            holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            holder.sale_tv = (TextView) convertView.findViewById(R.id.sale_tv);
            holder.collect_tv = (TextView) convertView.findViewById(R.id.collect_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyProduct product = mData.get(position);
        MyApplication.getInstance().showImage(context, holder.icon_iv, product.getProduct_picture());
        holder.name_tv.setText(product.getProduct_name());
        holder.shop_tv.setText(product.getShop_name());
        // Two decimals in the default locale, so 12.5 shows as ￥12.50; in a locale with a decimal
        // comma it shows as ￥12,50.
        holder.money_tv.setText("￥" + String.format("%.2f", product.getProduct_money()));
        // The list price gets the same two-decimal format behind its own label.
        holder.price_tv.setText("门市价￥" + String.format("%.2f", product.getProduct_price()));
        // Counts are appended as they are: a sale count of 37 becomes 已售37, and the collect count
        // is shown the same way.
        holder.sale_tv.setText("已售" + product.getSale_count());
        holder.collect_tv.setText("收藏" + product.getCollect_count());
        return convertView;
    }

    // The caller refreshes with notifyDataSetChanged after adding.
    public void addItem(MyProduct product) {
        // There is no duplicate check, so adding the same product twice shows it twice.
        mData.add(product);
    }

    public final class ViewHolder {
        public ImageView icon_iv;
        public TextView name_tv, shop_tv, money_tv, price_tv, sale_tv, collect_tv;
    }
}
