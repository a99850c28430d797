// Stand-in for com.missmess.swipeloadview LoadMoreHelper (not served by any registry): pull-to-refresh on a SwipeRefreshLayout, load-more at the list's end.
package com.missmess.swipeloadview;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

public class LoadMoreHelper {
    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoad();
    }

    private final SwipeRefreshLayout refreshLayout;
    private OnRefreshLoadListener listener;
    private boolean loading;
    private int loadedAtCount = -1; // item count at the last load-more, so one end is loaded once

    public LoadMoreHelper(SwipeRefreshLayout refreshLayout, AbsListView listView) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadedAtCount = -1;
                if (listener != null) listener.onRefresh();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total && total != loadedAtCount
                        && !loading && !LoadMoreHelper.this.refreshLayout.isRefreshing() && listener != null) {
                    loading = true;
                    loadedAtCount = total;
                    listener.onLoad();
                }
            }
        });
    }

    /** Shows the refresh spinner until completeRefresh (the first load is started by the caller). */
    public void setRefresh() {
        refreshLayout.setRefreshing(true);
    }

    public void setOnRefreshLoadListener(OnRefreshLoadListener listener) {
        this.listener = listener;
    }

    public void completeRefresh() {
        refreshLayout.setRefreshing(false);
    }

    public void completeLoadMore() {
        loading = false;
    }
}
