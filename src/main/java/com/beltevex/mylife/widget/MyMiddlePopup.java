/*
 * Builds a dropdown list of circle names from a list of ScopeCircle and checks the entry at
 * selectIndex. A tap closes the popup, then passes the tapped circle and its position to
 * MapFragment.setSelectScope. The constructor measures the list once against half the screen, so
 * the popup's size is fixed when it is built. show then places it under an anchor view.
 */
package com.beltevex.mylife.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltevex.mylife.home.MapFragment;
import com.beltevex.mylife.model.ScopeCircle;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup under the title listing the saved life circles, the selected one checked. Tapping a
 * circle hands it and its index to MapFragment.setSelectScope and closes the popup.
 */
public class MyMiddlePopup extends PopupWindow {

    public MyMiddlePopup(Context context, int screenW, int screenH, final List<ScopeCircle> circles,
                         Integer selectIndex, final MapFragment fragment) {
        super(context);
        // Names are added in the same order as circles, so an adapter position indexes straight
        // back into circles in the click handler.
        List<String> names = new ArrayList<>();
        for (ScopeCircle circle : circles) {
            names.add(circle.getName());
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        // A null or negative selectIndex leaves every row unchecked.
        if (selectIndex != null && selectIndex >= 0) {
            listView.setItemChecked(selectIndex, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss runs before the callback, so the popup is already closed when
                // setSelectScope reacts.
                dismiss();
                fragment.setSelectScope(circles.get(position), position);
            }
        });
        // Half the screen wide, and at most half the screen high.
        listView.measure(View.MeasureSpec.makeMeasureSpec(screenW / 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenH / 2, View.MeasureSpec.AT_MOST));
        setContentView(listView);
        setWidth(screenW / 2);
        // AT_MOST caps the measured height at screenH / 2, e.g. 640 px on a 1280 px screen. A zero
        // measurement, as from an empty list, falls back to WRAP_CONTENT.
        setHeight(listView.getMeasuredHeight() > 0 ? listView.getMeasuredHeight() : ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets outside touches and the back key dismiss a focusable,
        // outside-touchable PopupWindow.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
