// Stand-in for handmark PullToRefreshBase (not served by any registry): a view that asks for a refresh when pulled past its start or end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private final TextView header, footer;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = state(context, "正在刷新...");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = state(context, "正在加载...");
    }

    private TextView state(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Called by the subclass when the user pulls past the start (down) or the end of the content. */
    protected void onPulled(boolean down) {
        // The handmark library starts a refresh only after the view is pulled past a threshold and
        // then released; this stub starts one as soon as the subclass reports an over-scroll.
        if (refreshing || listener == null
                || (mode != Mode.BOTH && mode != (down ? Mode.PULL_FROM_START : Mode.PULL_FROM_END))) return;
        refreshing = true;
        (down ? header : footer).setVisibility(VISIBLE);
        if (down) listener.onPullDownToRefresh(this);
        else listener.onPullUpToRefresh(this);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }
}
