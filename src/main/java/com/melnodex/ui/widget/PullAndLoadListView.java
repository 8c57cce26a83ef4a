package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for the next page once when its end comes into view, while the server has
 * more pages.
 */
public class PullAndLoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private boolean hasMore;
    private boolean loading;
    private boolean refreshable;

    public PullAndLoadListView(Context context) {
        super(context);
        // This view is its own scroll listener; a later setOnScrollListener call replaces it and
        // load-more stops.
        super.setOnScrollListener(this);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Whether the server has more pages to ask for. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // A new answer ends the pending load, so the next scroll to the end can ask again.
        loading = false;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void onRefreshComplete(boolean success) {
        // Every completion call clears loading; until one comes, no further page is asked for.
        loading = false;
    }

    public void onLoadMoreComplete() {
        loading = false;
    }

    /** Adds an empty, unselectable header of the given height in pixels. */
    public void addTopSpace(Context context, int px) {
        View space = new View(context);
        space.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, px));
        // Null data and false: the header cannot be selected.
        addHeaderView(space, null, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Fires once per load, as loading stays true until setHasMore or a completion call. Totals
        // include headers: first 10, visible 5, total 15 fires.
        if (hasMore && !loading && totalCount > 0 && firstVisible + visibleCount >= totalCount && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
