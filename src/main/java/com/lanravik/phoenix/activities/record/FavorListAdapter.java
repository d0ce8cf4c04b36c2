/*
 * Shows favorite records as a flat list of RecordItem rows and applies edits and deletions to both
 * the in-memory list and the records themselves. setData replaces the list and reports whether it
 * is empty, and row callbacks feed the EditableAdapter counter and listener. updateDataAtPosition
 * copies edited fields into the listed record and saves it, and cleanData deletes every selected
 * record.
 */
package com.lanravik.phoenix.activities.record;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanravik.phoenix.database.FavorRecord;
import com.lanravik.phoenix.views.RecordItem;
import com.lanravik.phoenix.widget.EditItemListener;
import com.lanravik.phoenix.widget.EditableListData;

import java.util.ArrayList;
import java.util.List;

public class FavorListAdapter extends EditableAdapter {

    private Context mContext;

    private List<FavorRecord> mDataList;

    public FavorListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list must be non-null, because its size is read right away to report whether the page is
     * empty.
     */
    public void setData(List<FavorRecord> data) {
        mDataList = data;
        notifyDataSetChanged();
        setEmptyState(mDataList.size() == 0);
    }

    /**
     * Copies only url and title into the record already in the list, so the list keeps its own
     * instance. position must be a valid index into the list.
     */
    public void updateDataAtPosition(int position, FavorRecord favorWithNewData) {
        FavorRecord favor = mDataList.get(position);
        favor.url = favorWithNewData.url;
        favor.title = favorWithNewData.title;
        favor.saveRecord();
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecordItem item = new RecordItem(mContext);
        item.setEditable(mEditable, true);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecordEditableItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FavorRecord record = mDataList.get(position);
        RecordItem item = (RecordItem) holder.itemView;
        item.setEditable(mEditable, true);
        item.setData(record);
        // A fresh listener per bind captures this position, so edit callbacks report the row index
        // that updateDataAtPosition later uses.
        item.setListener(new EditItemListener() {
            @Override
            public void setItemCheck(boolean check) {
                checkItem(check);
            }

            @Override
            public void onEditItemClick(EditableListData data) {
                editItem(position, data);
            }

            @Override
            public void onItemClick(EditableListData data) {
                clickItem(data);
            }
        });
    }

    @Override
    public void cleanData() {
        // Selected records are gathered first because removing from mDataList while iterating over
        // it would throw ConcurrentModificationException.
        List<FavorRecord> delList = new ArrayList<>();
        for (FavorRecord record : mDataList) {
            if (record.getSelected()) {
                delList.add(record);
            }
        }
        for (FavorRecord record : delList) {
            // Each record leaves the shown list and is deleted through its own delete(). With two
            // of five selected, three remain.
            mDataList.remove(record);
            record.delete();
        }
        setSelectedCount(0);
        notifyDataSetChanged();
        setEmptyState(mDataList.size() == 0);
    }

    @Override
    public int getItemCount() {
        // Returns zero until setData runs, so the adapter can be attached before any data arrives.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public void allDataOperation(boolean operation) {
        if (mDataList == null) {
            return;
        }
        for (FavorRecord record : mDataList) {
            record.setSelected(operation);
        }
        // The count becomes the full size (for example 5) or 0, matching the flags just set.
        setSelectedCount(operation ? mDataList.size() : 0);
    }

    @Override
    public boolean isAllSelected() {
        // Compares the running counter with the list size, so setData must have run first.
        return getSelectedCount() == mDataList.size();
    }

    @Override
    public boolean isEmptyList() {
        return mDataList == null || mDataList.size() == 0;
    }
}
