/*
 * Backs a RecyclerView grid of chosen local image files, adding one trailing tile while fewer than
 * maxImgCount images are held. setImages copies the list, recomputes the isAdded flag and
 * refreshes. getItemCount and onBindViewHolder both rely on that flag: positions below the image
 * count are images, and the one position after them is the add tile.
 */
package com.beltevex.mylife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltevex.mylife.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked images (local files) followed by an add tile while fewer than maxImgCount are
 * shown. Clicks report the image position, or IMAGE_ITEM_ADD for the add tile, with the viewId
 * given at construction so one listener can serve several grids.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ViewHolder> {
    public static final int IMAGE_ITEM_ADD = -1;

    private Context mContext;
    private List<ImageItem> mData;
    private int maxImgCount;
    private int viewId;
    /**
     * Recomputed only in setImages; maxImgCount is fixed at construction.
     */
    private boolean isAdded; // 末尾是否显示添加
    private OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position, int viewId);
    }

    public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount, int viewId) {
        this.mContext = context;
        this.maxImgCount = maxImgCount;
        this.viewId = viewId;
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> data) {
        // A copy, so later changes to the caller's list do not alter the grid until setImages is
        // called again.
        mData = new ArrayList<>(data);
        // With maxImgCount 9, holding 9 images gives false and 9 items, while 8 images give 9
        // items with the tile last.
        isAdded = mData.size() < maxImgCount;
        notifyDataSetChanged();
    }

    /** The shown images, without the add tile. */
    public List<ImageItem> getImages() {
        // A fresh copy, so callers cannot change the adapter's list without going through
        // setImages.
        return new ArrayList<>(mData);
    }

    @Override
    public int getItemCount() {
        return isAdded ? mData.size() + 1 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_image_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured when the holder is bound; rebinding a reused holder replaces the click listener
        // with one holding the new value.
        final int clickPosition;
        if (position < mData.size()) {
            clickPosition = position;
            // Picasso loads the file asynchronously into the ImageView, using the path stored in
            // the ImageItem.
            Picasso.with(mContext).load(new File(mData.get(position).path)).into(holder.iv_img);
        } else {
            clickPosition = IMAGE_ITEM_ADD;
            // Overwrites any image a reused holder was showing before.
            holder.iv_img.setImageResource(android.R.drawable.ic_input_add);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setOnItemClickListener to have been called before the first click.
                listener.onItemClick(v, clickPosition, viewId);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_img;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
