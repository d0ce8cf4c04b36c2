/*
 * Search results screen for a site: it reads a URLInfo from its arguments, shows any results
 * already parsed into it, and requests new results when the user enters a keyword. The fragment is
 * the delegate of its BaseRecyclerView, which asks it for the layout manager and adapter and calls
 * sendDataRequest to load. Each request is built from the SearchInfoData in the URLInfo's search
 * parse result together with the keyword held in mKeyWord. Responses come back through
 * ReadingPageHandler: a ParseSearchInfo replaces the URLInfo's parse info and the adapter's list,
 * while any other result leaves reading mode. Tapping a result navigates to the detail destination
 * with the item's URL resolved against the search page URL.
 */
package com.lanravik.phoenix.activities.search;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.MainActivity;
import com.lanravik.phoenix.activities.base.BaseRecyclerView;
import com.lanravik.phoenix.activities.base.BaseWebContentFragment;
import com.lanravik.phoenix.activities.base.PagedRecyclerViewAdapter;
import com.lanravik.phoenix.activities.main.ReadingPageHandler;
import com.lanravik.phoenix.data.ParseInfo;
import com.lanravik.phoenix.data.ParseSearchInfo;
import com.lanravik.phoenix.data.SearchInfoData;
import com.lanravik.phoenix.data.SearchItemData;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.utils.UIHelper;
import com.lanravik.phoenix.utils.Util;
import com.lanravik.phoenix.views.ContentSearchBar;
import com.lanravik.phoenix.views.EmptyView;
import com.lanravik.phoenix.widget.GridSpacingItemDecoration;
import com.lanravik.phoenix.widget.OnSearchHeaderListener;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentSearchFragment extends BaseWebContentFragment implements BaseRecyclerView.RecyclerViewDelegate, OnSearchHeaderListener {

    private static final Logger LOG = LoggerFactory.getLogger(ContentSearchFragment.class);
    private BaseRecyclerView mRecyclerView;
    private ContentSearchRecyclerViewAdapter mAdapter;
    private ContentSearchBar mHeader;
    private String mKeyWord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URLInfo is taken from the arguments only while mUrlInfo is still null, so an
        // instance that already holds one keeps it.
        if (getArguments() != null && mUrlInfo == null) {
            URLInfo info = (URLInfo) getArguments().getSerializable(Constants.IntentKey.SEARCH_INFO);
            mUrlInfo = info;
            LOG.debug("set search info = {}, listInfo = {}", info.toString(), info.getURLString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header, recycler and initial results are set up only when no adapter exists yet;
        // once getAdapter has made one, a later onViewCreated skips initViews.
        if (mAdapter == null) {
            initViews();
        }
    }

    protected void initViews() {
        mHeader = findViewById(R.id.search_header);
        mHeader.setListener(this);
        // Retry from the empty view switches it to the loading state and asks the recycler to
        // reload its data.
        mOnRefreshListener = new EmptyView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getEmptyView() != null) {
                    LOG.debug("refreshing data");
                    getEmptyView().updateViews(EmptyView.TYPE_LOADING);
                    mRecyclerView.refreshData();
                }
            }
        };
        // The recycler is created in code and given the id ll_content, which is how getContentView
        // finds it by id after it is added to ll_root.
        mRecyclerView = new BaseRecyclerView(getContext(), this);
        mRecyclerView.setId(R.id.ll_content);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, UIHelper.dip2px(getContext(), 12.0f), UIHelper.dip2px(getContext(), 12.0f), UIHelper.dip2px(getContext(), 12.0f), true, false));
        LinearLayout rootView = findViewById(R.id.ll_root);
        rootView.addView(mRecyclerView);
        // The keyword is recovered and the parsed results are shown only when the URLInfo already
        // carries at least one result; otherwise the keyboard opens for a new search.
        if (mUrlInfo.getSearchInfo() != null && mUrlInfo.getSearchInfo().items != null && mUrlInfo.getSearchInfo().items.size() > 0) {
            // Take the keyword from the "wd" query parameter and show the already parsed items
            try {
                URL urlObj = new URL(mUrlInfo.getURLString());
                String queryString = urlObj.getQuery();
                if (queryString != null && queryString.contains("wd=")) {
                    // startIndex points just past "wd=". For the query "ie=utf-8&wd=abc&pn=1",
                    // indexOf gives 9, so startIndex is 12.
                    int startIndex = queryString.indexOf("wd=") + 3;
                    // endIndex is relative to startIndex. In the example the remainder is
                    // "abc&pn=1", so endIndex is 3 and the keyword is substring(12, 15), "abc".
                    // Without a following '&', endIndex is -1 and the rest of the query is taken.
                    int endIndex = queryString.substring(startIndex).indexOf("&");
                    mKeyWord = endIndex >= 0 ? queryString.substring(startIndex, startIndex + endIndex) : queryString.substring(startIndex);
                    mKeyWord = Util.decodeString(mKeyWord);
                    LOG.debug("search word = {}", mKeyWord);
                    mHeader.setKeyword(mKeyWord);
                    // When the query has no "wd=" parameter, the keyword stays unset and the
                    // parsed items are not loaded into the list.
                    mRecyclerView.loadDataSuccess(mUrlInfo.getSearchInfo().items, true);
                }
            } catch (MalformedURLException e) {
                LOG.error("illegal search url, malformed url exception = {}", e);
            }
        } else {
            mHeader.showKeyboard();
        }
    }

    /**
     * Returns null when the URLInfo holds no search parse result.
     */
    private SearchInfoData getSearchInfo() {
        SearchInfoData search = null;
        ParseSearchInfo info = mUrlInfo.getSearchInfo();
        if (info != null) {
            search = info.search;
        }
        return search;
    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.ll_content);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public PagedRecyclerViewAdapter getAdapter() {
        if (mAdapter == null) {
            // The adapter takes the search page URL once, when it is first made, and passes it to
            // every row.
            mAdapter = new ContentSearchRecyclerViewAdapter(getContext(), mUrlInfo.getURLString());
            mAdapter.setOnItemClickListener(new PagedRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SearchItemData item = mAdapter.getDataAtPosition(position);
                    // A relative item URL is made absolute against the search page URL before it
                    // is wrapped in a URLInfo for the detail screen.
                    String url = URLInfo.getFullUrlString(item.url, mUrlInfo.getURLString());
                    Bundle args = new Bundle();
                    LOG.debug("detail url = {}", url);
                    args.putSerializable(Constants.IntentKey.DETAIL_CONTENT, new URLInfo(url));
                    ((MainActivity) getBaseActivity()).getNavController().navigate(R.id.search_to_detail, args);
                }
            });
        }
        return mAdapter;
    }

    @Override
    public void sendDataRequest(boolean isRefresh) {
        // Every request parameter is read from the same getSearchInfo() result, so the method,
        // headers, query and encoding match the URL built from mKeyWord. That URL is then resolved
        // against the search page URL.
        String searchUrl = getSearchInfo().getSearchUrlString(mKeyWord);
        LOG.debug("get search info = {}, request url = {}, url = {}", getSearchInfo(), searchUrl, mUrlInfo);
        ReadingPageHandler.parseUrl(getContext(),
                getSearchInfo().method,
                getSearchInfo().header,
                getSearchInfo().getQuery(mKeyWord),
                getSearchInfo().getEncodeType(),
                URLInfo.getFullUrlString(searchUrl, mUrlInfo.getURLString()),
                getTAG(), new ReadingPageHandler.OnReadingModeListener() {
                    @Override
                    public void setReadingData(String url, ParseInfo parseInfo) {
                        LOG.debug("set reading data url = {}, parse info = {}", url, parseInfo);
                        // Anything other than a ParseSearchInfo, including null, ends reading mode
                        // and leaves the list as it was.
                        if (parseInfo == null || !(parseInfo instanceof ParseSearchInfo)) {
                            exitReading();
                        } else {
                            mUrlInfo.setParseInfo(parseInfo);
                            // Each successful response replaces the adapter's items rather than
                            // adding to them.
                            mAdapter.setData(((ParseSearchInfo) parseInfo).items);
                            mRecyclerView.finishLoading(true);
                        }
                    }

                    @Override
                    public void onNetworkError(String url, VolleyError e) {
                        // Network failures go to the recycler, which decides what the user sees.
                        mRecyclerView.loadDataFail(e);
                    }
                });
    }

    @Override
    public void shouldShowEmptyView(int type) {
        showEmptyView(type);
    }

    @Override
    public void shouldShowListView() {
        showContentView();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onExit() {
        if (getMainActivity() != null) {
            getMainActivity().onBackPressed();
        }
    }

    @Override
    public void onSearch(String word) {
        // A typed keyword replaces the one parsed from the URL, and the list shows loading before
        // the request is sent.
        mKeyWord = word;
        LOG.debug("search info = {}", getSearchInfo().toString());
        refreshView();
    }

    @Override
    protected EmptyView getEmptyView() {
        // Built on first use, so the retry callback and the delegate methods can reach it even
        // before anything else has added it. setMinimumHeight takes pixels, so the 100 is not
        // scaled by screen density.
        if (mEmptyView == null) {
            addEmptyView();
            mEmptyView.setMinimumHeight(100);
        }
        return mEmptyView;
    }

    private void refreshView() {
        shouldShowEmptyView(EmptyView.TYPE_LOADING);
        sendDataRequest(false);
    }

    @Override
    public int getEmptyViewType() {
        return 3;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_content_search;
    }

    @Override
    protected String getTAG() {
        return "ContentSearchFragment";
    }

    @Override
    public boolean hasRefreshHeader() {
        return false;
    }

    @Override
    public void userRefresh() {
        refreshView();
    }
}
