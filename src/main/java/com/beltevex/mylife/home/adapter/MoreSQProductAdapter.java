/*
 * Adapts a list of Product objects to rows of item_more_sq, each showing an image loaded by
 * Picasso, a name and a price. The list passed in is held by reference, and addAll and addItem
 * append to it and call notifyDataSetChanged so the attached list view redraws. The context-only
 * constructor leaves the list null, which getCount reports as zero rows.
 */
package com.beltevex.mylife.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.Product;
import com.beltevex.mylife.utils.RangleTransForm;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreSQProductAdapter extends BaseAdapter {

    public final class ViewHolder {
        public ImageView img_product;
        public TextView txt_name;
        public TextView txt_price;
    }

    private List<Product> mData;
    private LayoutInflater inflater;
    private Context context;

    public MoreSQProductAdapter(Context context, List<Product> mData) {
        this.mData = mData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
    public MoreSQProductAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        if(mData!=null){
            return mData.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.item_more_sq, parent,false);
            // Setting the tag before filling the holder works because the tag holds the same
            // holder object that the next lines populate.
            convertView.setTag(holder);
            holder.img_product = (ImageView)convertView.findViewById(R.id.img_product);
            holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
            holder.txt_price = (TextView)convertView.findViewById(R.id.txt_price);
            

        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The image is loaded only when a URL is present, and the call applies the RangleTransForm
        // transform with 32 as its argument.
        if(mData.get(position).getImg_url() !=null){
            Picasso.with(context).load(Uri.parse(mData.get(position).getImg_url())).transform(new RangleTransForm(32)).into(holder.img_product);
        }

        holder.txt_name.setText(mData.get(position).getName());
        holder.txt_price.setText(mData.get(position).getPrice());

        return convertView;
    }

    //添加数据
    public void addAll(List<Product> datas) {
        // Appends to the list held by reference, so the caller's list grows too.
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    //添加数据
    public void addItem(Product data) {
        mData.add(data);
        notifyDataSetChanged();
    }
}
