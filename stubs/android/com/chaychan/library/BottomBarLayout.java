// Stand-in for com.chaychan BottomBarLayout (not served by any registry): a row of BottomBarItem tabs bound to a ViewPager.
package com.chaychan.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomBarLayout extends LinearLayout implements View.OnClickListener {
    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }

    private final List<BottomBarItem> items = new ArrayList<>();
    private ViewPager viewPager;
    private OnItemSelectedListener listener;
    private boolean smoothScroll = true;
    private int current;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomBarItem) {
                items.add((BottomBarItem) getChildAt(i));
                getChildAt(i).setOnClickListener(this);
            }
        }
        updateTabState(current);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        updateTabState(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int position = items.indexOf(v);
        if (position == current || viewPager == null) {
            select(position); // a tap on the current tab is reported too
        } else {
            viewPager.setCurrentItem(position, smoothScroll); // reported through onPageSelected
        }
    }

    private void select(int position) {
        int previous = current;
        updateTabState(position);
        if (listener != null) listener.onItemSelected(items.get(position), previous, position);
    }

    public void updateTabState(int position) {
        current = position;
        for (int i = 0; i < items.size(); i++) items.get(i).setStatus(i == position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public int getCurrentItem() {
        return current;
    }

    public BottomBarItem getBottomItem(int position) {
        return items.get(position);
    }
}
