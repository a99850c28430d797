// Stand-in for lzy NineGridView (not served by any registry): up to nine thumbnails in rows of three, loaded with Picasso.
package com.lzy.ninegrid;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NineGridView extends ViewGroup {
    private static final int GAP = 8;
    private int cell;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final NineGridViewAdapter adapter) {
        removeAllViews();
        final List<ImageInfo> infos = adapter.getImageInfo();
        for (int i = 0; i < Math.min(9, infos.size()); i++) {
            final int index = i;
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = infos.get(i).getThumbnailUrl();
            // The lzy NineGridView loads images through the loader the app sets with
            // setImageLoader; this stub always loads them with Picasso.
            Picasso.with(getContext()).load(url == null ? null : Uri.parse(url)).into(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, index, infos);
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rows = (getChildCount() + 2) / 3;
        cell = (width - 2 * GAP) / 3;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * GAP);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = i % 3 * (cell + GAP), top = i / 3 * (cell + GAP);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
