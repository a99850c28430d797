package com.beltevex.mylife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The page's ScrollView; callers read its scroll position.
 */
public class MyNetScrollview extends ScrollView {

    public MyNetScrollview(Context context) {
        super(context);
    }

    public MyNetScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
