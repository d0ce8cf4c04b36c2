/*
 * Shows a category listing as a three-column grid, loading pages through ReadingPageHandler into a
 * CategoryListRecyclerViewAdapter inside a BaseRecyclerView that has this fragment as its
 * delegate. The URLInfo from the arguments carries the parsed list state: sendDataRequest reads
 * its page URLs, and replies either merge pages into it or replace it. When the list has filters,
 * a CategoryFilterHeader becomes the adapter header, and picking a filter reloads everything from
 * a new URL. Item clicks open a detail page and the search button opens a search page, both
 * through the navigation controller of MainActivity.
 */
package com.lanravik.phoenix.activities.category;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.lanravik.phoenix.data.ParseListInfo;
import com.lanravik.phoenix.data.ParseSearchInfo;
import com.lanravik.phoenix.data.SearchInfoData;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.data.VideoInfoData;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.utils.UIHelper;
import com.lanravik.phoenix.utils.Util;
import com.lanravik.phoenix.views.CategoryFilterHeader;
import com.lanravik.phoenix.views.EmptyView;
import com.lanravik.phoenix.widget.GridSpacingItemDecoration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryFragment extends BaseWebContentFragment implements CategoryFilterHeader.OnFilterChangeListener, BaseRecyclerView.RecyclerViewDelegate {
	private static final Logger LOG = LoggerFactory.getLogger(CategoryFragment.class);

	private BaseRecyclerView mRecyclerView;

	private CategoryFilterHeader mHeader;
	private CategoryListRecyclerViewAdapter mAdapter;
	private SearchInfoData mSearchInfo;
	private View mSearchBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Arguments are read only while mUrlInfo is unset, so a URLInfo this instance already
			// holds is kept when onCreate runs again.
			if (mUrlInfo == null) {
				mUrlInfo = (URLInfo)getArguments().getSerializable(Constants.IntentKey.CATEGORY_LIST);
				LOG.debug("set category urlInfo = {}, listInfo = {}", mUrlInfo, mUrlInfo.getListInfo());
				// Search info comes from the first list only; later reloads do not update it.
				mSearchInfo = getListInfo().search;
			}
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are built once; when the view is created again and the recycler view already
		// exists, only finishLoading(false) is called on it.
		if (mRecyclerView == null) {
			initViews();
		} else {
			mRecyclerView.finishLoading(false);
		}
	}

	@Override
	public RecyclerView.LayoutManager getLayoutManager() {
		final GridLayoutManager gridManager = new GridLayoutManager(getContext(), 3);
		gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Item cells take one of the three columns, while headers and footers take the
				// full span so they fill a row.
				return (mAdapter.getItemViewType(position) == PagedRecyclerViewAdapter.TYPE_NORMAL) ? 1 : gridManager.getSpanCount();
			}
		});
		return gridManager;
	}
	private ParseListInfo getListInfo() {
		return mUrlInfo.getListInfo();
	}

	@Override
	public void sendDataRequest(boolean isRefresh) {
		String requestUrl = null;
		// With pagination, a refresh asks for the previous page and a load-more for the next;
		// without it, the list's own URL is requested.
		if (getListInfo() != null && getListInfo().pagination != null) {
			if (isRefresh) {
				requestUrl = getListInfo().getPrePageUrl();
			}
			else {
				requestUrl = getListInfo().getNextPageUrl();
			}
		}
		else {
			requestUrl = mUrlInfo.getURLString();
		}
		LOG.debug("get list info = {}, request url = {}, url = {}", getListInfo(), requestUrl, mUrlInfo);
		// With no page URL in that direction, the load ends as a failure with a null error and no
		// request is sent.
		if (requestUrl == null) {
			mRecyclerView.loadDataFail(null);
			return;
		}
		// The request URL may be relative and is resolved against the list's URL.
		ReadingPageHandler.parseUrl(getContext(), URLInfo.getFullUrlString(requestUrl, mUrlInfo.getURLString()), getTAG(), new ReadingPageHandler.OnReadingModeListener() {
			@Override
			public void setReadingData(String url, ParseInfo info) {
				LOG.debug("set reading data url = {}, parse info = {}", url, info);
				if (info != null && info instanceof ParseListInfo) {
					// Captured before the page state is updated, giving the adapter position where
					// appended items begin.
					int pageRefreshCount = mAdapter.getPageRefreshItemCount();
					// Pages are merged when there is a previous page or this is a load-more; a
					// refresh with no previous page replaces the whole parse info with the reply.
					if (getListInfo() != null && (getListInfo().hasPrePage() || !isRefresh)) {
						getListInfo().updatePages((ParseListInfo)info);
					}
					else {
						mUrlInfo.setParseInfo(info);
					}
					if (isRefresh) {
						mAdapter.setData(getListInfo().items);
					}
					else {
						// Nothing is added to the adapter here, and the range from the old count
						// is only notified as inserted. The new items must therefore already be in
						// the list the adapter holds.
						mAdapter.notifyItemRangeInserted(pageRefreshCount, ((ParseListInfo) info).items.size());
					}
					// isEnd of the updated state tells the recycler view whether more pages can be
					// loaded.
					mRecyclerView.finishLoading(getListInfo().isEnd());
				}
				else {
					// A reply that is not a list leaves the reading page.
					exitReading();
				}
			}

			@Override
			public void onNetworkError(String url, VolleyError error) {
				mRecyclerView.loadDataFail(error);
			}
		});
	}

	protected void initViews() {
		// Shows the loading state in the empty view and asks the recycler view to fetch again.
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
		// Created only once, starting in the loading state with a minimum height of 100.
		if (mEmptyView == null) {
			addEmptyView();
			mEmptyView.updateViews(EmptyView.TYPE_LOADING);
			mEmptyView.setMinimumHeight(100);
		}

		mRecyclerView = new BaseRecyclerView(getContext(), this);
		mRecyclerView.initFooterEmptyView();
		((LinearLayout)findViewById(R.id.ll_root)).addView(mRecyclerView);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getMainActivity() != null) {
					getMainActivity().onBackPressed();
				}
			}
		});
		// The header and decorations are set up before the first items are handed over; those
		// items come from the list already parsed into mUrlInfo.
		initHeader();
		mRecyclerView.loadDataSuccess(getListInfo().items, getListInfo().isEnd());
		mSearchBtn = findViewById(R.id.btn_search);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearch();
			}
		});
		// The button is hidden when the list has no search info.
		mSearchBtn.setVisibility((getListInfo().search == null) ? View.GONE : View.VISIBLE);
	}


	@Override
	protected View getContentView() {
		return findViewById(R.id.ll_root);
	}

	private void initHeader() {
		// A filter header brings its own decoration through getHeader; a plain grid spacing
		// decoration is added only when there are items but no filters, and none when both are
		// absent.
		if (getListInfo().filters != null && getListInfo().filters.size() > 0) {
			getHeader();
		}
		else if (getListInfo().items != null && getListInfo().items.size() > 0) {
			mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, UIHelper.dip2px(getContext(), 2), UIHelper.dip2px(getContext(), 6), 0));
		}
	}
	@Override
	public PagedRecyclerViewAdapter getAdapter() {
		if (mAdapter == null) {
			// Created lazily and kept, since getHeader and both reply callbacks use this same
			// instance.
			mAdapter = new CategoryListRecyclerViewAdapter(getContext(), mUrlInfo.getURLString());
			mAdapter.setOnItemClickListener(new PagedRecyclerViewAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {
					// position is the list index that the base adapter stored as the view's tag,
					// so it indexes the data directly.
					LOG.debug("click at position = " + position);
					// Navigation happens only when the host is MainActivity.
					if (getBaseActivity() instanceof MainActivity) {
						Bundle bundle = new Bundle();
						VideoInfoData info = mAdapter.getDataAtPosition(position);
						// The item URL may be relative and is resolved against the list URL.
						String videoUrl = Util.getFullVersionURL(info.url, mUrlInfo.getURLString());
						LOG.debug("detail url = {}", videoUrl);
						bundle.putSerializable(Constants.IntentKey.DETAIL_CONTENT, new URLInfo(videoUrl));
						((MainActivity)getBaseActivity()).getNavController().navigate(R.id.category_to_detail, bundle);
					}
				}
			});
		}
		return mAdapter;
	}

	@Override
	public void shouldShowListView() {
		showContentView();
	}

	@Override
	public void shouldShowEmptyView(int type) {
		showEmptyView(type);
	}
	@Override
	public String getTAG() {
		return "CategoryFragment";
	}

	@Override
	public boolean hasRefreshHeader() {
		return true;
	}

	@Override
	public int getEmptyViewType() {
		return 8;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_category;
	}

	@Override
	public void filterChange(String selectedUrl) {
		// The filter's URL is resolved against the current list URL, and the whole list is
		// reloaded from it.
		String url = URLInfo.getFullUrlString(selectedUrl, mUrlInfo.getURLString());
		LOG.debug("filter changed, new url = {}, selectedUrl = {}, mUrlInfo.getUrlString() = {}", url, selectedUrl, mUrlInfo.getURLString());
		reloadData(url);
	}



	@Override
	public void onFilterScrolling(boolean isScrolling) {
		// Pull-to-refresh is turned off while the filter header reports scrolling and back on when
		// it stops.
		mRecyclerView.setCanRefresh(!isScrolling);
	}

	@Override
	public void userRefresh() {
		reloadData();
	}
	private void reloadData() {
		reloadData(mUrlInfo.getURLString());
	}
	private void reloadData(String url) {
		// The adapter is emptied and the loading view shown until the reply arrives.
		mAdapter.setData(null);
		showEmptyView(EmptyView.TYPE_LOADING);
		ReadingPageHandler.parseUrl(getContext(), url, getTAG(), new ReadingPageHandler.OnReadingModeListener() {
			@Override
			public void setReadingData(String url, ParseInfo info) {
				// Stored before the reply type is checked, so it becomes the list URL even when
				// the reply is not a list.
				mUrlInfo.setURLString(url);
				if(info != null && info instanceof ParseListInfo) {
					mRecyclerView.setRefreshing(true);
					// A reload always replaces the parse info instead of merging pages.
					mUrlInfo.setParseInfo(info);
					if (getListInfo() != null && getListInfo().filters != null) {
						// getHeader creates the header if the earlier list had no filters; the
						// choices are then replaced with the new ones.
						getHeader().setFilterChoices(getListInfo().filters);
					}
					mAdapter.setData(getListInfo().items);
					mRecyclerView.finishLoading(getListInfo().isEnd());
				}
				else {
					exitReading();
				}
			}

			@Override
			public void onNetworkError(String url, VolleyError error) {
				mRecyclerView.loadDataFail(error);
			}
		});
	}
	private CategoryFilterHeader getHeader() {
		// The header and its decoration are added once; later calls return the same header.
		if (mHeader == null) {
			mHeader = new CategoryFilterHeader(getContext(), getListInfo().filters, this);
			mAdapter.addHeaderView(mHeader);
			mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, UIHelper.dip2px(getContext(), 2), UIHelper.dip2px(getContext(), 6), 0, true, true));
		}
		return mHeader;
	}
	private void onSearch() {
		Bundle bundle = new Bundle();
		// Does nothing without search info; otherwise the search URL and info are packed into a
		// URLInfo carrying a ParseSearchInfo for the search page.
		if (mSearchInfo != null) {
			URLInfo urlInfo = new URLInfo(mSearchInfo.url);
			ParseSearchInfo searchInfo = new ParseSearchInfo();
			searchInfo.search = mSearchInfo;
			urlInfo.setParseInfo(searchInfo);
			bundle.putSerializable(Constants.IntentKey.SEARCH_INFO, urlInfo);
			((MainActivity)getBaseActivity()).getNavController().navigate(R.id.category_to_search, bundle);
		}
	}
}
