/*
 * Shows a list of strings in a dialog built in code: a ListView of names above a cancel button,
 * stretched across the bottom of the window. A tap on a name dismisses the dialog and then passes
 * the ListView's click arguments unchanged to the listener given to the constructor. The cancel
 * button or a touch outside only dismisses. All views are built in onCreate, so the names are read
 * when the dialog is first shown.
 */
package com.beltevex.mylife.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * A dialog at the bottom of the screen listing names, with a 取消 button under them. Tapping a
 * name closes the dialog and passes the tap to the listener.
 */
public class SelectDialog extends Dialog {

    public interface SelectDialogListener {
        /**
         * Receives the ListView's own arguments; position indexes the names list passed to the
         * constructor.
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private Activity mActivity;
    private SelectDialogListener mListener;
    private List<String> mName;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        mActivity = activity;
        mListener = listener;
        mName = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        ListView listView = new ListView(mActivity);
        listView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, mName));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss is called before the listener runs, so the listener may open another
                // dialog of its own.
                dismiss();
                mListener.onItemClick(parent, view, position, id);
            }
        });
        Button cancel = new Button(mActivity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(listView);
        root.addView(cancel);
        setContentView(root);
        // Window settings come after setContentView. BOTTOM gravity with MATCH_PARENT width
        // stretches the dialog along the bottom edge, and its height follows the list and the
        // button.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }
}
