/*
 * Provides a fragment holding a vertical RecyclerView with divider lines and 50 fixed rows. Each
 * row is an empty TextView 320 pixels tall, created in code rather than from a layout. The integer
 * type is passed in through newInstance's arguments and read back in onCreate.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;

public class TabFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private Integer type;
    private Context context;
    /**
     * Stores type in the arguments Bundle under "type", so the value survives the fragment being
     * recreated from its arguments.
     */
    public static TabFragment newInstance(Integer type) {
        TabFragment tabFragment = new TabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default of 0 applies only when the key is missing. If there are no arguments at
            // all, type stays null.
            type = getArguments().getInt("type",0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(type==0){
            inflater.inflate(R.layout.fragment_tab,null,false);

        }
        View view = inflater.inflate(R.layout.fragment_tab,null,false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickyNavLayout_innerScrollview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置分隔线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(new RecyclerView.Adapter<MyHolder>() {
            @Override
            public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                // The height value is in pixels, because LayoutParams take raw pixel sizes, so
                // each row's on-screen size varies with screen density.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320);
                textView.setLayoutParams(layoutParams);
                return new MyHolder(textView);
            }

            @Override
            public void onBindViewHolder(MyHolder holder, int position) {
                TextView textView = (TextView) holder.itemView;
            }

            @Override
            public int getItemCount() {
                // The row count is fixed at 50 and does not depend on type or any data.
                return 50;
            }
        });
        return view ;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        public MyHolder(View itemView) {
            super(itemView);
        }
    }
}
