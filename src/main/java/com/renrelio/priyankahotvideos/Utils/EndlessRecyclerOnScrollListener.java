package com.renrelio.priyankahotvideos.Utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onScrolledToEnd once each time the last row comes into view while scrolling down. It calls
 * it again when the list has grown, or after the user has scrolled away from the end and back.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    /** The item count at the last call, or -1 once the last row is out of view. */
    private int calledAtCount = -1;

    public EndlessRecyclerOnScrollListener(Context context, LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (layoutManager.findLastVisibleItemPosition() < count - 1)
            calledAtCount = -1;
        else if (dy > 0 && count != calledAtCount) {
            calledAtCount = count;
            onScrolledToEnd();
        }
    }

    public abstract void onScrolledToEnd();
}
