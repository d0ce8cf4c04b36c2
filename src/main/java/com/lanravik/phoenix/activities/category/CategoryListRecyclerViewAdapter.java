/*
 * Supplies poster cells for a category's videos and binds each one to its VideoInfoData, with
 * poster URLs resolved against the list's base URL.
 */
package com.lanravik.phoenix.activities.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanravik.phoenix.activities.base.PagedRecyclerViewAdapter;
import com.lanravik.phoenix.data.VideoInfoData;
import com.lanravik.phoenix.views.VideoPosterItem;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryListRecyclerViewAdapter extends PagedRecyclerViewAdapter<VideoInfoData> {
	private static final Logger LOG = LoggerFactory.getLogger(CategoryListRecyclerViewAdapter.class);

	private String mBaseUrl;
	public CategoryListRecyclerViewAdapter(Context context, String baseUrl) {
		this.mContext = context;
		this.mBaseUrl = baseUrl;
		// Starting with an empty list lets the base class add items before any setData call.
		mItemList = new ArrayList<>();
	}


	@Override
	protected View getItemViewHolder(ViewGroup parent, int viewType) {
		return new VideoPosterItem(mContext);
	}

	@Override
	protected void setItemData(ViewItem item, int position) {
		View view = item.getView();
		// Headers also reach this method with their raw position; the type check skips them, so
		// only poster cells read the list.
		if (view instanceof VideoPosterItem) {
			VideoInfoData data = mItemList.get(position);
			LOG.debug("video poster item image url = {}, mBaseUrl = {}", data.getPoster(mBaseUrl), mBaseUrl);
			((VideoPosterItem)view).setItemData(data.getPoster(mBaseUrl),data.remark,data.name);
		}
	}
}
