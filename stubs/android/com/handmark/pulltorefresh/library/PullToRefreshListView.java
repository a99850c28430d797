// Stand-in for handmark PullToRefreshListView (not served by any registry): a ListView whose over-scroll at the top or bottom asks for a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context) {
            @Override
            protected boolean overScrollBy(int dx, int dy, int sx, int sy, int rx, int ry, int mx, int my, boolean touch) {
                if (touch && dy != 0) onPulled(dy < 0); // dragged past the top (dy < 0) or the bottom
                return super.overScrollBy(dx, dy, sx, sy, rx, ry, mx, my, touch);
            }
        };
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }
}
