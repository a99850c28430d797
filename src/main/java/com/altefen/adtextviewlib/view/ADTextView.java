/*
 * Rotates a list of strings through one child TextView, showing the next entry every interval
 * milliseconds on the main thread. init copies the list, shows entry 0 and starts the cycle. The
 * runnable next then advances index with wrap-around, shows that entry and posts itself again.
 * Attaching and detaching the view stop and restart the cycle, and every shown entry is handed to
 * the listener, which may restyle the TextView.
 */
package com.altefen.adtextviewlib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述        ： 滚动公告，每隔 interval 毫秒依次显示下一条
 */
public class ADTextView extends FrameLayout {
    /**
     * Read each time a post is made, so a new value applies from the next scheduling on; a delay
     * already pending keeps the old value.
     */
    private int interval = 3000;
    private final List<String> texts = new ArrayList<>();
    private OnAdChangeListener onAdChangeListener;
    private int index;
    private final TextView textView;
    /**
     * Bound to the main looper, so next, and the setText it triggers, run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Posted only when there are at least two texts, so the modulo never divides by zero;
            // with 3 texts index runs 0, 1, 2, 0.
            index = (index + 1) % texts.size();
            show();
            handler.postDelayed(this, interval);
        }
    };

    public ADTextView(Context context) {
        this(context, null);
    }

    public ADTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 切换间隔（毫秒）
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void init(List<String> texts, OnAdChangeListener onAdChangeListener) {
        this.texts.clear();
        this.texts.addAll(texts);
        this.onAdChangeListener = onAdChangeListener;
        index = 0;
        // Cancelling first keeps a second init from leaving two cycles running at once.
        handler.removeCallbacks(next);
        if (this.texts.isEmpty()) {
            return;
        }
        show();
        // A single text is shown once, with no timer.
        if (this.texts.size() > 1) {
            handler.postDelayed(next, interval);
        }
    }

    private void show() {
        textView.setText(texts.get(index));
        if (onAdChangeListener != null) {
            onAdChangeListener.DiyTextView(textView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the full delay without resetting index, so the rotation resumes at the entry
        // shown before detaching.
        handler.removeCallbacks(next);
        if (texts.size() > 1) {
            handler.postDelayed(next, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
