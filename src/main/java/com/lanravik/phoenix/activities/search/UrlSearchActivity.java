/*
 * Hosts URLSearchFragment without a toolbar and returns the chosen URL to the activity that
 * launched it. launchForResult passes the starting URL under SEARCH_URL, and setResult puts the
 * final URL back under that same key with the SEARCH_RESULT code.
 */
package com.lanravik.phoenix.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanravik.phoenix.activities.base.BaseActivity;
import com.lanravik.phoenix.misc.Constants;

public class UrlSearchActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(URLSearchFragment.class);
        this.hideToolbar();
    }

    public static void launchForResult(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, UrlSearchActivity.class);
        intent.putExtra(Constants.IntentKey.SEARCH_URL, url);
        activity.startActivityForResult(intent, requestCode);
    }

    public void setResult(String url) {
        Intent data = new Intent();
        data.putExtra(Constants.IntentKey.SEARCH_URL, url);
        // Only records the result; it reaches the caller once the activity finishes, which
        // URLSearchFragment does right after calling this.
        this.setResult(Constants.ResultCode.SEARCH_RESULT, data);
    }
}
