/*
 * Bottom toolbar that inflates its button layout, forwards clicks to two optional callbacks, and
 * enables or disables the back and forward buttons from a navigation state. Favor, more and home
 * clicks go to the action handler. Previous and next page clicks go to the nav handler, and the
 * bar then reads the state again so the buttons match the new position. While no nav handler is
 * set, both navigation buttons stay disabled.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanravik.phoenix.R;

/**
 * 底部功能条
 */

public class BottomBar extends LinearLayout implements View.OnClickListener {
    /**
     * Supplies the back/forward state and receives page navigation; null until setNavHandler is
     * called.
     */
    private OnNavAction mNavHandler;
    private OnBottomBarAction mActionHandler;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching the inflated layout to this view (third argument true) lets initViews find the
        // buttons at once.
        LayoutInflater.from(getContext()).inflate(R.layout.bar_bottom, this, true);
        initViews();
    }

    public void setNavHandler(OnNavAction navHandler) {
        mNavHandler = navHandler;
        // Reading the state here enables the buttons as soon as a handler arrives, since
        // construction left them disabled.
        refreshWebViewBtns();
    }

    public void setActionHandler(OnBottomBarAction actionHandler) {
        mActionHandler = actionHandler;
    }

    private void initViews() {
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_pre_page).setOnClickListener(this);
        findViewById(R.id.btn_next_page).setOnClickListener(this);
        findViewById(R.id.btn_favor).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        // No handler can be set yet during construction, so both navigation buttons start
        // disabled.
        if (mNavHandler == null) {
            setCanGoBack(false);
            setCanGoForward(false);
        }
    }

    public void refreshWebViewBtns() {
        boolean canBack = false;
        boolean canForward = false;
        if (mNavHandler != null) {
            // Example: STATE_BOTH (3) enables both buttons, STATE_BACK (1) only back,
            // STATE_FORWARD (2) only forward; STATE_NONE (0) or any other value leaves both
            // disabled.
            int state = mNavHandler.getNavState();
            canBack = (state == OnNavAction.STATE_BOTH ||
                    state == OnNavAction.STATE_BACK);
            canForward = (state == OnNavAction.STATE_BOTH ||
                    state == OnNavAction.STATE_FORWARD);
        }
        setCanGoForward(canForward);
        setCanGoBack(canBack);
    }

    @Override
    public void onClick(View v) {
        if (mActionHandler != null) {
            switch (v.getId()) {
                case R.id.btn_favor:
                    // Passes the button's selected flag as it stands at click time, which setFavor
                    // controls; the bar does not change that flag itself.
                    mActionHandler.onFavor(v.isSelected());
                    break;
                case R.id.btn_more:
                    mActionHandler.onMore();
                    break;
                case R.id.btn_home:
                    mActionHandler.onHome();
                    break;
                default:
                    break;
            }
        }

        // The two switches run independently on each click, so a missing action handler does not
        // stop page clicks from reaching the nav handler.
        if (mNavHandler != null) {
            switch (v.getId()) {
                case R.id.btn_next_page: {
                    mNavHandler.onGoForward();
                    // Refreshing after the move keeps the enabled buttons in step with the
                    // handler's new state.
                    refreshWebViewBtns();
                    break;
                }
                case R.id.btn_pre_page: {
                    mNavHandler.onGoBack();
                    refreshWebViewBtns();
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void setCanGoForward(boolean canGoForward) {
        findViewById(R.id.btn_next_page).setEnabled(canGoForward);
    }

    public void setFavor(boolean favor) {
        findViewById(R.id.btn_favor).setSelected(favor);
    }

    public void enableFavor(boolean enabled) {
        findViewById(R.id.btn_favor).setEnabled(enabled);
    }

    public void setCanGoBack(boolean canGoBack) {
        findViewById(R.id.btn_pre_page).setEnabled(canGoBack);
    }

    public interface OnBottomBarAction {
        void onFavor(boolean shouldFavor);
        void onMore();
        void onHome();
    }

    /**
     * Codes returned by getNavState; STATE_BOTH stands for back and forward together.
     */
    public interface OnNavAction {
        int STATE_NONE = 0;
        int STATE_BACK = 1;
        int STATE_FORWARD = 2;
        int STATE_BOTH = 3;

        void onGoForward();
        void onGoBack();
        int getNavState();
    }
}
