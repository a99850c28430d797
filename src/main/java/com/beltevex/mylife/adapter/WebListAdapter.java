/*
 * Shows one of two row kinds from string-keyed maps, chosen by the type given to the constructor.
 * Type 0 uses item_follow, with an avatar, a nickname, text content and a time. Type 2 uses
 * item_follow2, with a product picture, a name, collect and sold counts, a selling price and a
 * list price. getView inflates the layout and stores the matching holder class in the row tag, or
 * takes the holder back from a recycled row, then fills the views from the map at that position.
 */
package com.beltevex.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.utils.MyApplication;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class WebListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> mData;
    private Context context;
    /**
     * Set once in the constructor, which lets getView cast a recycled row's tag to the holder
     * class for this type.
     */
    private Integer type;

    public WebListAdapter(Context context, List<Map<String, Object>> mData, Integer type) {
        this.mData = mData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
    }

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

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only the holder for the current type is assigned; the other one stays null.
        ViewHolder_1 holder2=null;

        if (convertView == null) {
            if (type == 0) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_follow, parent, false);

                holder.item_imgae = convertView.findViewById(R.id.item_image);
                holder.item_name = convertView.findViewById(R.id.item_name);
                holder.item_content = convertView.findViewById(R.id.item_content);
                holder.item_time = convertView.findViewById(R.id.item_time);
                convertView.setTag(holder);
            }
            else     if (type == 2){
                holder2  = new ViewHolder_1();
                convertView = inflater.inflate(R.layout.item_follow2, parent, false);

                holder2.item_imgae = convertView.findViewById(R.id.item_image);
                holder2.item_name = convertView.findViewById(R.id.item_name);
                holder2.sc_tv = convertView.findViewById(R.id.sc_tv);
                holder2.ys_tv = convertView.findViewById(R.id.ys_tv);
                holder2.sj_yv = convertView.findViewById(R.id.sj_yv);
                holder2.ms_tv = convertView.findViewById(R.id.ms_tv);

                convertView.setTag(holder2);

            }
        }
        else {
            if (type == 0) {
                holder = (ViewHolder) convertView.getTag();

            }
            else     if (type == 2){
                holder2 = (ViewHolder_1)convertView.getTag();
            }


        }



        if (type == 0) {
            MyApplication.getInstance().showImage(context, holder.item_imgae, String.valueOf(mData.get(position).get("avatar")));

            holder.item_name.setText(String.valueOf(mData.get(position).get("nickname")));
            holder.item_content.setText(String.valueOf(mData.get(position).get("talk_content")));

          // An empty talk_time string skips the parse, since Long.parseLong throws on empty text.
          if (!String.valueOf(mData.get(position).get("talk_time")).equals("")) {
                String str = getDateToString(Long.parseLong(String.valueOf(mData.get(position).get("talk_time"))), "yyyy-MM-dd HH:mm");
                holder.item_time.setText(str);
            }
        }
        else  if (type == 2){
            // The picture is requested only when the product_picture entry is present;
            // String.valueOf would otherwise pass the text "null".
            if (mData.get(position).get("product_picture")!=null)
            {
                MyApplication.getInstance().showImage(context, holder2.item_imgae, String.valueOf(mData.get(position).get("product_picture")));
            }
            holder2.item_name.setText(String.valueOf(mData.get(position).get("product_name")));


            // The counts are appended in their objects' string form, so an Integer 7 yields 收藏：7人.
            holder2.sc_tv.setText("收藏："+mData.get(position).get("collect_count")+"人");
            holder2.ys_tv.setText("已售："+mData.get(position).get("productsell_count")+"份");
            // An empty product_money string is replaced by "0" before parsing, so it shows as ¥
            // 0.00, and 9.9 shows as ¥ 9.90.
            holder2.sj_yv.setText("¥ "+String.format("%.2f", Double.parseDouble(String.valueOf(!mData.get(position).get("product_money").equals("")?mData.get(position).get("product_money") : "0"))));
            // The list price follows the same empty-to-zero rule and two-decimal rounding, with 元
            // appended, so 15 shows as 门市价：15.00元.
            holder2.ms_tv.setText("门市价："+String.format("%.2f", Double.parseDouble(String.valueOf(!mData.get(position).get("product_price").equals("")?mData.get(position).get("product_price") : "0")))+"元");



        }






        return convertView;
    }

    public final class ViewHolder {
        public ImageView item_imgae;
        public TextView item_name;
        public TextView item_content;
        public TextView item_time;

    }

    /**
     * Holder for type 2 rows, caching the picture, name, collect count, sold count, selling price
     * and list price views.
     */
    public final class ViewHolder_1 {
        public ImageView item_imgae;
        public TextView item_name;
        public TextView sc_tv;
        public TextView ys_tv;
        public TextView sj_yv;
        public TextView ms_tv;

    }

    /**
     * 根据指定格式将long型毫秒时间转为字符串
     */
    public static String getDateToString(long millis, String dateFormat) {
        // The millisecond value is wrapped in java.sql.Date, a subclass of java.util.Date, and
        // formatted with a new SimpleDateFormat in the default time zone.
        Date date = new Date(millis);
        return new SimpleDateFormat(dateFormat).format(date);
    }
}
