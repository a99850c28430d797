package com.beltevex.mylife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout of a top view, a tab indicator and a content view. Dragging up scrolls the
 * top view away until the indicator sticks at the top; dragging down brings it back. A drag down
 * with the top view fully shown is reported as a pull (pullDownDistance, then (0, true) on
 * release); a drag up is reported through pullUp.
 */
public class StickyView extends LinearLayout {

    public interface PullDownWithUpListener {
        void pullUp(float distance);

        void pullDownDistance(float distance, boolean isFinish);
    }

    private PullDownWithUpListener listener;
    private int touchSlop;
    private float downY, lastY;
    private boolean dragging, pulling;

    public StickyView(Context context) {
        this(context, null);
    }

    public StickyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullDownListener(PullDownWithUpListener listener) {
        this.listener = listener;
    }

    private int topHeight() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content view fills the height below the indicator, so it fills the screen once stuck.
        if (getChildCount() > 2) {
            int h = getMeasuredHeight() - getChildAt(1).getMeasuredHeight();
            getChildAt(2).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY));
            setMeasuredDimension(getMeasuredWidth(), topHeight() + getChildAt(1).getMeasuredHeight() + h);
        }
    }

    private static boolean canScrollUp(View v) {
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).isShown() && canScrollUp(g.getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean stuck = getScrollY() >= topHeight();
                    if ((dy < 0 && !stuck) || (dy > 0 && (!stuck || getChildCount() < 3 || !canScrollUp(getChildAt(2))))) {
                        dragging = true;
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (!dragging && Math.abs(ev.getY() - downY) <= touchSlop) return true;
                dragging = true;
                lastY = ev.getY();
                if (getScrollY() == 0 && dy > 0 || pulling) {
                    // Top view fully shown: the drag is a pull, measured from where it began.
                    if (!pulling) downY = ev.getY() - dy;
                    pulling = ev.getY() - downY > 0;
                    if (listener != null) listener.pullDownDistance(Math.max(ev.getY() - downY, 0), false);
                } else {
                    scrollTo(0, (int) Math.max(0, Math.min(topHeight(), getScrollY() - dy)));
                    if (dy < 0 && listener != null) listener.pullUp(-dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && listener != null) listener.pullDownDistance(0, true);
                pulling = false;
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
