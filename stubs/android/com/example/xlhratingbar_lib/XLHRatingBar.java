// Stand-in for XLHRatingBar (com.example.xlhratingbar_lib, not served by any registry): five stars, countNum of them lit; a tap sets it.
package com.example.xlhratingbar_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XLHRatingBar extends LinearLayout implements View.OnClickListener {
    private int countNum = 5;

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 5; i++) {
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(20);
            star.setOnClickListener(this);
            addView(star);
        }
        setCountNum(countNum);
    }

    @Override
    public void onClick(View star) {
        setCountNum(indexOfChild(star) + 1);
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < countNum ? 0xFFFFB400 : 0xFFCCCCCC);
        }
    }

    public int getCountNum() {
        return countNum;
    }
}
