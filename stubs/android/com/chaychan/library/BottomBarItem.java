// Stand-in for com.chaychan BottomBarItem (not served by any registry): one tab of BottomBarLayout, an icon over a title.
package com.chaychan.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Reads android:text (title), android:src (icon), android:icon (selected icon), android:textColor (may select on state_selected). */
public class BottomBarItem extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.textColor, android.R.attr.src, android.R.attr.text};
    private final ImageView imageView;
    private final TextView textView;
    private int iconNormalResourceId, iconSelectedResourceId;

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The chaychan BottomBarItem takes its icons, title and colours from its own custom
        // attributes; this stub reads the platform attributes listed in ATTRS instead.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        iconSelectedResourceId = a.getResourceId(0, 0);
        ColorStateList color = a.getColorStateList(1);
        iconNormalResourceId = a.getResourceId(2, 0);
        CharSequence text = a.getText(3);
        a.recycle();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(color != null ? color : new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFFE83E3E, 0xFF666666}));
        addView(textView);
        setStatus(false);
    }

    public void setIconSelectedResourceId(int resId) {
        iconSelectedResourceId = resId;
    }

    /** true shows the selected icon and title colour, false the normal ones. */
    public void setStatus(boolean isSelected) {
        int res = isSelected && iconSelectedResourceId != 0 ? iconSelectedResourceId : iconNormalResourceId;
        if (res != 0) imageView.setImageResource(res);
        textView.setSelected(isSelected);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
