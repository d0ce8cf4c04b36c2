package com.lanravik.phoenix.activities.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.BaseFragment;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.utils.Util;
import com.lanravik.phoenix.views.SearchHeader;
import com.lanravik.phoenix.widget.OnSearchHeaderListener;

public class URLSearchFragment extends BaseFragment {

    private String mUrl;
    private SearchHeader mHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(Constants.IntentKey.SEARCH_URL);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_url_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mHeader = findViewById(R.id.header);
        mHeader.setSelectedEditText(mUrl);
        mHeader.setListener(new OnSearchHeaderListener() {
            @Override
            public void onSearch(String keyword) {
                String url = keyword;
                if (!Util.isWebUrl(keyword)) {
                    url = String.format("http://www.baidu.com/s?wd=%s", Util.encodeUrl(keyword));
                } else if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                // Under any other host activity no result is set, but the fragment still finishes.
                if (getBaseActivity() instanceof UrlSearchActivity) {
                    ((UrlSearchActivity) getBaseActivity()).setResult(url);
                }
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onExit() {

            }
        });
    }
}
