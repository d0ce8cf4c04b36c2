/*
 * A RecordFragment page for favorites. It creates its FavorListAdapter once, on first request, and
 * setData fills it with every record returned by FavorRecord.getAll().
 */
package com.lanravik.phoenix.activities.record;

import com.lanravik.phoenix.database.FavorRecord;

import java.util.List;

public class FavorRecordFragment extends RecordFragment {

    @Override
    protected EditableAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new FavorListAdapter(getContext());
        }
        return mAdapter;
    }

    @Override
    public void setData() {
        ((FavorListAdapter) mAdapter).setData(getFavorList());
    }

    @Override
    protected void initView() {
        super.initView();
    }

    private List<FavorRecord> getFavorList() {
        return FavorRecord.getAll();
    }

}
