package com.beltevex.mylife.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The 获取验证码 button. start() disables it and counts 60 s down as "Ns", then it shows
 * 获取验证码 again. onCreate()/onDestroy() follow the owning activity.
 */
public class ValidateCodeView extends Button {

    private static final String TEXT = "获取验证码";
    private CountDownTimer timer;

    public ValidateCodeView(Context context) {
        this(context, null);
    }

    public ValidateCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT);
    }

    public void onCreate() {
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(TEXT);
                setEnabled(true);
            }
        };
    }

    public void start() {
        setEnabled(false);
        timer.start();
    }

    public void onDestroy() {
        timer.cancel();
    }
}
