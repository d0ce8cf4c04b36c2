/*
 * Implementations store the flag given to setSelected and return it from getSelected.
 */
package com.lanravik.phoenix.widget;

/**
 * A row of an editable record list: it carries its own selection, so a rebound row shows it again.
 */
public interface EditableListData {
    void setSelected(boolean selected);

    boolean getSelected();
}
