/*
 * Adds helpers for fragments hosted by BaseActivity: view lookup, toasts and toolbar calls, each
 * doing nothing when there is no view, activity or context. Its main job is to switch between the
 * content view and an EmptyView made on first use. showEmptyView attaches the empty view and sets
 * its type, and showContentView brings the content back. showProgressBar and hideProgressBar are
 * the same switch with the loading type.
 */
package com.lanravik.phoenix.activities.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanravik.phoenix.views.EmptyView;

/**
 * A fragment of a BaseActivity. It can swap its content view for an EmptyView (loading, failed,
 * no content) whose retry calls mOnRefreshListener.
 */
public class BaseFragment extends Fragment {

    /**
     * Passed to the empty view on every show, so a listener set before showEmptyView gets the
     * retry.
     */
    protected EmptyView.OnRefreshListener mOnRefreshListener;

    /**
     * Made on first use and kept; once attached it stays in its parent and only its visibility
     * changes.
     */
    protected EmptyView mEmptyView;

    public <T extends View> T findViewById(int id) {
        View root = getView();
        // Null before onCreateView and after the view is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The page shows its loading state until showContentView or hideProgressBar.
     */
    public void showProgressBar(String message) {
        showEmptyView(EmptyView.TYPE_LOADING);
    }

    public void hideProgressBar() {
        showContentView();
    }

    public void hideToolbar() {
        if (getBaseActivity() != null) {
            getBaseActivity().hideToolbar();
        }
    }

    /**
     * @return true when the fragment used the back key itself
     */
    protected boolean onBackPressed() {
        return false;
    }

    protected String getTAG() {
        return getClass().getSimpleName();
    }

    /**
     * The view that the empty view replaces; the whole fragment view unless a subclass says
     * otherwise.
     */
    protected View getContentView() {
        return getView();
    }

    protected EmptyView getEmptyView() {
        return mEmptyView;
    }

    /**
     * Puts the empty view beside the content view (or into the fragment view when that is the
     * content) and shows it in place of the content, until showContentView.
     */
    protected void addEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = new EmptyView(getContext());
        }
        View content = getContentView();
        if (mEmptyView.getParent() == null) {
            // When the content is the fragment view itself, or has no ViewGroup parent, the empty
            // view goes into the fragment view, which must then be a ViewGroup for the cast.
            // Otherwise it becomes a sibling of the content.
            ViewGroup parent = content == null || content == getView() || !(content.getParent() instanceof ViewGroup)
                    ? (ViewGroup) getView() : (ViewGroup) content.getParent();
            // Without a fragment view nothing is attached or shown.
            if (parent == null) {
                return;
            }
            parent.addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Set on every show, so a listener assigned after the first show still takes effect.
        mEmptyView.setOnRefreshListener(mOnRefreshListener);
        mEmptyView.setVisibility(View.VISIBLE);
        // The fragment view itself is never hidden, because the empty view lives inside it; only a
        // separate content view is.
        if (content != null && content != getView()) {
            content.setVisibility(View.GONE);
        }
    }

    public void showEmptyView(int type) {
        // A subclass may make its empty view in getEmptyView; addEmptyView attaches and shows it.
        getEmptyView();
        addEmptyView();
        if (mEmptyView != null) {
            mEmptyView.updateViews(type);
        }
    }

    public void showContentView() {
        View content = getContentView();
        if (content != null) {
            // The content is shown even when no empty view was ever made.
            content.setVisibility(View.VISIBLE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty here; subclasses do their own loading.
     */
    protected void loadData() {
    }
}
