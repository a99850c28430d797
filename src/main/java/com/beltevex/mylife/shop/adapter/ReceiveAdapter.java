/*
 * Shows product entries from maps in item_receive rows, each with a picture, shortened product and
 * shop names, a price, a percentage and a pair of lq views. The is_lingqu value decides which of
 * lq_tv and lq_tv2 is visible. Only lq_tv gets a click handler, which passes the row's product_id
 * and shop_id to the caller's MyClickListener. Numbers go through subZeroAndDot to drop trailing
 * decimal zeros.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReceiveAdapter extends BaseAdapter {

   /**
    * The empty initial list is replaced by the constructor argument, and getCount calls size() on
    * it, so a non-null list is required.
    */
   private List<Map<String, Object>> mDatas = new ArrayList<>();

   private LayoutInflater inflater;
   private Context mContext;
   private MyClickListener mListener;

   public ReceiveAdapter(Context context, List<Map<String, Object>> mDatas, MyClickListener mListener) {
      inflater = LayoutInflater.from(context);
      mContext = context;
      this.mDatas = mDatas;
      this.mListener = mListener;
   }

   @Override
   public int getCount() {
      return mDatas.size();
   }

   @Override
   public Object getItem(int position) {
      return mDatas.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(final int i, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
         convertView = inflater.inflate(R.layout.item_receive, parent, false);
         holder = new ViewHolder();
         holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
         holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
         holder.de_tv = (TextView) convertView.findViewById(R.id.de_tv);
         holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
         holder.td_tv = (TextView) convertView.findViewById(R.id.td_tv);
         holder.lq_tv = (TextView) convertView.findViewById(R.id.lq_tv);
         holder.lq_tv2 = (TextView) convertView.findViewById(R.id.lq_tv2);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }
      Map<String, Object> map = mDatas.get(i);
      if (map.get("product_picture") != null) {
         Picasso.with(mContext).load(Uri.parse(String.valueOf(map.get("product_picture")))).into(holder.icon_iv);
      }

      String product_name = "";
      if (map.get("product_name") != null) {
         product_name = String.valueOf(map.get("product_name"));
      }
      // Names longer than eight characters are cut to eight plus "..", e.g. a ten-character name
      // shows its first eight; shorter names are unchanged.
      if (product_name.length() > 8) {
         product_name = product_name.substring(0, 8) + "..";
      }
      String shop_name = "";
      if (map.get("shop_name") != null) {
         shop_name = String.valueOf(map.get("shop_name"));
      }
      if (shop_name.length() > 8) {
         shop_name = shop_name.substring(0, 8) + "..";
      }
      holder.title_tv.setText(product_name);
      holder.de_tv.setText(shop_name);
      // A missing money value shows "0"; otherwise "25.00", for example, is shown as "25".
      if (map.get("product_money") != null) {
         holder.price_tv.setText(subZeroAndDot(String.valueOf(map.get("product_money"))));
      } else {
         holder.price_tv.setText("0");
      }

      if (map.get("product_tidian") != null) {
         // product_tidian is shown as a percentage, e.g. "3.50" becomes 提点3.5%; a missing value
         // shows 提点0%.
         holder.td_tv.setText("提点" + subZeroAndDot(String.valueOf(map.get("product_tidian"))) + "%");
      } else {
         holder.td_tv.setText("提点0%");
      }

      Integer is_lq = 0;
      // is_lingqu must parse as an integer, and a missing value counts as 0. A value of 0 shows
      // the clickable lq_tv; anything else shows lq_tv2.
      if (map.get("is_lingqu") != null) {
         is_lq = Integer.parseInt(String.valueOf(map.get("is_lingqu")));
      }
      if (is_lq == 0) {
         holder.lq_tv.setVisibility(View.VISIBLE);
         holder.lq_tv2.setVisibility(View.GONE);
         // The handler reaches the row's views through finalHolder and passes product_id and
         // shop_id as text, so a missing id arrives as "null".
         final ViewHolder finalHolder = holder;
         holder.lq_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mListener.myOnClick(i, finalHolder.lq_tv, finalHolder.lq_tv2, String.valueOf(map.get("product_id")), String.valueOf(map.get("shop_id")));
            }
         });
      } else {
         holder.lq_tv2.setVisibility(View.VISIBLE);
         holder.lq_tv.setVisibility(View.GONE);
      }

      return convertView;
   }

   public class ViewHolder {
      public ImageView icon_iv;
      public TextView title_tv;
      public TextView de_tv;
      public TextView price_tv;
      public TextView td_tv;
      public TextView lq_tv;
      public TextView lq_tv2;
   }

   /**
    * Same trimming as in ProductAdapter: "8.10" becomes "8.1" and "8.0" becomes "8". Input without
    * a point after index 0 is returned as is, and s must be non-null.
    */
   public static String subZeroAndDot(String s) {
      if (s.indexOf(".") > 0) {
         s = s.replaceAll("0+?$", "");//去掉多余的0
         s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
      }
      return s;
   }

   /**
    * Host-supplied callback for taps on lq_tv. It receives the position, both lq views and the two
    * ids.
    */
   public static abstract class MyClickListener {
      public abstract void myOnClick(int position, TextView view, TextView view2, String product_id, String shop_id);
   }
}
