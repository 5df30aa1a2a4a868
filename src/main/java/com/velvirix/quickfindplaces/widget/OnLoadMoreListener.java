package com.velvirix.quickfindplaces.widget;

/**
 * Called by LoadingRecyclerView when scrolling brings its last row into view.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
