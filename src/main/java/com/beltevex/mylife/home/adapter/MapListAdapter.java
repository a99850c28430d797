/*
 * Binds a list of string-keyed maps to rows of the item_map layout, showing each map's shop_name
 * as text and loading its shop_pic_small URL through Picasso into an icon. Views are recycled
 * through a ViewHolder stored as the row's tag, and subZeroAndDot is a standalone string helper
 * for trimming decimal numbers.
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
import com.beltevex.mylife.utils.RangleTransForm;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class MapListAdapter extends BaseAdapter {
	private List<Map<String,Object>> mDatas=new ArrayList<Map<String,Object>>();
	private LayoutInflater inflater;
	private Context mContext;

	public MapListAdapter(Context c, List<Map<String,Object>> datas) {
		inflater = LayoutInflater.from(c);
		mContext=c;
		// Keeps the caller's list itself, so later changes to it appear once notifyDataSetChanged
		// is called.
		this.mDatas = datas;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_map, parent, false);
			holder = new ViewHolder();
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String,Object> map=mDatas.get(position);
		LogUtil.d(map.toString());
		// String.valueOf turns a missing shop_name into the text "null".
		holder.title_tv.setText(String.valueOf(map.get("shop_name")));
		if(map.get("shop_pic_small") !=null){
			Picasso.with(mContext).load(Uri.parse(String.valueOf(map.get("shop_pic_small")))).transform(new RangleTransForm(32)).into(holder.icon_iv);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView title_tv;
		ImageView icon_iv;
	}

	/**
	 * Trims trailing zeros after a decimal point, then a dangling point: "12.500" becomes "12.5"
	 * and "3.000" becomes "3". Strings with no point, or with the point at index 0, are returned
	 * unchanged.
	 */
	public static String subZeroAndDot(String s) {
		if (s.indexOf(".") > 0) {
			//去掉多余的0
			s = s.replaceAll("0+?$", "");
			//如最后一位是.则去掉
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}
}
