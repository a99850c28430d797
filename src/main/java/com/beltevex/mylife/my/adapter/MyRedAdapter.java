/*
 * Binds maps to item_red rows, where one type supplied to the constructor picks the layout that
 * every row uses. Type 1 shows an amount summary with shop name and text; type 2 shows a person's
 * avatar, nickname, amount and time. getView caches the views of both layouts in a ViewHolder kept
 * in the row's tag, and addItem appends a batch and refreshes the list.
 */
package com.beltevex.mylife.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.utils.MyApplication;

import java.util.List;
import java.util.Map;

public class MyRedAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction and unboxed by the switch, so it must be non-null; values other than 1
	 * or 2 leave rows unbound.
	 */
	private Integer type;

	public MyRedAdapter(Context context, List<Map<String, Object>> data, Integer type) {
		mData = data;
		this.type = type;
		inflater = LayoutInflater.from(context);
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_red, parent, false);
			convertView.setTag(holder);
			holder.one_ll = (LinearLayout) convertView.findViewById(R.id.one_ll);
			holder.two_ll = (LinearLayout) convertView.findViewById(R.id.two_ll);
			holder.one_price_tv = (TextView) convertView.findViewById(R.id.one_price_tv);
			holder.one_sj_tv = (TextView) convertView.findViewById(R.id.one_sj_tv);
			holder.one_con_tv = (TextView) convertView.findViewById(R.id.one_con_tv);
			holder.one_down_tv = (TextView) convertView.findViewById(R.id.one_down_tv);
			holder.two_icon_iv = (ImageView) convertView.findViewById(R.id.two_icon_iv);
			holder.two_name_tv = (TextView) convertView.findViewById(R.id.two_name_tv);
			holder.two_time_tv = (TextView) convertView.findViewById(R.id.two_time_tv);
			holder.two_price_tv = (TextView) convertView.findViewById(R.id.two_price_tv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mData.get(position);
		switch (type) {
		case 1:
			holder.one_ll.setVisibility(View.VISIBLE);
			holder.two_ll.setVisibility(View.GONE);
			
			// total_money and qiang_money must be numeric text, or parseDouble throws
			// NumberFormatException; total_money "5" shows as "¥5.00", and qiang_money "2.5" puts
			// "2.50" before the trailing 元.
			holder.one_price_tv.setText("¥" + String.format("%.2f", Double.parseDouble(String.valueOf(map.get("total_money")))));
			holder.one_sj_tv.setText(String.valueOf(map.get("shop_name")));
			holder.one_con_tv.setText("或可提现" + String.format("%.2f", Double.parseDouble(String.valueOf(map.get("qiang_money")))) + "元");
			holder.one_down_tv.setText(String.valueOf(map.get("content")));
			
			break;
		case 2:
			holder.two_ll.setVisibility(View.VISIBLE);
			holder.one_ll.setVisibility(View.GONE);
			String picture = String.valueOf(map.get("avatar"));
			if (picture != null) {
				// The avatar image is loaded through showImage on the application-wide
				// MyApplication instance rather than through Picasso.
				MyApplication.getInstance().showImage(context, holder.two_icon_iv, picture);
			}
			holder.two_name_tv.setText(String.valueOf(map.get("nickname")));
			// quan_money is formatted to two decimals with 元 appended, so "3" shows as "3.00元".
			holder.two_price_tv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(map.get("quan_money")))) + "元");
			holder.two_time_tv.setText(String.valueOf(map.get("quan_time")));
			
			break;
		}

		return convertView;
	}

	/**
	 * Appends the batch in order and notifies once; the list passed in must be non-null.
	 */
	public void addItem(List<Map<String, Object>> addList) {
		for (int i = 0; i < addList.size(); i++) {
			mData.add(addList.get(i));
		}
		notifyDataSetChanged();
	}
	
	public final class ViewHolder {
		public LinearLayout one_ll,two_ll;
		public TextView one_price_tv,one_sj_tv,one_con_tv,one_down_tv,two_name_tv,two_time_tv,two_price_tv;
		public ImageView two_icon_iv;
	}
}
