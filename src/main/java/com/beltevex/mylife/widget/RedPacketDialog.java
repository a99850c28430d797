/*
 * Builds a red dialog in code with a greeting and one button. The button's own label carries the
 * dialog's state: the first tap reveals the amount held in money and relabels the button, and the
 * next tap dismisses the dialog.
 */
package com.beltevex.mylife.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The grabbed red packet: it opens closed with a 開 button; tapping it shows the amount won,
 * and the button then closes the dialog.
 */
public class RedPacketDialog extends Dialog {

    /**
     * Shown as given, followed by 元; it is neither parsed nor formatted.
     */
    private String money;

    public RedPacketDialog(Context context, int themeResId, String money) {
        super(context, themeResId);
        this.money = money;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set; setContentView comes last in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 24 dp converted to pixels; at density 3.0 that gives 72 px of padding on each side.
        int pad = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.rgb(0xD8, 0x40, 0x3A));
        root.setPadding(pad, pad, pad, pad);
        final TextView text_tv = new TextView(getContext());
        text_tv.setTextColor(Color.rgb(0xFF, 0xE2, 0xB1));
        text_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        text_tv.setGravity(Gravity.CENTER);
        text_tv.setText("恭喜发财，大吉大利");
        final Button open_btn = new Button(getContext());
        open_btn.setText("開");
        root.addView(text_tv);
        root.addView(open_btn);
        open_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the label reads 開 the packet is closed. After the switch to 关闭, any tap
                // closes the dialog.
                if (open_btn.getText().toString().equals("開")) {
                    text_tv.setText("恭喜您抢到\n" + money + "元");
                    open_btn.setText("关闭");
                } else {
                    dismiss();
                }
            }
        });
        setContentView(root);
    }
}
