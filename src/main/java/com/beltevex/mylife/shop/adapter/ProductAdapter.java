/*
 * Binds a list of Product objects to rows of the product_item layout. getView reuses rows through
 * a ViewHolder stored in each row's tag, then fills either the banner section (one_ll) or the
 * product-card section (two_ll) and hides the other. When is_jh is set, position 0 is a banner
 * carousel built from that product's banner images and every later position is a card; otherwise
 * every position is a card. Prices go through subZeroAndDot, so trailing decimal zeros are dropped
 * before display.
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
import com.beltevex.mylife.model.Product;
import com.beltevex.mylife.utils.GlideImageLoader;
import com.beltevex.mylife.utils.RangleTransForm;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

   /**
    * The caller's list, held by reference. getCount treats null as empty, but getItem and getView
    * index it directly.
    */
   private List<Product> mData;
   private LayoutInflater inflater;
   private Context context;
   /**
    * When true, row 0 is drawn as the banner row instead of a product card.
    */
   private boolean is_jh;

   public ProductAdapter(Context context, List<Product> mData, boolean is_jh) {
      this.mData = mData;
      this.inflater = LayoutInflater.from(context);
      this.is_jh = is_jh;
      this.context = context;
   }

   @Override
   public int getCount() {
      // A null list reports zero rows, so the host never calls getView for it.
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
      // The row id is just the position, so an item's id changes when items are inserted or
      // removed before it.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Only a newly inflated row looks up its child views. A recycled row gets its cached holder
      // back from the tag, so every row must have been created by this branch.
      if (convertView == null) {
         convertView = inflater.inflate(R.layout.product_item, null);
         holder = new ViewHolder();
         holder.product_logo = (ImageView) convertView.findViewById(R.id.ll_logo);
         holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
         holder.product_xq = (TextView) convertView.findViewById(R.id.product_xq);
         holder.img_hb = (ImageView) convertView.findViewById(R.id.img_hb);
         holder.text_yj = (TextView) convertView.findViewById(R.id.text_yj);
         holder.text_xj = (TextView) convertView.findViewById(R.id.text_xj);
         holder.tag_1 = (TextView) convertView.findViewById(R.id.tag_1);
         holder.tag_2 = (TextView) convertView.findViewById(R.id.tag_2);
         holder.tag_3 = (TextView) convertView.findViewById(R.id.tag_3);
         holder.tag_4 = (TextView) convertView.findViewById(R.id.tag_4);
         holder.jl_tv = (TextView) convertView.findViewById(R.id.jl_tv);
         holder.ll_layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
         holder.one_ll = (LinearLayout) convertView.findViewById(R.id.one_ll);
         holder.two_ll = (LinearLayout) convertView.findViewById(R.id.two_ll);
         holder.banner = (Banner) convertView.findViewById(R.id.banner);
         holder.tag_ll = (LinearLayout) convertView.findViewById(R.id.tag_ll);

         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }

      Product product = mData.get(position);
      if (is_jh) {
         // In jh mode the first row shows only one_ll. The carousel starts only when the banner
         // list is non-null and has at least one image.
         if (position == 0) {
            holder.one_ll.setVisibility(View.VISIBLE);
            holder.two_ll.setVisibility(View.GONE);
            if (product.getBanner() != null) {
               if (product.getBanner().size() > 0) {
                  holder.banner.setImages(product.getBanner())
                        .setImageLoader(new GlideImageLoader()).start();
               }
            }
         } else {
            holder.two_ll.setVisibility(View.VISIBLE);
            holder.one_ll.setVisibility(View.GONE);
            if (product.getImg_url() != null) {
               // The picture loads only when the URL is non-null, and it is passed through
               // RangleTransForm(32) before display.
               Picasso.with(context).load(Uri.parse(product.getImg_url())).transform(new RangleTransForm(32)).into(holder.product_logo);
            }
            holder.product_name.setText(product.getName());
            holder.product_xq.setText(product.getDetail());
            // Wraps the trimmed price in the market-price label and currency suffix, e.g. price
            // "59.90" shows as 市场价:59.9元.
            holder.text_yj.setText("市场价:" + subZeroAndDot(product.getPrice()) + "元");
            holder.text_xj.setText(subZeroAndDot(product.getMoney()));

            // Distance is treated as metres and shown in kilometres with two decimals, e.g. 1234
            // becomes "1.23km"; a null distance shows "0.00km".
            double jl = 0;
            if (product.getDistance() != null) {
               jl = product.getDistance().doubleValue() / 1000;
            }
            holder.jl_tv.setText(String.format("%.2f", jl) + "km");

            // ischeck records whether any of the four tags is visible. tag_ll is hidden when none
            // is, so an untagged product leaves no empty tag strip.
            boolean ischeck = false;
            if (!product.isShowTag1()) {
               holder.tag_1.setVisibility(View.GONE);
            } else {
               holder.tag_1.setVisibility(View.VISIBLE);
               ischeck = true;
            }

            if (!product.isShowTag2()) {
               holder.tag_2.setVisibility(View.GONE);
            } else {
               holder.tag_2.setVisibility(View.VISIBLE);
               ischeck = true;
            }

            if (!product.isShowTag3()) {
               holder.tag_3.setVisibility(View.GONE);
            } else {
               holder.tag_3.setVisibility(View.VISIBLE);
               ischeck = true;
            }

            if (!product.isShowTag4()) {
               holder.tag_4.setVisibility(View.GONE);
            } else {
               holder.tag_4.setVisibility(View.VISIBLE);
               ischeck = true;
            }
            if(ischeck){
               holder.tag_ll.setVisibility(View.VISIBLE);
            }else{
               holder.tag_ll.setVisibility(View.GONE);
            }

            // img_hb is shown only when pId is not "null", empty or "0" and rId is not "0". Both
            // ids must be non-null because equals is called on them.
            String r_id = product.getrId();
            String p_id = product.getpId();
            if (!p_id.equals("null") && !p_id.equals("") && !p_id.equals("0") && !r_id.equals("0")) {
               holder.img_hb.setVisibility(View.VISIBLE);
            } else {
               holder.img_hb.setVisibility(View.GONE);
            }
         }

      }else{
         // Without jh mode, every row including position 0 is a product card, filled the same way
         // as the jh card branch above.
         holder.two_ll.setVisibility(View.VISIBLE);
         holder.one_ll.setVisibility(View.GONE);
         if (product.getImg_url()!=null){
            Picasso.with(context).load(Uri.parse(product.getImg_url())).transform(new RangleTransForm(32)).into(holder.product_logo);
         }
         holder.product_name.setText(product.getName());
         holder.product_xq.setText(product.getDetail());
         holder.text_yj.setText("市场价:"+subZeroAndDot(product.getPrice())+"元");
         holder.text_xj.setText(subZeroAndDot(product.getMoney()));

         double jl = 0;
         if (product.getDistance()!=null){
            jl = product.getDistance().doubleValue()/1000;
         }
         holder.jl_tv.setText(String.format("%.2f", jl)+"km");

         boolean ischeck = false;
         if (!product.isShowTag1()){
            holder.tag_1.setVisibility(View.GONE);
         }else{
            holder.tag_1.setVisibility(View.VISIBLE);
            ischeck = true;
         }

         if (!product.isShowTag2()){
            holder.tag_2.setVisibility(View.GONE);
         }else{
            holder.tag_2.setVisibility(View.VISIBLE);
            ischeck = true;
         }

         if (!product.isShowTag3()){
            holder.tag_3.setVisibility(View.GONE);
         }else{
            holder.tag_3.setVisibility(View.VISIBLE);
            ischeck = true;
         }

         if (!product.isShowTag4()){
            holder.tag_4.setVisibility(View.GONE);
         }else{
            holder.tag_4.setVisibility(View.VISIBLE);
            ischeck = true;
         }
         if(ischeck){
            holder.tag_ll.setVisibility(View.VISIBLE);
         }else{
            holder.tag_ll.setVisibility(View.GONE);
         }
      }

      return convertView;
   }

   public static String subZeroAndDot(String s){
      // Removes all trailing zeros and then a dangling point: "12.500" becomes "12.5", and "12.00"
      // becomes "12." then "12". A point is needed after index 0, so whole numbers like "100" keep
      // their zeros and ".5" is returned unchanged. s must be non-null.
      if(s.indexOf(".") > 0){
         s = s.replaceAll("0+?$", "");//去掉多余的0
         s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
      }
      return s;
   }



   /**
    * Caches the row's child views so that findViewById runs once per inflated row, not on every
    * rebind.
    */
   public final class ViewHolder {
      public ImageView product_logo;
      public TextView product_name;
      public TextView product_xq;
      public TextView text_yj;
      public TextView text_xj;
      public TextView tag_1;
      public TextView tag_2;
      public TextView tag_3;
      public TextView tag_4;
      public TextView jl_tv;
      public LinearLayout ll_layout;
      public ImageView img_hb;
      public LinearLayout one_ll;
      public LinearLayout two_ll;
      public Banner banner;
      public LinearLayout tag_ll;
   }
}
