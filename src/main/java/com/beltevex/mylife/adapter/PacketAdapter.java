/*
 * Supplies BaseAdapter rows for a list of Packet objects, every row being the same inflated layout
 * with nothing bound to it. The caller's list is held directly, so entries added through addItem
 * or changed from outside appear after the next refresh.
 */
package com.beltevex.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.Packet;

import java.util.ArrayList;

/**
 * Red packet list rows. Packet has no fields yet, so each row is the plain item_packet view.
 */
public class PacketAdapter extends BaseAdapter {
    private ArrayList<Packet> mData;
    private LayoutInflater inflater;

    public PacketAdapter(Context context, ArrayList<Packet> data) {
        // Kept by reference rather than copied, so addItem also changes the caller's list.
        this.mData = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only for fresh rows; a recycled view is returned as it is.
            convertView = inflater.inflate(R.layout.item_packet, parent, false);
        }
        return convertView;
    }

    // The caller refreshes with notifyDataSetChanged after adding.
    public void addItem(Packet packet) {
        mData.add(packet);
    }
}
