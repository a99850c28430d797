/*
 * Feeds a ViewPager from a list of prebuilt GridViews, one per page. instantiateItem attaches the
 * list's view to the container and returns that same view as the page key. That is why
 * isViewFromObject compares by identity, and why destroyItem detaches the view so it can be
 * attached again later.
 */
package com.beltevex.mylife.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class SQViewPagerAdapter extends PagerAdapter {
    private List<GridView> mList = new ArrayList<>();

    public SQViewPagerAdapter(List<GridView> mList) {
        super();
        this.mList = mList;
    }

    @Override
    public int getCount() {
        if(mList==null){
            return 0;
        }else {
            return mList.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView mGridView = mList.get(position);
        container.addView(mGridView);
        return mGridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
