/*
 * A LinearLayout fixed to vertical orientation; addItem appends a view below the existing ones.
 */
package com.beltevex.mylife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout whose content is added item by item.
 */
public class ExpandableLinearLayout extends LinearLayout {

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor delegates here, so both ways of creating it are vertical.
        setOrientation(VERTICAL);
    }

    public void addItem(View view) {
        addView(view);
    }
}
