/*
 * A plain ScrollView subclass with no behavior of its own; both constructors only pass through to
 * ScrollView.
 */
package com.beltevex.mylife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The shop page's scrolling body.
 */
public class ScrollChangedScrollView extends ScrollView {

    public ScrollChangedScrollView(Context context) {
        super(context);
    }

    public ScrollChangedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
