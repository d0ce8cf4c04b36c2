/*
 * The titles in pageTitle are indexed by position, and the same EditableListener given to the
 * constructor is forwarded to both pages. A caller therefore learns of clicks, checks, edits and
 * empty changes from whichever tab fires them. getFragmentAtIndex only reads the cached fields and
 * creates nothing, so it returns null for a page that neither getItem nor instantiateItem has
 * produced yet.
 */
package com.lanravik.phoenix.activities.record;

import android.content.Context;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanravik.phoenix.R;

/**
 * Two fixed pages: position 0 is favourites and any other position is history. Each fragment is
 * created once and cached, and the shared listener is set on it at creation, or when the fragment
 * manager gives back a page restored after a re-creation.
 */
public class RecordPagerAdapter extends FragmentPagerAdapter {

    int[] pageTitle = new int[]{R.string.favor, R.string.history};
    FavorRecordFragment favorRecordFragment;
    HistoryRecordFragment historyRecordFragment;
    EditableAdapter.EditableListener mListener;
    Context mContext;

    public RecordPagerAdapter(Context context, FragmentManager fm, EditableAdapter.EditableListener listener) {
        super(fm);
        mContext = context;
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (favorRecordFragment == null) {
                favorRecordFragment = new FavorRecordFragment();
                favorRecordFragment.setEditableListener(mListener);
            }
            return favorRecordFragment;
        } else {
            if (historyRecordFragment == null) {
                historyRecordFragment = new HistoryRecordFragment();
                historyRecordFragment.setEditableListener(mListener);
            }
            return historyRecordFragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem can return a fragment the manager already holds without calling
        // getItem, so the cache field is pointed at that live instance and the listener is set on
        // it again.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            favorRecordFragment = (FavorRecordFragment) fragment;
        } else {
            historyRecordFragment = (HistoryRecordFragment) fragment;
        }
        ((RecordFragment) fragment).setEditableListener(mListener);
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 have titles, and getCount keeps the pager inside that range.
        return mContext.getString(pageTitle[position]);
    }

    public Fragment getFragmentAtIndex(int index) {
        if (index == 0) {
            return favorRecordFragment;
        } else {
            return historyRecordFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
