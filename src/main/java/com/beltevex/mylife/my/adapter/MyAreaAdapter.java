/*
 * Feeds a list of ScopeCircle entries to an AdapterView, with one item_area row per entry that
 * shows only the entry's name. Rows are recycled through a ViewHolder stored in each row view's
 * tag.
 */
package com.beltevex.mylife.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.ScopeCircle;

import java.util.ArrayList;

public class MyAreaAdapter extends BaseAdapter {
	private ArrayList<ScopeCircle> mData;
	private Context context;
	private LayoutInflater inflater;
	public MyAreaAdapter(Context context, ArrayList<ScopeCircle> data) {
		mData = data;
		inflater = LayoutInflater.from(context);
		this.context=context;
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
	
	/**
	 * Appends to the backing list without calling notifyDataSetChanged, so the caller must call it
	 * before the list redraws with the new row.
	 */
	public void addItem(ScopeCircle item) {
		mData.add(item);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row gets its holder attached as tag; a recycled convertView already carries one,
		// so the name view lookup runs once per row view, not once per bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_area, parent, false);
			convertView.setTag(holder);
			holder.area_name = (TextView) convertView.findViewById(R.id.item_tv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.area_name.setText(mData.get(position).getName());
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView area_name;
	}
	
}
