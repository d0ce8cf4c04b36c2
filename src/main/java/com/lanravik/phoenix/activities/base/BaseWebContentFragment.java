/*
 * Keeps one root view per fragment instance, across the destroy and re-creation of its view. The
 * first onCreateView wraps the subclass layout in a FrameLayout; later calls return the same view,
 * detached from its old parent. onResume and exitReading pass through to the activity when it
 * implements WebPageListener.
 */
package com.lanravik.phoenix.activities.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanravik.phoenix.activities.MainActivity;
import com.lanravik.phoenix.activities.main.WebPageListener;
import com.lanravik.phoenix.data.URLInfo;

/**
 * A page of MainActivity showing one URL: the web view or a reading screen. Its view is built once
 * and given back when the page returns from the back stack, so a web view keeps its page and a list
 * its items. On resume it reports itself to the activity as the current page.
 */
public abstract class BaseWebContentFragment extends BaseFragment {

    protected URLInfo mUrlInfo;

    private View mRootView;

    public URLInfo getUrlInfo() {
        return mUrlInfo;
    }

    protected abstract int getLayoutId();

    public abstract void userRefresh();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view made for another activity instance (after a re-creation) is not reused.
        if (mRootView == null || mRootView.getContext() != getContext()) {
            // The FrameLayout wrapper makes the root a ViewGroup, which addEmptyView needs when it
            // puts the empty view into the fragment view.
            FrameLayout root = new FrameLayout(getContext());
            inflater.inflate(getLayoutId(), root, true);
            mRootView = root;
            // The old empty view belonged to the discarded root, so a new one is made on the next
            // show.
            mEmptyView = null;
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        // A reused view is first taken out of its old container, since a view can have only one
        // parent and the new container adds it again.
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, a return from the back stack included, tells the activity which page is
        // now current.
        if (getActivity() instanceof WebPageListener) {
            ((WebPageListener) getActivity()).onFragmentResume(this);
        }
    }

    /**
     * Leaves reading mode: the activity shows the web view again.
     */
    public void exitReading() {
        if (getActivity() instanceof WebPageListener) {
            ((WebPageListener) getActivity()).exitReading();
        }
    }

    public MainActivity getMainActivity() {
        // Null when another activity hosts the fragment, or when it is detached.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }
}
