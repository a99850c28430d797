/*
 * Backs a list widget with one image row per EvaluationPic, using each picture's small-image URL.
 * A row is inflated once and its image view is kept in a ViewHolder stored as the row's tag, and
 * recycled rows take that tag back. Every getView call then hands the context, the view and the
 * URL to the application singleton's showImage.
 */
package com.beltevex.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.EvaluationPic;
import com.beltevex.mylife.utils.MyApplication;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<EvaluationPic> mData;
    private Context context;

    public ImageListAdapter(Context context, ArrayList<EvaluationPic> mData) {
        this.mData = mData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Returns 0 for a null list, so an adapter built before any data arrives shows no rows.
     */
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

    /**
     * The position doubles as the id, so ids shift when items are inserted into or removed from
     * the list.
     */
    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_imgae,parent,false);

            holder.item_imgae = convertView.findViewById(R.id.item_image);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The URL is read again from the current position on each call, so a recycled row is
        // pointed at the new item's picture.
        MyApplication.getInstance().showImage(context,holder.item_imgae,mData.get(position).getSmallImageUrl());


        return convertView;
    }

    public final class ViewHolder {
        public ImageView item_imgae;
    }
}
