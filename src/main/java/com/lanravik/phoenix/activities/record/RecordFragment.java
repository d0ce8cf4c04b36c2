/*
 * Base for list screens that show editable records in a vertical RecyclerView, where subclasses
 * supply the adapter through getAdapter() and fill it in setData(). Once the view exists, initView
 * hooks the adapter's callbacks to this fragment. On each empty-state change the adapter reports,
 * the fragment switches between the empty view and the list. Every callback is then passed on to
 * the outside listener set through setEditableListener. That listener may be set before or after
 * the view is built, since each forwarded call reads the field when it fires and skips it while
 * null.
 */
package com.lanravik.phoenix.activities.record;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.BaseFragment;
import com.lanravik.phoenix.widget.EditableListData;

public abstract class RecordFragment extends BaseFragment {
    protected EditableAdapter mAdapter;
    private RecyclerView mListView;
    private EditableAdapter.EditableListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    protected void initView() {
        // Clears the refresh listener inherited from BaseFragment, so the empty view here is given
        // no refresh callback.
        mOnRefreshListener = null;
        mListView = findViewById(R.id.list_view);
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // getAdapter() is called several times in this method, so subclasses must return the same
        // instance each time, or the listener, the attached list and the empty check would land on
        // different adapters.
        getAdapter().setListener(new EditableAdapter.EditableListener() {
            @Override
            public void onEmptyList(boolean isEmpty) {
                if (isEmpty) {
                    showEmptyView(3);
                } else {
                    showContentView();
                }
                if (mListener != null) {
                    mListener.onEmptyList(isEmpty);
                }
            }

            @Override
            public void onItemClick(EditableListData data) {
                if (mListener != null) {
                    mListener.onItemClick(data);
                }
            }

            @Override
            public void onItemChecked(int checkSize) {
                if (mListener != null) {
                    mListener.onItemChecked(checkSize);
                }
            }

            @Override
            public void onItemEdit(int position, EditableListData editData) {
                if (mListener != null) {
                    mListener.onItemEdit(position, editData);
                }

            }
        });
        mListView.setAdapter(getAdapter());
        // The adapter is attached before setData runs, and the empty view is added after it, so
        // the check below sees whatever setData put in synchronously.
        setData();
        addEmptyView();
        // The first state is chosen here straight from the adapter and not through the callback,
        // so the outside listener hears only the empty changes the adapter reports later.
        if (getAdapter().isEmptyList()) {
            showEmptyView(3);
        } else {
            showContentView();
        }
    }

    protected abstract EditableAdapter getAdapter();

    public abstract void setData();

    @Override
    protected View getContentView() {
        return mListView;
    }

    public void setEditableListener(EditableAdapter.EditableListener listener) {
        mListener = listener;
    }
}
