/*
 * Draws a row of tab labels in code and tracks the current index. Call setViewPager first: it
 * creates the tabs that setCurrentTab recolors. With no listener, a tap goes straight to
 * setCurrentTab. With a listener, a tap is only reported as a select or a reselect, and the
 * highlight moves when setCurrentTab is called.
 */
package com.beltevex.mylife.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevex.mylife.utils.OnTabSelectListener;

/**
 * A row of equal-width title tabs; the current one is drawn red. A tap on another tab reports
 * onTabSelect, a tap on the current one onTabReselect.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * Compared with the tapped position to tell a select from a reselect; it changes only through
     * setCurrentTab.
     */
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds all tabs from titles, dropping any earlier ones, and resets the selection to 0. An
     * empty array leaves no tabs, while mCurrentTab is still 0.
     */
    public void setViewPager(String[] titles) {
        removeAllViews();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            // Captured per tab, so each click handler reports its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, pad, 0, pad);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, a tap on another tab recolors nothing by itself.
                    if (mListener == null) {
                        setCurrentTab(position);
                    } else if (position == mCurrentTab) {
                        mListener.onTabReselect(position);
                    } else {
                        mListener.onTabSelect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCurrentTab(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        // The current index is drawn red and the others dark gray; an index outside the range
        // leaves every tab gray.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentTab ? Color.RED : Color.DKGRAY);
        }
    }
}
