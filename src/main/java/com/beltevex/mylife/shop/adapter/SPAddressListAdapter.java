/*
 * Shows consignee addresses in rows and sends each row's three actions to a listener given at
 * construction. The list starts empty and is replaced whole by setData, which also triggers a
 * redraw. Every bind sets the text, the default marker and three new click listeners that each
 * capture that row's address object, so a recycled row reports the address it currently shows.
 */
package com.beltevex.mylife.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.SPConsigneeAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Consignee addresses; each row's 删除 / 编辑 / 设为默认 go to the listener.
 */
public class SPAddressListAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 before setData is called; setData keeps the
     * list it is given, and passing null would throw on the next getCount.
     */
    private List<SPConsigneeAddress> mData = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Must be non-null by the time any of the three actions is tapped, since it is called
     * directly.
     */
    private AddressListListener mListener;

    public interface AddressListListener {
        void onItemDelete(SPConsigneeAddress consignee);

        void onItemEdit(SPConsigneeAddress consignee);

        void onItemSetDefault(SPConsigneeAddress consignee);
    }

    public SPAddressListAdapter(Context context, AddressListListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    public void setData(List<SPConsigneeAddress> data) {
        // The given list itself is kept, not a copy, so later changes to it appear at the next
        // redraw.
        this.mData = data;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sp_address, parent, false);
            holder = new ViewHolder();
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
            holder.default_tv = (TextView) convertView.findViewById(R.id.default_tv);
            holder.addr_tv = (TextView) convertView.findViewById(R.id.addr_tv);
            holder.set_default_tv = (TextView) convertView.findViewById(R.id.set_default_tv);
            holder.edit_tv = (TextView) convertView.findViewById(R.id.edit_tv);
            holder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SPConsigneeAddress consignee = mData.get(position);
        // The name gets 女士 when getSex equals 女 and 先生 for any other value, null included; equals
        // is called on the literal, so a null sex does not throw.
        holder.name_tv.setText(consignee.getConsignee() + ("女".equals(consignee.getSex()) ? " 女士" : " 先生"));
        holder.phone_tv.setText(consignee.getMobile());
        // The address and the door detail are joined with a single space.
        holder.addr_tv.setText(consignee.getAddress() + " " + consignee.getMenpai());
        // Only the string "1" counts as default. Exactly one of the two views is visible: the
        // default badge for the default address, and the set-default action for all other
        // addresses.
        boolean isDefault = "1".equals(consignee.getIsDefault());
        holder.default_tv.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        holder.set_default_tv.setVisibility(isDefault ? View.GONE : View.VISIBLE);
        // Listeners are set on every bind, replacing those left from whatever address this
        // recycled row showed before.
        holder.set_default_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemSetDefault(consignee);
            }
        });
        holder.edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemEdit(consignee);
            }
        });
        holder.del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemDelete(consignee);
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        public TextView name_tv, phone_tv, default_tv, addr_tv, set_default_tv, edit_tv, del_tv;
    }
}
