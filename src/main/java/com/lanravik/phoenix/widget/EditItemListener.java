/*
 * setItemCheck passes only the new check state, while both clicks pass the row's data so the
 * receiver can act on that record.
 */
package com.lanravik.phoenix.widget;

/**
 * Events of one record row: its checkbox, its edit button and a tap on the row.
 */
public interface EditItemListener {
    void setItemCheck(boolean check);

    void onEditItemClick(EditableListData data);

    void onItemClick(EditableListData data);
}
