/*
 * Builds five NumberPicker wheels in code and shows them in an AlertDialog, with year, month and
 * day in an inner row that setDatePickerGone hides as one. Changing year or month refits the day
 * wheel to that month's length.
 */
package com.beltevex.mylife.wheelview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A dialog with wheels for year, month, day, hour and minute. On 确定 it hands the choice to
 * the callback as "yyyy-MM-dd HH:mm", or "HH:mm" once setDatePickerGone hid the date wheels.
 */
public class DateChooseWheelViewDialog {

    public interface DateChooseInterface {
        void getDateTime(String time, boolean longTimeChecked);
    }

    private Context context;
    private DateChooseInterface dateChooseInterface;
    /**
     * Read only when the dialog is shown, so setDateDialogTitle must come before
     * showDateChooseDialog.
     */
    private String title = "";
    private LinearLayout dateLayout, wheels;
    private NumberPicker year, month, day, hour, minute;

    public DateChooseWheelViewDialog(Context context, DateChooseInterface dateChooseInterface) {
        this.context = context;
        this.dateChooseInterface = dateChooseInterface;
        Calendar c = Calendar.getInstance();
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        dateLayout = new LinearLayout(context);
        wheels.addView(dateLayout);
        // Years run from ten before to ten after the current year, starting on the current one.
        year = wheel(dateLayout, c.get(Calendar.YEAR) - 10, c.get(Calendar.YEAR) + 10, c.get(Calendar.YEAR));
        // Calendar counts months from 0, so the wheel shows 1 to 12 and the listener below
        // subtracts 1 again.
        month = wheel(dateLayout, 1, 12, c.get(Calendar.MONTH) + 1);
        day = wheel(dateLayout, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
        hour = wheel(wheels, 0, 23, c.get(Calendar.HOUR_OF_DAY));
        minute = wheel(wheels, 0, 59, c.get(Calendar.MINUTE));
        NumberPicker.OnValueChangeListener monthDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar m = Calendar.getInstance();
                // Clearing drops the current time's fields, so with day 1 only the chosen year and
                // month decide the maximum, e.g. 2024 and 2 give 29, 2023 and 2 give 28.
                m.clear();
                m.set(year.getValue(), month.getValue() - 1, 1);
                // NumberPicker lowers the shown day when it exceeds the new maximum, e.g. 31
                // becomes 30 on moving to April.
                day.setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(monthDays);
        month.setOnValueChangedListener(monthDays);
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        parent.addView(picker);
        return picker;
    }

    public void setDatePickerGone() {
        // The hidden wheels keep their values; 确定 checks this visibility to leave the date out.
        dateLayout.setVisibility(LinearLayout.GONE);
    }

    public void setDateDialogTitle(String title) {
        this.title = title;
    }

    public void showDateChooseDialog() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Two-digit padding, e.g. hour 9 and minute 5 give "09:05"; with the date
                        // shown, 2024, 3 and 7 prefix "2024-03-07 ".
                        String time = String.format("%02d:%02d", hour.getValue(), minute.getValue());
                        if (dateLayout.getVisibility() != LinearLayout.GONE) {
                            time = String.format("%d-%02d-%02d ", year.getValue(), month.getValue(), day.getValue()) + time;
                        }
                        // There is no 长期 option in this dialog.
                        dateChooseInterface.getDateTime(time, false);
                    }
                }).show();
    }
}
