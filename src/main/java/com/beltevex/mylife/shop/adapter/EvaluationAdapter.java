/*
 * Binds a list of review items to list rows, reusing recycled rows through a ViewHolder stored in
 * each row's tag. getView loads the avatar through the application's showImage helper, fills the
 * name, rating and text from the item, and builds the picture grid again from the item's
 * attachments on every bind. The list is kept by reference, so changes made to it show once the
 * adapter is notified of a data-set change.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.EvaluationItem;
import com.beltevex.mylife.model.EvaluationPic;
import com.beltevex.mylife.utils.MyApplication;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop reviews: avatar, user name, star grade, text and pictures.
 */
public class EvaluationAdapter extends BaseAdapter {
    private Context context;
    private List<EvaluationItem> mData;
    private LayoutInflater inflater;

    public EvaluationAdapter(Context context, List<EvaluationItem> data) {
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
        // Only a newly inflated row looks up its child views; a recycled row gets them back from
        // its tag, so every field must be set again below or the earlier review's values would
        // remain.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_evaluation, parent, false);
            holder = new ViewHolder();
            holder.avatar_iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.rating_bar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.nineGrid = (NineGridView) convertView.findViewById(R.id.nineGrid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EvaluationItem item = mData.get(position);
        // Each item is expected to carry an avatar object, whose small picture URL is read
        // directly and loaded here.
        MyApplication.getInstance().showImage(context, holder.avatar_iv, item.getAvatar().getSmallPicUrl());
        holder.name_tv.setText(item.getUserName());
        holder.rating_bar.setRating(item.getGrade());
        holder.content_tv.setText(item.getContent());
        // A new ImageInfo list is built on each bind, one entry per attachment holding the
        // thumbnail and full-size URLs; an item with no attachments gives an empty list, and
        // getAttachments must not return null since the loop reads it directly.
        ArrayList<ImageInfo> imageList = new ArrayList<>();
        for (EvaluationPic pic : item.getAttachments()) {
            ImageInfo info = new ImageInfo();
            info.setThumbnailUrl(pic.smallImageUrl);
            info.setBigImageUrl(pic.imageUrl);
            imageList.add(info);
        }
        // A new click adapter replaces whatever the recycled grid showed, so pictures from an
        // earlier row are not left behind.
        holder.nineGrid.setAdapter(new NineGridViewClickAdapter(context, imageList));
        return convertView;
    }

    public final class ViewHolder {
        public ImageView avatar_iv;
        public TextView name_tv, content_tv;
        public RatingBar rating_bar;
        public NineGridView nineGrid;
    }
}
