package com.velvirix.quickfindplaces.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks its OnLoadMoreListener for more rows once the last row is visible. Only
 * one load is asked for at a time: the list waits until setLoaded() is called before asking again.
 * Needs a LinearLayoutManager.
 */
public class LoadingRecyclerView extends RecyclerView {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public LoadingRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkLoadMore();
            }
        });
    }

    /**
     * Also runs after layouts (onScrolled with 0, 0), so a first page too short to scroll asks for
     * the next one as soon as it is shown.
     */
    private void checkLoadMore() {
        if (loading || onLoadMoreListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Ends the pending load, so reaching the last row again asks for the next one.
     */
    public void setLoaded() {
        loading = false;
    }
}
