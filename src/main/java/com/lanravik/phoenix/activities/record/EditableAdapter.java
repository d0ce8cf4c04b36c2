/*
 * Base RecyclerView adapter for lists that switch into an edit mode where rows can be checked and
 * deleted. It keeps the edit flag and a running count of checked rows, and forwards row events and
 * count changes to a single EditableListener. Subclasses own the data and implement select-all,
 * deletion and the emptiness check. Rows call checkItem, clickItem and editItem, while the host
 * drives setEditable, changeAll and deleteItems.
 */
package com.lanravik.phoenix.activities.record;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.phoenix.widget.EditableListData;

public abstract class EditableAdapter extends RecyclerView.Adapter {

    /**
     * Read by subclasses when creating and binding rows, so each row shows or hides its edit
     * controls.
     */
    protected boolean mEditable;

    private EditableListener mListener;

    /**
     * Changed by one step at a time in checkItem and overwritten in setSelectedCount.
     * isAllSelected implementations compare it with the item count, so it must stay in step with
     * the rows' selected flags.
     */
    private int mSelectedCount = 0;

    public interface EditableListener {

        void onItemChecked(int selectedCount);

        void onEmptyList(boolean empty);

        void onItemClick(EditableListData data);

        void onItemEdit(int position, EditableListData data);
    }

    /**
     * Only one listener is held, and every forwarding method below does nothing while it is null.
     */
    public void setListener(EditableListener listener) {
        mListener = listener;
    }

    /**
     * Removes the checked rows through the subclass's cleanData, redraws, then reports a count of
     * zero to the listener.
     */
    public void deleteItems() {
        cleanData();
        notifyDataSetChanged();
        setSelectedCount(0);
    }

    protected void setEmptyState(boolean empty) {
        if (mListener != null) {
            mListener.onEmptyList(empty);
        }
    }

    /**
     * Moves the count by one with no bounds check, then reports it. For example, 2 checked plus
     * one more check reports 3.
     */
    public void checkItem(boolean check) {
        if (check) {
            mSelectedCount++;
        } else {
            mSelectedCount--;
        }
        if (mListener != null) {
            mListener.onItemChecked(mSelectedCount);
        }
    }

    public void clickItem(EditableListData data) {
        if (mListener != null) {
            mListener.onItemClick(data);
        }
    }

    public void editItem(int position, EditableListData data) {
        if (mListener != null) {
            mListener.onItemEdit(position, data);
        }

    }

    /**
     * The redraw makes rows show or hide their check controls. On leaving edit mode, every row is
     * unchecked and the count drops to zero through allDataOperation.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
        if (!mEditable) {
            allDataOperation(false);
        }
    }

    public void changeAll(boolean selectAll) {
        allDataOperation(selectAll);
        notifyDataSetChanged();
    }

    public void setSelectedCount(int selectedCount) {
        mSelectedCount = selectedCount;
        if (mListener != null) {
            mListener.onItemChecked(mSelectedCount);
        }
    }

    public int getSelectedCount() {
        return mSelectedCount;
    }


    public abstract void allDataOperation(boolean operation);

    public abstract boolean isAllSelected();

    public abstract void cleanData();

    public abstract boolean isEmptyList();

}
