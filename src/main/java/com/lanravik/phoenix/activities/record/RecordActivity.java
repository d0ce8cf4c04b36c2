/*
 * Hosts record pages in a tabbed ViewPager and runs one shared edit mode over whichever page is
 * current. It listens to that page's EditableAdapter to label the delete button, leave edit mode
 * when the list empties, and open EditFavorActivity for a favorite. A clicked record's URL is
 * returned to the caller and the screen closes. While editing, paging and tab clicks are disabled
 * so the adapter being edited stays the current one. The favorite edit result comes back through
 * onActivityResult, which writes it into the row remembered in mEditingPosition.
 */
package com.lanravik.phoenix.activities.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.BaseActivity;
import com.lanravik.phoenix.database.FavorRecord;
import com.lanravik.phoenix.database.HistoryRecord;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.views.RecordViewPager;
import com.lanravik.phoenix.widget.EditableListData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordActivity extends BaseActivity implements EditableAdapter.EditableListener {
    private static final Logger LOG = LoggerFactory.getLogger(RecordActivity.class);

    TabLayout mTabLayout;
    RecordViewPager mViewPager;
    RecordPagerAdapter mPagerAdapter;
    TextView mEditBtn;
    TextView mDeleteBtn;
    TextView mSelectedAllBtn;

    int mEditingPosition = -1; // if not -1, meaning update
    /**
     * True while edit mode is on, and flipped only by changeEditingState.
     */
    boolean mEditing = false;

    public static void launchForResult(Activity activity, int requestCode) {
        Intent i = new Intent(activity, RecordActivity.class);
        activity.startActivityForResult(i, requestCode);

    }

    /**
     * Returns the chosen URL to the caller of launchForResult under RECORD_URL. url may be null.
     */
    public void setResult(String url) {
        Intent intent = new Intent();
        intent.putExtra(Constants.IntentKey.RECORD_URL, url);
        setResult(Constants.ResultCode.RECORD_RESULT, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
    }

    private void initView() {
        mTabLayout = findViewById(R.id.tab_layout);
        mPagerAdapter = new RecordPagerAdapter(this, getSupportFragmentManager(), this);
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPagingEnabled(true);
        // Tabs mirror the pager pages, so the selected tab position indexes the pager adapter's
        // fragments in getSelectedFragment.
        mTabLayout.setupWithViewPager(mViewPager);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEditBtn = findViewById(R.id.btn_edit);
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEditingState();
            }
        });

        mDeleteBtn = findViewById(R.id.btn_delete);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on the adapter of the page currently shown.
                EditableAdapter adapter = getCurrentAdapter();
                if (adapter != null) {
                    adapter.deleteItems();
                }
            }
        });

        mSelectedAllBtn = findViewById(R.id.btn_all);
        mSelectedAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditableAdapter adapter = getCurrentAdapter();
                if (adapter != null) {
                    // Toggles between all and none: with 2 of 5 checked, isAllSelected is false,
                    // so all five get checked and the label becomes select_none. Pressing again
                    // clears them.
                    adapter.changeAll(!adapter.isAllSelected());
                    mSelectedAllBtn.setText(adapter.isAllSelected() ? R.string.select_none : R.string.select_all);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Editing is blocked while a drag is under way. At rest, the edit button is
                // re-enabled according to whether the page now shown has records.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mEditBtn.setEnabled(false);
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    onEmptyList(getCurrentAdapter().isEmptyList());
                }
            }
        });

    }

    private void changeEditingState() {
        mEditing = !mEditing;
        updateEditingUI();
    }

    private void updateEditingUI() {
        // Locking both paging and tab clicks while editing keeps getCurrentAdapter returning the
        // adapter whose rows are being checked.
        mViewPager.setPagingEnabled(!mEditing);
        enabledTabLayout(!mEditing);

        mEditBtn.setText(mEditing ? R.string.done : R.string.edit);
        // Selections are cleared on leaving edit mode, so each edit starts with "Select all".
        mSelectedAllBtn.setText(R.string.select_all);

        mDeleteBtn.setVisibility(mEditing ? View.VISIBLE : View.INVISIBLE);
        mSelectedAllBtn.setVisibility(mEditing ? View.VISIBLE : View.INVISIBLE);

        EditableAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            // Only the current page's adapter enters or leaves edit mode.
            adapter.setEditable(mEditing);
        }
    }

    private RecordFragment getSelectedFragment() {
        // Looks up the fragment by the selected tab index. The result may be null, and
        // getCurrentAdapter handles that.
        return (RecordFragment) mPagerAdapter.getFragmentAtIndex(mTabLayout.getSelectedTabPosition());
    }

    private EditableAdapter getCurrentAdapter() {
        RecordFragment selectedFragment = getSelectedFragment();
        return selectedFragment != null ? selectedFragment.getAdapter() : null;
    }

    private void enabledTabLayout(boolean set) {
        // Relies on the TabLayout's first child being the LinearLayout that holds one view per
        // tab. Making those views unclickable blocks switching tabs by tapping.
        LinearLayout tabs = (LinearLayout) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab != null) {
                tab.setClickable(set);
            }
        }
    }

    @Override
    public void onItemChecked(int selectedCount) {
        // Zero shows the plain label. Otherwise the count, for example 3, is formatted into
        // delete_with_count.
        if (selectedCount == 0) {
            mDeleteBtn.setText(R.string.delete);
        } else {
            mDeleteBtn.setText(String.format(getString(R.string.delete_with_count), selectedCount));
        }
    }

    @Override
    public void onItemEdit(int position, EditableListData data) {
        // Remembered so onActivityResult can update the right row. data is cast to FavorRecord, so
        // only favorite rows may raise this.
        mEditingPosition = position;
        EditFavorActivity.launchForResult(this, (FavorRecord) data, Constants.RequestCode.EDIT_FAVOR_REQUEST);
    }

    @Override
    public void onEmptyList(boolean empty) {
        // An emptied list drops out of edit mode, and the edit button is enabled only while the
        // list has records.
        if (empty && mEditing) {
            changeEditingState();
        }
        mEditBtn.setEnabled(!empty);
    }

    @Override
    public void onItemClick(EditableListData data) {
        // url stays null for data of any other type, and is still returned.
        String url = null;
        if (data instanceof FavorRecord) {
            url = ((FavorRecord) data).url;
        }
        if (data instanceof HistoryRecord) {
            url = ((HistoryRecord) data).url;
        }
        setResult(url);
        LOG.debug("click item data url = {}", url);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, including one without data, ends with mEditingPosition reset to -1.
        if (data != null && data.getExtras() != null) {
            if (resultCode == Constants.ResultCode.EDIT_FAVOR_RESULT) {
                // is editFavor result
                EditableAdapter adapter = getCurrentAdapter();
                if (adapter != null && adapter instanceof FavorListAdapter) {
                    // The returned record's title and url are copied into the record at
                    // mEditingPosition, which is then saved.
                    FavorRecord favorWithNewData = (FavorRecord) data.getExtras().get(Constants.IntentKey.FAVOR_RECORD);
                    ((FavorListAdapter) adapter).updateDataAtPosition(mEditingPosition, favorWithNewData);
                }
            }
        }
        mEditingPosition = -1;
    }
}
