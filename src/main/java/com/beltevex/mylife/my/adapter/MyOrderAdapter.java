/*
 * Binds order maps to item_order rows, filling product image, name, time, quantity and price from
 * each map. It then adjusts the row's action button according to an order type supplied to the
 * constructor. Type 1 shows the extra right-hand label and sets the button text; type 2 renders a
 * QR code from hexiao_url through ZXingUtils; types 3 and 4 hide the button. Taps on the button
 * reach the caller's MyClickListener with the row position and type, and addItem appends a batch
 * of rows and refreshes the list.
 */
package com.beltevex.mylife.my.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.google.zxing.client.android.utils.ZXingUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private Context context;
	private LayoutInflater inflater;
	private Integer type;
	private MyClickListener mListener;

	public MyOrderAdapter(Context context, List<Map<String, Object>> data, Integer type, MyClickListener listener) {
		mData = data;
		this.type = type;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order, parent, false);
			convertView.setTag(holder);
			holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.num_tv = (TextView) convertView.findViewById(R.id.num_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.right_tv = (TextView) convertView.findViewById(R.id.right_tv);
			holder.qcard_iv = (ImageView) convertView.findViewById(R.id.qcard_iv);
			holder.submit_tv = (TextView) convertView.findViewById(R.id.submit_tv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mData.get(position);
		String picture = String.valueOf(map.get("product_picture"));
		if (picture != null) {
			Picasso.with(context).load(Uri.parse(picture)).into(holder.icon_iv);
		}
		// right_tv is hidden before the switch so that only type 1 shows it; a recycled row starts
		// hidden again on every bind.
		holder.right_tv.setVisibility(View.GONE);
		holder.name_tv.setText(String.valueOf(map.get("order_product_name")));
		holder.time_tv.setText(String.valueOf(map.get("order_time")));
		holder.num_tv.setText(String.valueOf(map.get("goumai_num")));
		// order_price must be numeric text, or parseDouble throws NumberFormatException; that
		// includes the text "null" that String.valueOf yields for a missing key. "8" shows as
		// "8.00".
		holder.price_tv.setText(String.format("%.2f", Double.parseDouble(String.valueOf(map.get("order_price")))));

		switch (type) {
		case 1:
			holder.right_tv.setVisibility(View.VISIBLE);
			holder.submit_tv.setText("立即付款");
			break;
		case 2:
			holder.qcard_iv.setVisibility(View.VISIBLE);
			// A QR bitmap is built on every bind of a type 2 row, from that row's hexiao_url text.
			Bitmap qrcodeBitmap = ZXingUtils.createQRImage(String.valueOf(map.get("hexiao_url")));
			holder.qcard_iv.setImageBitmap(qrcodeBitmap);
			
			holder.submit_tv.setText("二维码");
			break;
		case 3:
			holder.submit_tv.setVisibility(View.GONE);
			break;
		case 4:
			holder.submit_tv.setVisibility(View.GONE);
			break;
		}

		// The listener is attached for every type, including 3 and 4, where the button is hidden.
		holder.submit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.myOnClick(position, type);
			}
		});

		return convertView;
	}

	/**
	 * Appends each map in order and calls notifyDataSetChanged once, so the list redraws after the
	 * whole batch.
	 */
	public void addItem(List<Map<String, Object>> addList) {
		for (int i = 0; i < addList.size(); i++) {
			mData.add(addList.get(i));
		}
		notifyDataSetChanged();
	}

	public static abstract class MyClickListener {
		public abstract void myOnClick(int position, Integer type);
	}

	public final class ViewHolder {
		public ImageView icon_iv, qcard_iv;
		public TextView name_tv, time_tv, num_tv, price_tv, right_tv, submit_tv;
	}
}
