/*
 * Shows history records grouped under text headers, flattening a HistoryData of groups into one
 * row sequence where each group is its header row followed by its records. getItemViewType,
 * getTitleStringAtPosition and getItemAtPosition walk the groups in order, summing
 * getGroupItemCount() to find group boundaries. Selection and deletion go through every record of
 * every group, and selection counts use record rows only, never headers.
 */
package com.lanravik.phoenix.activities.record;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.data.HistoryData;
import com.lanravik.phoenix.database.HistoryRecord;
import com.lanravik.phoenix.views.RecordItem;
import com.lanravik.phoenix.widget.EditItemListener;
import com.lanravik.phoenix.widget.EditableListData;

import java.util.List;

public class HistoryListAdapter extends EditableAdapter {

    private Context mContext;

    /**
     * View types returned by getItemViewType: headers are plain TextViews and items are RecordItem
     * rows.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private HistoryData mDataList;

    public HistoryListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<HistoryRecord> list) {
        // HistoryData rebuilds the groups from the flat list on each call, replacing the previous
        // groups.
        mDataList = new HistoryData(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the first group's header. After that, a position is a header when
        // it equals the running sum of group row counts. With counts 3 and 2, positions 0 and 3
        // are headers and 1, 2 and 4 are items.
        if (position == 0) {
            return HEADER;
        }
        int count = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            count += mDataList.get(i).getGroupItemCount();
            if (position == count) {
                return HEADER;
            }
        }
        return ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (getItemViewType(viewType) == ITEM) {
            RecordItem item = new RecordItem(mContext);
            item.setEditable(mEditable, false);
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecordEditableItemViewHolder(item);
        }
        // Header rows get a bare TextView, which is styled and filled in onBindViewHolder.
        return new RecordEditableItemViewHolder(new TextView(mContext));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM) {
            HistoryRecord record = getItemAtPosition(position);
            RecordItem item = (RecordItem) holder.itemView;
            item.setEditable(mEditable, false);
            item.setData(record);
            item.setListener(new EditItemListener() {
                @Override
                public void setItemCheck(boolean check) {
                    checkItem(check);
                }

                @Override
                public void onEditItemClick(EditableListData data) {
                    // position here counts header rows too, so it is an adapter position, not a
                    // record index.
                    editItem(position, data);
                }

                @Override
                public void onItemClick(EditableListData data) {
                    clickItem(data);
                }
            });
        } else {
            TextView groupText = (TextView) holder.itemView;
            // Left and right padding of 16 px, with 16 px of top padding only on the header at
            // position 0. Text size 10 is in sp.
            groupText.setPadding(16, position == 0 ? 16 : 0, 16, 0);
            groupText.setTextSize(10);
            groupText.setTextColor(mContext.getResources().getColor(R.color.subtitle_text_color));
            groupText.setText(getTitleStringAtPosition(position));
        }
    }

    /**
     * Returns the name of the group whose header sits at position, or null when position is not a
     * header. In the loop, count holds the rows of all groups before i, so with counts 3 and 2,
     * position 3 yields group 1's name.
     */
    private String getTitleStringAtPosition(int position) {
        if (position == 0) {
            return mDataList.get(0).groupName;
        }

        int count = 0;
        for (int i = 1; i < mDataList.size(); i++) {
            count += mDataList.get(i - 1).getGroupItemCount();
            if (position == count) {
                return mDataList.get(i).groupName;
            }
        }
        return null;
    }

    /**
     * Finds the group holding position by subtracting the rows of earlier groups. The offset
     * inside a group counts its header as 0, so the record is data[offset - 1]. With counts 3 and
     * 2, position 4 gives offset 1 in group 1 and returns its first record. Returns null past the
     * last group, and must only be called for item positions.
     */
    private HistoryRecord getItemAtPosition(int position) {
        int count = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            int groupSize = mDataList.get(i).getGroupItemCount();
            int pos = position - count;
            if (pos < groupSize) {
                return mDataList.get(i).data.get(pos - 1);
            }
            count += groupSize;
        }
        return null;
    }


    @Override
    public int getItemCount() {
        // Adds one row per group for its header, so 3 records in two groups give 5 rows.
        return getDataCount() + mDataList.size();
    }

    @Override
    public void cleanData() {
        // HistoryRecord.deleteList returns the grouped data that remains. The redraw and count
        // reset come from deleteItems in the base class.
        mDataList = HistoryRecord.deleteList(mDataList);
        setEmptyState(isEmptyList());
    }

    @Override
    public void allDataOperation(boolean operation) {
        if (mDataList == null) {
            return;
        }
        for (HistoryData.HistoryGroupData groupData : mDataList) {
            for (HistoryRecord record : groupData.data) {
                record.setSelected(operation);
            }
        }
        // Uses the record count rather than the row count, so headers are never counted as
        // selected.
        setSelectedCount(operation ? getDataCount() : 0);
    }

    @Override
    public boolean isAllSelected() {
        return getSelectedCount() == getDataCount();
    }

    private int getDataCount() {
        int count = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            count += mDataList.get(i).data.size();
        }
        return count;
    }

    @Override
    public boolean isEmptyList() {
        // Empty means no groups at all.
        return mDataList == null || mDataList.size() == 0;
    }


}
