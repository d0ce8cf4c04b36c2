/*
 * Screen that hosts EditFavorFragment to edit one favorite record. launchForResult passes the
 * record as a serializable extra under FAVOR_RECORD, and the fragment sets the EDIT_FAVOR_RESULT
 * result before the screen closes.
 */
package com.lanravik.phoenix.activities.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.BaseActivity;
import com.lanravik.phoenix.database.FavorRecord;
import com.lanravik.phoenix.misc.Constants;

public class EditFavorActivity extends BaseActivity {

    public static void launchForResult(Activity activity, FavorRecord favorRecord, int requestCode) {
        Intent i = new Intent(activity, EditFavorActivity.class);
        i.putExtra(Constants.IntentKey.FAVOR_RECORD, favorRecord);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment reads the record from its arguments under this same FAVOR_RECORD key.
        setContentFragment(EditFavorFragment.class);
        setTitle(R.string.edit_favor);
        initViews();
    }
}
