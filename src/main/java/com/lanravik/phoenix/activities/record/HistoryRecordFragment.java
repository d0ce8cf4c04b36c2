/*
 * A RecordFragment page for history. It creates its HistoryListAdapter once, on first request, and
 * setData fills it with every record returned by HistoryRecord.getAll().
 */
package com.lanravik.phoenix.activities.record;

import com.lanravik.phoenix.database.HistoryRecord;

import java.util.List;

public class HistoryRecordFragment extends RecordFragment {

    @Override
    public EditableAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new HistoryListAdapter(getContext());
        }
        return mAdapter;
    }

    @Override
    public void setData() {
        ((HistoryListAdapter)mAdapter).setData(getHistoryList());
    }

    @Override
    protected void initView() {
        super.initView();
    }

    private List<HistoryRecord> getHistoryList() {
        return HistoryRecord.getAll();
    }

}
