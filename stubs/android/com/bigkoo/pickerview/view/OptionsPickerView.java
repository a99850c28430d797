// Stand-in for PickerView's OptionsPickerView (com.bigkoo.pickerview, not served by any registry): a dialog of up to three linked wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/** Options show IPickerViewData.getPickerViewText(), or toString(); the second and third wheels follow the ones before. */
public class OptionsPickerView {
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    public OptionsPickerView(Context context, String title, final OnOptionsSelectListener listener) {
        // A centred Dialog here, where the library by default shows the picker sliding up at the
        // bottom of the activity window.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        bar.addView(cancel);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(context);
        ok.setText("确定");
        bar.addView(ok);
        root.addView(bar);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int next = i + 1;
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(next);
                }
            });
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            }
        });
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    /**
     * Only takes effect after setPicker, because NumberPicker clamps each value to its current
     * range; the library keeps the selection and applies it when setPicker is called, so there
     * either order works.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setValue(option1);
        fill(1);
        wheels[1].setValue(option2);
        fill(2);
        wheels[2].setValue(option3);
    }

    public void show() {
        dialog.show();
    }

    /** Refills the wheels from level on with the options under the current choices; a wheel without options is hidden. */
    private void fill(int level) {
        for (int i = level; i < 3; i++) {
            int a = wheels[0].getValue(), b = wheels[1].getValue();
            List<?> items = i == 0 ? options1
                    : i == 1 ? (options2 == null || a >= options2.size() ? null : options2.get(a))
                    : (options3 == null || a >= options3.size() || b >= options3.get(a).size() ? null : options3.get(a).get(b));
            wheels[i].setVisibility(items == null ? View.GONE : View.VISIBLE);
            String[] texts = new String[items == null || items.isEmpty() ? 1 : items.size()];
            texts[0] = "";
            for (int j = 0; items != null && j < items.size(); j++) {
                Object o = items.get(j);
                texts[j] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
            }
            wheels[i].setDisplayedValues(null);
            wheels[i].setMinValue(0);
            wheels[i].setMaxValue(texts.length - 1);
            wheels[i].setDisplayedValues(texts);
            wheels[i].setValue(0);
        }
    }
}
