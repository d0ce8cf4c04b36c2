/*
 * Adapts a list of items for a RecyclerView, with an optional header holder before the items and
 * an optional footer holder after them, so adapter positions and list indices differ by the header
 * offset. Subclasses create the item views and bind data. This class maps each position to the
 * header, footer or normal type, shifts normal positions back to list indices when binding, and
 * stores that index as the view's tag for the click listener to report. Paging callers append
 * items behind the footer slot, using getPageRefreshItemCount as the insertion start.
 */
package com.lanravik.phoenix.activities.base;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.phoenix.views.EmptyView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PagedRecyclerViewAdapter<T> extends RecyclerView.Adapter {
	private static final Logger LOG = LoggerFactory.getLogger(PagedRecyclerViewAdapter.class);

	/**
	 * Receives list indices, not adapter positions, because it is given the tag set in
	 * onBindViewHolder.
	 */
	protected OnItemClickListener mOnItemClickListener;
	
	protected List<T> mItemList;
	protected Context mContext;
	
	/**
	 * Above zero, every position that is a multiple of mSectionCount + 1 is a header; for example,
	 * 3 makes positions 0, 4 and 8 headers.
	 */
	protected int mSectionCount = 0;
	public PagedRecyclerViewAdapter() {
		super();
	}
	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	public void setData(List<T> itemList) {
		mItemList = itemList;
		notifyDataSetChanged();
	}
	
	/**
	 * The list index is 0, but with a header the adapter position is 1, hence getListStartIndex
	 * for the notification.
	 */
	public void addItemToTop(T item) {
		mItemList.add(0, item);
		notifyItemInserted(getListStartIndex());
	}
	
	public void addItemsToTop(List<T> items) {
		if (mItemList == null) {
			return;
		}
		mItemList.addAll(0, items);
		notifyItemRangeInserted(getListStartIndex(), items.size());
	}
	
	/**
	 * Gives the adapter position where appended data begins, since the footer slot is left out:
	 * with a header, 10 items and a footer (count 12), new items start at 11, where the footer
	 * sat.
	 */
	public int getPageRefreshItemCount() {
		return mFooterView != null ? getItemCount() - 1 : getItemCount();
	}
	public void addNextPage(List<T> newData) {
		// Taken before the list grows, because getItemCount depends on the list size.
		int pageRefreshCount = getPageRefreshItemCount();
		mItemList.addAll(newData);
		notifyItemRangeInserted(pageRefreshCount, newData.size());
	}
	
	public void cleanData() {
		// No change is notified here, so the caller has to notify or call setData afterwards to
		// keep the RecyclerView in step.
		mItemList.clear();
	}
	public static final int TYPE_HEADER = 0;  //说明是带有Header的
	public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
	public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的
	private RecyclerView.ViewHolder mHeaderView;
	private RecyclerView.ViewHolder mFooterView;

	public boolean hasHeaderView() {
		return mHeaderView != null;
	}
	public void addHeaderView(View view) {
		if (mHeaderView == null) {
			LOG.debug("add header view");
			mHeaderView = new ViewItem(view);
			notifyItemInserted(0);
		}
	}
	
	public void addFooterView(View view) {
		if (mFooterView == null) {
			mFooterView = new ViewItem(view);
			// The holder is set first, so getItemCount already includes the footer and
			// getItemCount() - 1 is its new last position.
			notifyItemInserted(getItemCount() - 1);
		}
		else {
			// A footer hidden by removeFooterView is shown again instead of being created a second
			// time.
			mFooterView.itemView.setVisibility(View.VISIBLE);
		}
		LOG.debug("add footer view");
	}
	
	public void removeFooterView() {
		if (mFooterView != null) {
			// The footer is only hidden; it stays counted in getItemCount and keeps the last
			// position.
			mFooterView.itemView.setVisibility(View.GONE);
		}
	}
	public T getDataAtPosition(int position) {
		return mItemList.get(position);
	}
	@Override
	public int getItemViewType(int position) {
		// With sections in use, headers are left to the modulo rule below, which also matches
		// position 0.
		if(mHeaderView !=null && mSectionCount == 0 && position == 0) {
			return TYPE_HEADER;
		}
		// Checked before the section rule, so the last position is the footer even when it is a
		// section multiple.
		if(mFooterView != null && position == getItemCount()-1){
			return TYPE_FOOTER;
		}
		if (mSectionCount > 0  && position % (mSectionCount + 1) == 0) {
			return TYPE_HEADER;
		}
		return TYPE_NORMAL;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		//进行判断显示类型，来创建返回不同的View
		if(mHeaderView != null && viewType == TYPE_HEADER){
			// The same header holder instance is handed out every time this type is created.
			return mHeaderView;
		}
		if(mFooterView != null && viewType == TYPE_FOOTER){
			// The single footer holder is reused only while it is not laid out; once it is
			// attached, a plain empty TextView holder is returned instead of the attached one.
			if (mFooterView.getLayoutPosition() == RecyclerView.NO_POSITION) {
				LOG.debug("item type = {}, footer view layout position = {}, adapter position = {}", viewType, mFooterView.getLayoutPosition(), mFooterView.getAdapterPosition());
				return mFooterView;
			}
			LOG.debug("item type = {}, footer view layout position = {}, adapter position = {}", viewType, mFooterView.getLayoutPosition(), mFooterView.getAdapterPosition());
			return new ViewItem(new TextView(mContext));
		}
		
		View itemView = getItemViewHolder(parent, viewType);
		// Reports the tag set in onBindViewHolder; a view with no tag yet, or no listener,
		// produces no callback.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null && v.getTag() != null) {
					mOnItemClickListener.onItemClick(v, (int)v.getTag());
				}
			}
		});
		
		LOG.debug("item type = {}, show item", viewType);
		return new ViewItem(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(getItemViewType(position) == TYPE_NORMAL){
			if(holder instanceof PagedRecyclerViewAdapter.ViewItem){
				// Converts the adapter position to a list index: with a header, position 3 binds
				// list item 2.
				if (mHeaderView != null) {
					position -= 1;
				}
				ViewItem item = (ViewItem) holder;
				setItemData(item,position);
				item.getView().setTag(position);
			}
			return;
		}
		else if (getItemViewType(position) == TYPE_FOOTER) {
			ViewItem item = (ViewItem) holder;
			if(item.getView() instanceof EmptyView){
				// An empty-view footer is kept short (20) below data and taller (100) when there
				// is no data.
				if (getDataCount() > 0) {
					item.getView().setMinimumHeight(20);
				}
				else {
					item.getView().setMinimumHeight(100);
				}
			}
		}
		else if (getItemViewType(position) == TYPE_HEADER) {
			// Headers get the raw adapter position, so setItemData has to tell header views apart
			// from item views.
			setItemData((ViewItem) holder, position);
		}
	}

	//counts the header and footer views in addition to the data items
	@Override
	public int getItemCount() {
		// The starting value covers the case where exactly one of header or footer exists.
		int itemCount = getDataCount()+1;
		if(mHeaderView == null && mFooterView == null){
			itemCount = getDataCount();
		}else if(mHeaderView != null && mFooterView != null){
			itemCount = getDataCount() +2;
		}
		return itemCount;
	}
	
	public int getDataCount() {
		if (mItemList == null) {
			return 0;
		}
		return mItemList.size();
	}
	
	/**
	 * Returns 0, 1 or 2, the slots taken by header and footer.
	 */
	public int getExtraItemCount() {
		return getItemCount() - getDataCount();
	}
	
	public int getListStartIndex() {
		return mHeaderView == null ? 0 : 1;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns a plain View; onCreateViewHolder wraps it in a ViewItem and attaches the click
	 * listener.
	 */
	protected abstract View getItemViewHolder(ViewGroup parent, int viewType);
	
	/**
	 * Receives a list index for normal items and the raw adapter position for headers.
	 */
	protected abstract void setItemData(ViewItem item,int position);
	
	public class ViewItem extends RecyclerView.ViewHolder {
		public ViewItem(View itemView) {
			super(itemView);
		}
		public View getView() {
			return itemView;
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(View view , int position);
	}
	
}
