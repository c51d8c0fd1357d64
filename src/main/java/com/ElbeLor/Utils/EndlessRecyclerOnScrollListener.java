package com.ElbeLor.Utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page, 1, 2, ..., once each time the list is scrolled down near its end. A page
 * that adds no rows ends the paging.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLinearLayoutManager;
    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLinearLayoutManager.getItemCount();
        // A manager that the list no longer uses counts no items.
        if (dy <= 0 || totalItemCount == 0) {
            return;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
        if (!loading && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
