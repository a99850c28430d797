/*
 * Supplies a list widget with one circular image row per string in the given list, where each
 * string is parsed as a URI and loaded by Picasso. getCount sizes the list from the data. getView
 * either inflates a new row and caches its image view in a ViewHolder set as the row's tag, or
 * takes that holder back from a recycled row, and then starts the image load for the requested
 * position.
 */
package com.beltevex.mylife.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltevex.mylife.R;
import com.lzy.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HeadPortraitAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> mData;
    private Context context;

    public HeadPortraitAdapter(Context context, List<String> mData) {
        this.mData = mData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A null list counts as empty, so the list widget asks for no rows.
     */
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


    /**
     * The holder lookup runs findViewById only once per inflated row, and later calls reuse the
     * cached view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.head_portrait,parent,false);

            holder.img_head = convertView.findViewById(R.id.img_head);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Picasso loads into the holder's view, so a reused row gets a new request for the current
        // position's image.
        Picasso.with(context).load(Uri.parse(mData.get(position))).into(holder.img_head);


        return convertView;
    }

    public final class ViewHolder {
        private CircleImageView img_head;
    }
}
