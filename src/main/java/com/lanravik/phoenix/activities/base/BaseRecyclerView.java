/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and runs its paging. refreshData and loadMore set
 * the loading flags and ask the delegate for a request, and the delegate answers through
 * loadDataSuccess, finishLoading or loadDataFail. These clear the flags, update the footer and
 * choose between the list and an empty view. A next page is requested when scrolling, or a
 * finished load, leaves the list unable to scroll further down. No request is made while one is
 * running, after the last page, or after a failed load of the next page.
 */
package com.lanravik.phoenix.activities.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.lanravik.phoenix.views.EmptyView;

import java.util.List;

/**
 * A list with pull to refresh (when the delegate has a refresh header) and loading of more items
 * when its end comes into view. The delegate supplies the layout manager and adapter, sends the
 * requests and answers through loadDataSuccess / finishLoading / loadDataFail.
 */
@SuppressWarnings("unchecked")
public class BaseRecyclerView extends SwipeRefreshLayout {

    public interface RecyclerViewDelegate {
        RecyclerView.LayoutManager getLayoutManager();

        PagedRecyclerViewAdapter getAdapter();

        /**
         * @param isRefresh true for a refresh (pull down, retry), false for the next page
         */
        void sendDataRequest(boolean isRefresh);

        void shouldShowListView();

        void shouldShowEmptyView(int type);

        boolean hasRefreshHeader();

        /**
         * The empty view type shown when a load brings no items.
         */
        int getEmptyViewType();
    }

    private final RecyclerViewDelegate mDelegate;
    private final RecyclerView mRecyclerView;
    private EmptyView mFooterView;
    /**
     * True from a request until its answer, so checkLoadMore cannot start a second request.
     */
    private boolean mLoading;
    /**
     * Tells loadDataFail that the failure was a next page, which is then shown on the footer
     * rather than over the whole list.
     */
    private boolean mLoadingMore;
    /**
     * Set when a next page failed; automatic loading stays off until the footer's retry clears it.
     */
    private boolean mLoadMoreFailed;
    /**
     * Starts true, so nothing loads more before the first answer reports a next page.
     */
    private boolean mIsEnd = true;

    /**
     * Posted after each load, so the check runs on a later pass of the main thread, after the
     * adapter's new items had a chance to lay out.
     */
    private final Runnable mCheckLoadMore = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    public BaseRecyclerView(Context context, RecyclerViewDelegate delegate) {
        super(context);
        mDelegate = delegate;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(delegate.getLayoutManager());
        mRecyclerView.setAdapter(delegate.getAdapter());
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll; while a load is running the flags turn it into a no-op.
                checkLoadMore();
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Pull to refresh is on only when the delegate has a refresh header; refreshData can still
        // be called directly.
        setEnabled(delegate.hasRefreshHeader());
    }

    /**
     * A footer that shows loading while more items come, and a retry when that failed.
     */
    public void initFooterEmptyView() {
        // Made only when this is called. Without it finishLoading adds no footer, and a failed
        // next page over existing items shows no failure.
        mFooterView = new EmptyView(getContext());
        mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.setOnRefreshListener(new EmptyView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag first lets this retry, and later scroll checks, load again.
                mLoadMoreFailed = false;
                loadMore();
            }
        });
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setCanRefresh(boolean canRefresh) {
        // Both must hold, so a delegate without a refresh header never gets pull to refresh.
        setEnabled(canRefresh && mDelegate.hasRefreshHeader());
    }

    public void refreshData() {
        mLoading = true;
        // Clearing mLoadingMore means a failed refresh is not shown on the footer.
        mLoadingMore = false;
        mDelegate.sendDataRequest(true);
    }

    private void loadMore() {
        mLoading = true;
        mLoadingMore = true;
        if (mFooterView != null) {
            mFooterView.updateViews(EmptyView.TYPE_LOADING);
        }
        mDelegate.sendDataRequest(false);
    }

    private void checkLoadMore() {
        // canScrollVertically(1) is false when the bottom of the last item is on screen, or when
        // the list is shorter than the view.
        if (!mLoading && !mIsEnd && !mLoadMoreFailed && !mRecyclerView.canScrollVertically(1)) {
            loadMore();
        }
    }

    public void loadDataSuccess(List data, boolean isEnd) {
        mDelegate.getAdapter().setData(data);
        finishLoading(isEnd);
    }

    /**
     * The adapter already holds the loaded items; this ends the loading state.
     */
    public void finishLoading(boolean isEnd) {
        mLoading = false;
        mLoadingMore = false;
        mLoadMoreFailed = false;
        mIsEnd = isEnd;
        // Stops the refresh spinner however the load was started.
        setRefreshing(false);
        PagedRecyclerViewAdapter adapter = mDelegate.getAdapter();
        if (mFooterView != null) {
            // On the last page the footer is removed; otherwise it shows loading again, which also
            // replaces an earlier failed state.
            if (isEnd) {
                adapter.removeFooterView();
            } else {
                mFooterView.updateViews(EmptyView.TYPE_LOADING);
                adapter.addFooterView(mFooterView);
            }
        }
        // The empty view appears only when there are no items and no more can come. Example: an
        // empty first page that still has a next url, with a footer, shows the list with its
        // footer; the posted check then finds the list cannot scroll and loads the next page.
        if (adapter.getDataCount() == 0 && (isEnd || mFooterView == null)) {
            mDelegate.shouldShowEmptyView(mDelegate.getEmptyViewType());
        } else {
            mDelegate.shouldShowListView();
            post(mCheckLoadMore);
        }
    }

    public void loadDataFail(VolleyError error) {
        setRefreshing(false);
        // With no items the whole page shows the failed view, whether a refresh or a next page
        // failed.
        if (mDelegate.getAdapter().getDataCount() == 0) {
            mDelegate.shouldShowEmptyView(EmptyView.TYPE_FAILED);
        } else if (mLoadingMore && mFooterView != null) {
            mLoadMoreFailed = true;
            mFooterView.updateViews(EmptyView.TYPE_FAILED);
        }
        // The flags are reset last so that the branches above can still see whether a next page
        // was loading.
        mLoading = false;
        mLoadingMore = false;
    }
}
