/*
 * Shows a detail list built from maps: row 0 is the main post and every later row shows a
 * nickname, time and content. getView inflates item_product_top once per recycled row, caches its
 * views in a ViewHolder, and switches between the post section (one_ll) and the later-row section
 * (two_ll). The post row fills author, text and counters, shows up to five pictures in a
 * NineGridView and lists avatars from red_data in a TwoWayView. It also routes its follow buttons
 * and shop row to the caller's MyClickListener. addItems appends rows, and refreshTop and
 * returnTop replace or read the map kept at index 0.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.HeadPortraitAdapter;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lucasr.twowayview.TwoWayView;

public class ProductDetailAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference and changed by addItems and refreshTop, so it must
     * support add and set.
     */
    private List<Map<String, Object>> mData;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Receives every tap on the post row's follow views and shop row; the flag argument tells
     * which view was tapped.
     */
    private MyClickListener mListener;

    public ProductDetailAdapter(Context context, List<Map<String, Object>> mData, MyClickListener mListener) {
        this.mData = mData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.mData != null)
            count = this.mData.size();
        return count;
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
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent twice.
            convertView = inflater.inflate(R.layout.item_product_top, parent, false);
            holder.one_ll = (LinearLayout) convertView.findViewById(R.id.one_ll);
            holder.two_ll = (LinearLayout) convertView.findViewById(R.id.two_ll);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.gz_tv = (TextView) convertView.findViewById(R.id.gz_tv);
            holder.gz_tv2 = (TextView) convertView.findViewById(R.id.gz_tv2);
            holder.ct_tv = (TextView) convertView.findViewById(R.id.ct_tv);
            holder.nineGrid = (NineGridView) convertView.findViewById(R.id.nineGrid);
            holder.dp_tv = (TextView) convertView.findViewById(R.id.dp_tv);
            holder.hb_ll = (LinearLayout) convertView.findViewById(R.id.hb_ll);
            holder.yq_hb_clu = (LinearLayout) convertView.findViewById(R.id.yq_hb_clu);
            holder.hb_tv = (TextView) convertView.findViewById(R.id.hb_tv);
            holder.hb_tv2 = (TextView) convertView.findViewById(R.id.hb_tv2);
            holder.zf_tv = (TextView) convertView.findViewById(R.id.zf_tv);
            holder.pl_tv = (TextView) convertView.findViewById(R.id.pl_tv);
            holder.zan_tv = (TextView) convertView.findViewById(R.id.zan_tv);

            holder.twv_user = (TwoWayView) convertView.findViewById(R.id.twv_user);
            holder.two_avatar = (ImageView) convertView.findViewById(R.id.two_avatar);
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.two_ct_tv = (TextView) convertView.findViewById(R.id.two_ct_tv);
            holder.two_time_tv = (TextView) convertView.findViewById(R.id.two_time_tv);
            holder.dp_ll = (LinearLayout) convertView.findViewById(R.id.dp_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only position 0 is the post, and its data always comes from mData.get(0).
        if (i == 0) {
            holder.one_ll.setVisibility(View.VISIBLE);
            holder.two_ll.setVisibility(View.GONE);

            Map<String, Object> map = mData.get(0);

            String avatar = String.valueOf(map.get("avatar"));
            if (avatar != null) {
                Picasso.with(context).load(Uri.parse(avatar)).into(holder.avatar);
            }
            holder.name_tv.setText(String.valueOf(map.get("talk_name")));
            holder.time_tv.setText(String.valueOf(map.get("talk_time")));
            holder.ct_tv.setText(String.valueOf(map.get("talk_content")));
            // The forward, comment and like labels are followed by the raw map value through
            // string concatenation.
            holder.zf_tv.setText("转发 " + map.get("talk_zhuanfa_count"));
            holder.pl_tv.setText("评论 " + map.get("talk_pinglun_count"));
            holder.zan_tv.setText("赞 " + map.get("talk_zan_count"));

            String quan_pid = String.valueOf(map.get("quan_pid"));
            // quan_pid is compared as text: "3" shows hb_tv, and any other value shows hb_tv2.
            if (quan_pid.equals("3")) {
                holder.hb_tv.setVisibility(View.VISIBLE);
                holder.hb_tv2.setVisibility(View.GONE);
            } else {
                holder.hb_tv2.setVisibility(View.VISIBLE);
                holder.hb_tv.setVisibility(View.GONE);
            }


            // Both follow views are captured as finals so that every click handler can pass the
            // pair to the listener together with the position.
            final TextView view1 = holder.gz_tv;
            final TextView view2 = holder.gz_tv2;
            String talk_shop_id = String.valueOf(map.get("talk_shop_id"));
            if (talk_shop_id != null) {
                // A talk_shop_id of "0" hides the shop row dp_ll; any other value shows it.
                if (talk_shop_id.equals("0")) {
                    holder.dp_ll.setVisibility(View.GONE);
                } else {
                    holder.dp_ll.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dp_ll.setVisibility(View.GONE);
            }

            // Flags sent to myOnClick are 1 for gz_tv, 2 for gz_tv2 and 3 for the shop row.
            // Handlers are set again on every bind of row 0, so the position passed is always 0.
            holder.gz_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.myOnClick(i, view1, view2, 1);
                }
            });
            holder.gz_tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.myOnClick(i, view1, view2, 2);
                }
            });
            holder.dp_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.myOnClick(i, view1, view2, 3);
                }
            });
            String is_collect = String.valueOf(map.get("is_collect"));
            if (is_collect != null) {
                // An is_collect of "0" shows gz_tv and any other value shows gz_tv2, so only one
                // of the pair is visible.
                if (is_collect.equals("0")) {
                    holder.gz_tv.setVisibility(View.VISIBLE);
                    holder.gz_tv2.setVisibility(View.GONE);
                } else {
                    holder.gz_tv2.setVisibility(View.VISIBLE);
                    holder.gz_tv.setVisibility(View.GONE);
                }
            }

            List<String> mList = null;
            List<ImageInfo> imageInfo = null;

            // talk_pic must hold a list of strings. Only the first five become grid images, each
            // using the same URL as thumbnail and large image, e.g. seven pictures give five
            // cells.
            mList = (List<String>) map.get("talk_pic");
            if (mList.size() > 0) {
                imageInfo = new ArrayList<>();
                for (int j = 0; j < mList.size(); j++) {
                    if (j < 5) {
                        ImageInfo mInfo = new ImageInfo();
                        mInfo.setThumbnailUrl(String.valueOf(mList.get(j)));
                        mInfo.setBigImageUrl(String.valueOf(mList.get(j)));
                        imageInfo.add(mInfo);
                    }
                }
                NineGridViewClickAdapter mAdapter = new NineGridViewClickAdapter(context, imageInfo);
                holder.nineGrid.setAdapter(mAdapter);
            }

            List<Map<String, Object>> mMapList = null;
            // red_data must hold a list of maps. Each map's avatar becomes one entry in the
            // TwoWayView, and hb_ll is shown only when the list is non-empty.
            mMapList = (List<Map<String, Object>>) map.get("red_data");
            if (mMapList.size() > 0) {
                holder.hb_ll.setVisibility(View.VISIBLE);
                List<String> user = new ArrayList<>();
                for (int j = 0; j < mMapList.size(); j++) {
                    user.add(String.valueOf(mMapList.get(j).get("avatar")));
                }
                HeadPortraitAdapter mPortraitAdapter = new HeadPortraitAdapter(context, user);
                holder.twv_user.setAdapter(mPortraitAdapter);
            }

        } else {
            // Later rows use only two_ll and read nickname, time and content from their own map.
            holder.one_ll.setVisibility(View.GONE);
            holder.two_ll.setVisibility(View.VISIBLE);
            Map<String, Object> map = mData.get(i);
            String avatar = String.valueOf(map.get("avatar"));
            if (avatar != null) {
                Picasso.with(context).load(Uri.parse(avatar)).into(holder.two_avatar);
            }
            holder.title_tv.setText(String.valueOf(map.get("nickname")));
            holder.two_time_tv.setText(String.valueOf(map.get("time")));
            holder.two_ct_tv.setText(String.valueOf(map.get("content")));
        }

        return convertView;
    }

    /**
     * Holds the views of both sections, because one inflated row may be rebound as the post or as
     * a later row when recycled.
     */
    public final class ViewHolder {
        public ImageView avatar;
        public ImageView two_avatar;
        public TextView name_tv;
        public TextView title_tv;
        public TextView time_tv;
        public TextView two_time_tv;
        public TextView gz_tv;
        public TextView gz_tv2;
        public TextView ct_tv;
        public TextView two_ct_tv;
        public TextView dp_tv;
        public NineGridView nineGrid;
        public LinearLayout yq_hb_clu;
        private TextView hb_tv;
        private TextView hb_tv2;
        public TextView zf_tv;
        public TextView pl_tv;
        public TextView zan_tv;
        public LinearLayout one_ll;
        public LinearLayout two_ll;
        public LinearLayout hb_ll;
        public TwoWayView twv_user;
        private LinearLayout dp_ll;
    }

    /**
     * Callback supplied by the host. Each tap passes the position, both follow views and a flag.
     */
    public abstract static class MyClickListener {
        public abstract void myOnClick(int position, TextView view, TextView view2, Integer flag);
    }

    /**
     * Appends every map in order, then notifies once, so the list redraws a single time per batch.
     */
    public void addItems(List<Map<String, Object>> mList){
        for (int i=0;i<mList.size();i++){
            mData.add(mList.get(i));
        }
        notifyDataSetChanged();
    }

    public void refreshTop(Map<String, Object> topMap){
        // Replaces the map at index 0 and redraws. On an empty list nothing happens, and the new
        // map is not added.
        if (mData.size()>0){
            mData.set(0,topMap);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the current top map, or null when the list is empty.
     */
    public Map<String,Object> returnTop(){
        Map<String,Object> mTopMap = null;
        if (mData.size()>0){
            mTopMap = mData.get(0);
        }
        return mTopMap;
    }
}
