/*
 * Gives activities a shared frame. setContentFragment inflates activity_base and puts one
 * BaseFragment into fl_container, while initViews, onTitleChanged, hideToolbar and addRightButton
 * work on the toolbar views of that layout. Fragments are reached through getCurrentFragment, and
 * onBack lets a subclass offer the back key to the fragment in the container before handling it.
 */
package com.lanravik.phoenix.activities.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanravik.phoenix.R;

/**
 * An activity with its own toolbar (title, back arrow, right-hand buttons) over one fragment
 * container. Activities with a layout of their own simply call setContentView instead; the
 * toolbar methods then do nothing.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the given fragment in the container; it gets the intent's extras as its arguments.
     * A fragment the system restored after a re-creation is kept.
     */
    protected void setContentFragment(Class<? extends BaseFragment> fragmentClass) {
        // The layout must be in place before the container is looked up and before any fragment,
        // restored or new, is attached to it.
        setContentView(R.layout.activity_base);
        // After a re-creation the fragment manager already holds the old fragment in fl_container,
        // and replacing it would drop its restored state.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) {
            return;
        }
        // The fragment factory builds the fragment by class name through its no-argument
        // constructor, the same way the system does when it restores one.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentClass.getName());
        fragment.setArguments(getIntent().getExtras());
        // commitNow attaches the fragment synchronously, so getCurrentFragment finds it as soon as
        // this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitNow();
    }

    /**
     * The toolbar's back arrow acts as the back key.
     */
    protected void initViews() {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing the arrow through onBackPressed means any back handling a subclass
                    // adds also applies to the arrow.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // setTitle ends up here, and the text goes to the layout's own title view.
        TextView titleView = findViewById(R.id.tv_toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void hideToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void addRightButton(String text, View.OnClickListener listener) {
        ViewGroup right = findViewById(R.id.ll_right);
        if (right == null) {
            return;
        }
        // Each call appends one more button after those already in ll_right.
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(getResources().getColor(R.color.button_text_color));
        // The same action bar inset pads both sides, and the button fills the bar's height.
        int padding = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_content_inset_material);
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(android.view.Gravity.CENTER);
        button.setOnClickListener(listener);
        right.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected BaseFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Null when the container is empty or holds a fragment of another type.
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * Offers the back key to the current fragment; true when the fragment used it.
     */
    protected boolean onBack() {
        BaseFragment fragment = getCurrentFragment();
        // False as well when the container holds no BaseFragment.
        return fragment != null && fragment.onBackPressed();
    }

    /**
     * Leaves the app: every activity of the task is closed.
     */
    public void exit() {
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }
}
