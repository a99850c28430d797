/*
 * Binds a list of string-keyed maps to item_myfollow rows, where one constructor-supplied type, 1,
 * 2 or 3, picks which of three sub-layouts every row shows: a talk entry, a shop or a product.
 * getView inflates each row view once and caches the views of all three layouts in a ViewHolder.
 * On each call it then shows one layout, fills it from the map and wires a click handler. Clicks
 * go to the caller's MyClickListener with the type, the entry's id read under a type-specific key,
 * and the row position.
 */
package com.beltevex.mylife.my.adapter;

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
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyFollowAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's life, so every row takes the same switch branch; it must be
	 * non-null, as the switch unboxes it.
	 */
	private Integer mType;
	private MyClickListener mListener;

	public MyFollowAdapter(Context context, List<Map<String, Object>> data, Integer type, MyClickListener listener) {
		mData = data;
		mType = type;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		if (mData != null)
			return mData.size();
		else
			return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views of all three layouts are looked up here even though only one is shown, so the
		// holder is complete whichever branch binds it; recycled views skip this and read the
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_myfollow, parent, false);
			holder.one_ll = (LinearLayout) convertView.findViewById(R.id.one_ll);
			holder.two_ll = (LinearLayout) convertView.findViewById(R.id.two_ll);
			holder.three_ll = (LinearLayout) convertView.findViewById(R.id.three_ll);
			// 1
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			// 2
			holder.avatar2 = (ImageView) convertView.findViewById(R.id.avatar2);
			holder.title_tv2 = (TextView) convertView.findViewById(R.id.title_tv2);
			holder.ratingBar2 = (XLHRatingBar) convertView.findViewById(R.id.ratingBar2);
			holder.star_tv2 = (TextView) convertView.findViewById(R.id.star_tv2);
			holder.content_tv2 = (TextView) convertView.findViewById(R.id.content_tv2);
			holder.jl_tv2 = (TextView) convertView.findViewById(R.id.jl_tv2);
			// 3
			holder.avatar3 = (ImageView) convertView.findViewById(R.id.avatar3);
			holder.title_tv3 = (TextView) convertView.findViewById(R.id.title_tv3);
			holder.content_tv3 = (TextView) convertView.findViewById(R.id.content_tv3);
			holder.price_tv3 = (TextView) convertView.findViewById(R.id.price_tv3);
			holder.money_tv3 = (TextView) convertView.findViewById(R.id.money_tv3);
			holder.jl_tv3 = (TextView) convertView.findViewById(R.id.jl_tv3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// map and position are final so the click listeners below can capture this row's entry;
		// each bind sets a new listener, which keeps a recycled view tied to the row it currently
		// shows.
		final Map<String, Object> map = mData.get(position);
		// Each branch sets the visibility of all three layouts, so a bound row shows exactly one
		// of them; a type outside 1 to 3 binds nothing and leaves the row as inflated.
		switch (mType) {
		case 1:
			holder.one_ll.setVisibility(View.VISIBLE);
			holder.two_ll.setVisibility(View.GONE);
			holder.three_ll.setVisibility(View.GONE);
			// The avatar text is parsed as a URI and Picasso loads it into the row's image view.
			String avatar = String.valueOf(map.get("avatar"));
			if (avatar != null) {
				Picasso.with(context).load(Uri.parse(avatar)).into(holder.avatar);
			}
			holder.title_tv.setText(String.valueOf(map.get("talk_content")));

			// The subtitle joins nickname and talk_time with one space, so nickname "A" and
			// talk_time "09:30" give "A 09:30".
			holder.time_tv.setText(map.get("nickname") + " " + map.get("talk_time"));
			holder.star_tv2.setText(map.get("fen") + "分");
			holder.content_tv2.setText(String.valueOf(map.get("shop_special")));
			holder.one_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports type "1" and the talk_id of the captured map, so the id belongs to
					// this row even after the list scrolls.
					mListener.myOnClick(String.valueOf(mType), String.valueOf(map.get("talk_id")), position);
				}
			});
			break;
		case 2:
			holder.two_ll.setVisibility(View.VISIBLE);
			holder.one_ll.setVisibility(View.GONE);
			holder.three_ll.setVisibility(View.GONE);
			String avatar2 = String.valueOf(map.get("shop_pic_small"));
			if (avatar2 != null) {
				Picasso.with(context).load(Uri.parse(avatar2)).into(holder.avatar2);
			}
			holder.title_tv2.setText(String.valueOf(map.get("shop_name")));
			holder.two_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shop rows report type "2" and their shop_id.
					mListener.myOnClick(String.valueOf(mType), String.valueOf(map.get("shop_id")), position);
				}
			});
			break;
		case 3:
			holder.three_ll.setVisibility(View.VISIBLE);
			holder.one_ll.setVisibility(View.GONE);
			holder.two_ll.setVisibility(View.GONE);
			String avatar3 = String.valueOf(map.get("product_picture"));
			if (avatar3 != null) {
				Picasso.with(context).load(Uri.parse(avatar3)).into(holder.avatar3);
			}
			holder.title_tv3.setText(String.valueOf(map.get("product_name")));
			holder.content_tv3.setText(String.valueOf(map.get("product_special")));
			// product_money and product_price are parsed only past this check. parseDouble throws
			// NumberFormatException on empty or non-numeric text. For example, "12.5" shows as
			// "¥12.50". Without a price both price views are emptied, so a recycled row keeps none.
			if (!String.valueOf(map.get("product_money")).equals("")) {
				holder.price_tv3.setText("¥" + String.format("%.2f", Double.parseDouble(String.valueOf(map.get("product_money")))));
				holder.money_tv3.setText("门市价：" + String.format("%.2f", Double.parseDouble(String.valueOf(map.get("product_price")))) + "元");
				
				holder.title_tv.setText(String.valueOf(map.get("talk_content")));
			} else {
				holder.price_tv3.setText("");
				holder.money_tv3.setText("");
			}
			
			holder.three_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Product rows report type "3" and their product_id.
					mListener.myOnClick(String.valueOf(mType), String.valueOf(map.get("product_id")), position);
				}
			});
			break;
		}

		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout one_ll, two_ll, three_ll;
		public ImageView avatar, avatar2, avatar3;
		public TextView title_tv, time_tv, title_tv2, star_tv2, content_tv2, jl_tv2, title_tv3, content_tv3, price_tv3, money_tv3, jl_tv3;
		public XLHRatingBar ratingBar2;
	}

	/**
	 * Declared as an abstract class, so callers subclass it; myOnClick receives the type as text,
	 * the entry id as text and the row position.
	 */
	public static abstract class MyClickListener {
		public abstract void myOnClick(String type, String id, Integer position);
	}

}
