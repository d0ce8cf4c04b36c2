/*
 * onSearch receives the typed keyword; the other two carry no data.
 */
package com.lanravik.phoenix.widget;

/**
 * Actions of a search bar: search the typed word, cancel, or leave the screen.
 */
public interface OnSearchHeaderListener {
    void onSearch(String keyword);

    void onCancel();

    void onExit();
}
