/*
 * Shows one page of a shared TradingIcon list in a grid. currIndex picks the page and pageSize its
 * length, and every position the grid asks about is shifted by currIndex * pageSize into the full
 * list. ShopAdapter builds one of these per ViewPager page over the same list.
 */
package com.beltevex.mylife.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.TradingIcon;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SQGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<TradingIcon> mDatas = new ArrayList<>();
    private int currIndex ;
    private int pageSize ;

    public SQGridViewAdapter(Context mContext, List<TradingIcon> mDatas,int currIndex,int pageSize) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.currIndex = currIndex;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Full pages return pageSize and the last page returns the remainder: with 19 icons and
        // pageSize 8, page 0 has 8 items and page 2 has 19 - 16 = 3. With exactly 16 icons, page 1
        // gets 16 - 8 = 8.
        return mDatas.size() > (currIndex + 1) * pageSize ?
                pageSize : (mDatas.size() - currIndex * pageSize);
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position + currIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // Ids are indices into the full list, not into the page.
        return position + currIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_gridview, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        //重新确定position
        int pos = position + currIndex * pageSize;
        // An icon whose appName equals that literal gets no image or text bound.
        if(!mDatas.get(pos).appName.equals("大行业")){
            Picasso.with(mContext).load(Uri.parse(mDatas.get(pos).iconUrl)).into(mViewHolder.mImageView);
            mViewHolder.mTextView.setText(mDatas.get(pos).appName);
        }

        return convertView;
    }

    class ViewHolder{
        TextView mTextView;
        ImageView mImageView;
        public ViewHolder(View convertView) {
            mTextView=(TextView)convertView.findViewById(R.id.textView);
            mImageView=(ImageView)convertView.findViewById(R.id.imageView);
        }
    }
}
