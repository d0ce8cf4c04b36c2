/*
 * RecyclerView adapter for search results that builds each row as a full-width SearchItem and
 * binds it to the item at the same position in mItemList. The base URL given to the constructor is
 * passed, along with each item, to its row.
 */
package com.lanravik.phoenix.activities.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanravik.phoenix.activities.base.PagedRecyclerViewAdapter;
import com.lanravik.phoenix.data.SearchItemData;
import com.lanravik.phoenix.views.SearchItem;

import java.util.ArrayList;

public class ContentSearchRecyclerViewAdapter extends PagedRecyclerViewAdapter<SearchItemData> {

    private String mBaseUrl;

    public ContentSearchRecyclerViewAdapter(Context context, String baseUrl) {
        mContext = context;
        mBaseUrl = baseUrl;
        // The list starts empty, so the adapter has a non-null item list before any data is set.
        mItemList = new ArrayList<>();
    }

    @Override
    protected void setItemData(ViewItem viewHolder, int position) {
        View itemView = viewHolder.getView();
        // Row views that are not SearchItem are left unbound.
        if (itemView instanceof SearchItem) {
            SearchItemData data = mItemList.get(position);
            ((SearchItem) itemView).setItemData(data, mBaseUrl);
        }
    }

    @Override
    protected View getItemViewHolder(ViewGroup parent, int viewType) {
        SearchItem holder = new SearchItem(mContext);
        holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }
}
