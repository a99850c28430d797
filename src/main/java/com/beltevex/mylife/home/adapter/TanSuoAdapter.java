/*
 * Binds TanSuo posts to rows of item_tansuo, each with an avatar, the title shown as user name,
 * content, time, the zan and pl values, a nine-image grid of attachments and one of two badge
 * images. Each EvaluationPic attachment becomes an ImageInfo carrying its small and full image
 * URLs. The grid gets a NineGridViewClickAdapter over that list. Views are recycled through the
 * ViewHolder kept in each row's tag, so every field is set again on each bind.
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
import com.beltevex.mylife.model.EvaluationPic;
import com.beltevex.mylife.model.TanSuo;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TanSuoAdapter extends BaseAdapter {

    public final class ViewHolder {
        public ImageView avatar;
        public ImageView img_hb_1;
        public ImageView img_hb_2;
        public TextView txt_gz;
        public TextView tv_username;
        public TextView txt_time;
        public TextView tv_content;
        public NineGridView nineGrid;
        public TextView zan_tv;
        public TextView pl_tv;
    }

    private List<TanSuo> mData;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the caller's list by reference; a null list shows zero rows.
     */
    public TanSuoAdapter(Context context, List<TanSuo> mData) {
        this.mData = mData;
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
            convertView = inflater.inflate(R.layout.item_tansuo, parent,false);
            holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.nineGrid = (NineGridView) convertView.findViewById(R.id.nineGrid);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.txt_time = (TextView) convertView.findViewById(R.id.time_tv);
            holder.zan_tv = (TextView) convertView.findViewById(R.id.zan_tv);
            holder.pl_tv = (TextView) convertView.findViewById(R.id.pl_tv);
            holder.img_hb_1 = (ImageView)convertView.findViewById(R.id.img_hb_1);
            holder.img_hb_2 = (ImageView)convertView.findViewById(R.id.img_hb_2);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The avatar is loaded on every bind, so a recycled row gets the current post's picture.
        Picasso.with(context).load(Uri.parse(mData.get(position).getAvatar())).into(holder.avatar);

        // A fresh list per bind keeps a recycled row from showing another post's images. A post
        // with null attachments gets an empty list rather than none.
        ArrayList<ImageInfo> imageList = new ArrayList<>();
        List<EvaluationPic> list = mData.get(position).getAttachments();
        if(list!=null){
            for (EvaluationPic evaluationPic:list) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(evaluationPic.smallImageUrl);
                info.setBigImageUrl(evaluationPic.imageUrl);
                imageList.add(info);
            }
        }
        holder.nineGrid.setAdapter(new NineGridViewClickAdapter(context, imageList));

        holder.tv_username.setText(mData.get(position).getTitle());
        holder.tv_content.setText(mData.get(position).getContent());
        holder.txt_time.setText(mData.get(position).getTime());
        holder.zan_tv.setText(mData.get(position).getZan());
        holder.pl_tv.setText(mData.get(position).getPl());
        // Picks the badge: r_id "0" hides both images. Otherwise quan_id "3" shows img_hb_1 and
        // any other quan_id shows img_hb_2, so at most one badge is visible. Both getters must
        // return non-null here, as equals is called on their results.
        if(mData.get(position).getR_id().equals("0")){
            holder.img_hb_1.setVisibility(View.GONE);
            holder.img_hb_2.setVisibility(View.GONE);
        }else {
            if(mData.get(position).getQuan_id().equals("3")){
                holder.img_hb_1.setVisibility(View.VISIBLE);
                holder.img_hb_2.setVisibility(View.GONE);
            }else {
                holder.img_hb_1.setVisibility(View.GONE);
                holder.img_hb_2.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    //添加数据
    public void addItem(TanSuo data) {
        // Appends to the list held by reference without calling notifyDataSetChanged, so the rows
        // change on screen only after that is called elsewhere.
        mData.add(data);
    }
}
