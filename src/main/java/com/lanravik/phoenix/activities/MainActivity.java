/*
 * Hosts the browser screen: a URL header, a bottom bar, a settings panel and a navigation host
 * that switches between a web view fragment and reading-mode fragments for category, detail and
 * search pages. Each URL the web view starts loading goes through parseURL, which asks
 * ReadingPageHandler to classify the page. The callback stores the result on the shared
 * mCurrentUrlInfo and then either opens a reading fragment at once (for the first page reached
 * from home) or just enables the header's reader button. Fragments report themselves through
 * onFragmentResume, which sets the current fragment and can swap in that fragment's URLInfo, so
 * most other methods act on whichever fragment resumed last. Search, history and favor-editing
 * activities return through onActivityResult, which loads a URL or saves a favor.
 */
package com.lanravik.phoenix.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.android.volley.VolleyError;
import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.BaseActivity;
import com.lanravik.phoenix.activities.base.BaseFragment;
import com.lanravik.phoenix.activities.base.BaseWebContentFragment;
import com.lanravik.phoenix.activities.main.ReadingPageHandler;
import com.lanravik.phoenix.activities.main.WebPageListener;
import com.lanravik.phoenix.activities.main.WebViewFragment;
import com.lanravik.phoenix.activities.record.EditFavorActivity;
import com.lanravik.phoenix.activities.record.RecordActivity;
import com.lanravik.phoenix.activities.search.UrlSearchActivity;
import com.lanravik.phoenix.activities.setting.SettingActivity;
import com.lanravik.phoenix.data.ParseInfo;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.database.FavorRecord;
import com.lanravik.phoenix.database.HistoryRecord;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.utils.UIHelper;
import com.lanravik.phoenix.views.BottomBar;
import com.lanravik.phoenix.views.HomeSettingView;
import com.lanravik.phoenix.views.ReadableTipView;
import com.lanravik.phoenix.views.URLHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseActivity implements URLHeader.OnURLHeaderListener, WebPageListener, BottomBar.OnBottomBarAction, BottomBar.OnNavAction, WebViewFragment.OnWebViewListener {
    private static final Logger LOG = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Passed as the tag argument of every ReadingPageHandler.parseUrl call.
     */
    protected String TAG = "MainActivity";

    /**
     * Set only in onFragmentResume, so it stays null until the first fragment resumes; isWebPage
     * is false and getNavState returns STATE_NONE until then.
     */
    private BaseWebContentFragment mCurrentFragment;

    private NavHostFragment mHostFragment;

    /**
     * URL and parse result of the page on screen. parseURL changes it in place, onHome rewrites
     * its URL, and onFragmentResume may replace it with the resumed fragment's own object.
     */
    private URLInfo mCurrentUrlInfo;

    /**
     * When true, the next parse result that comes back with info opens reading mode automatically.
     * Cleared by every parse result and every network error, so only the first page after home is
     * affected.
     */
    private boolean mFromHomPage;

    private URLHeader mHeader;

    private BottomBar mBottom;

    private ReadableTipView mReadableTipView;

    private AlphaAnimation mAppearAnimation;

    private AlphaAnimation mDisappearAnimation;

    /**
     * Last WebViewFragment to resume; kept even while a reading fragment is current, and used by
     * onCancelLoading.
     */
    private WebViewFragment mWebFragment;

    /**
     * True from the start of a parse until its result arrives; with the URL check in parseURL it
     * stops a second request for the same page.
     */
    private boolean mParsing = false;

    private HomeSettingView mSettingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity starts on the home URL, so the first parsed page counts as reached from
        // home. Set before the layout, whose nav host creates the web view fragment that reads it.
        mCurrentUrlInfo = new URLInfo( Constants.HOME_PAGE );
        mFromHomPage = true;
        setContentView(R.layout.activity_main_webview);
        // initView fills mHeader, mBottom, mSettingView and mHostFragment, which every later
        // callback and getNavController rely on.
        if (mHostFragment == null) {
            initView();
        }

        LOG.debug("onCreate, is web page = {}", isWebPage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.debug("onResume, is web page = {}", isWebPage());
    }

    @Override
    public boolean onSupportNavigateUp() {
        return getNavController().navigateUp();
    }

    @Override
    public void onBackPressed() {
        LOG.debug("on pressed back");

        // The tip view is detached on any back press; initTipViewAndAnimation adds it to the root
        // again the next time it is needed.
        if (mReadableTipView!= null ) {
            if( mReadableTipView.getParent() != null ) {
                mReadableTipView.removeFromParent();
            }
        }

        // Back first closes an open settings panel, then gives BaseActivity.onBack a chance, then
        // pops the navigation stack, and only when nothing is left to pop falls through to the
        // superclass handler.
        if( showingSetting() ) {
            hideSetting();
        } else if (!onBack() ) {
            boolean navUp = onSupportNavigateUp();
            LOG.debug("nav up: {}", navUp);
            if (!navUp) {
                super.onBackPressed();
            }
        }
    }

    protected void initView() {
        mSettingView = findViewById(R.id.setting_view);
        // v.isSelected() is passed to onFavor as the page's current favored state, which
        // updateFavorBtn keeps in step through setFavor.
        mSettingView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_more_history:
                        onHistory();
                        break;
                    case R.id.btn_more_favor:
                        onFavor(v.isSelected());
                        break;
                    case R.id.btn_more_refresh:
                        onRefresh();
                        break;
                    case R.id.btn_more_setting:
                        onSetting();
                        break;
                    case R.id.btn_more_exit:
                        onExit();
                        break;
                    default:
                        break;
                }
                // Every item except exit closes the panel after running its action.
                if( v.getId() != R.id.btn_more_exit ) {
                    hideSetting();
                }
            }
        });

        mHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        mHeader = findViewById(R.id.header);
        mHeader.setListener(this);
        mBottom = findViewById(R.id.bottom);
        mBottom.setActionHandler(this);
        mBottom.setNavHandler(this);
        // Runs last because it updates both mBottom and mSettingView, which must already be found.
        updateFavorBtn();
    }

    public URLInfo getCurrentUrlInfo() {
        return mCurrentUrlInfo;
    }

    public boolean showingSetting() {
        return mSettingView.getVisibility() == View.VISIBLE;
    }

    public void hideSetting() {
        mSettingView.setVisibility(View.GONE);
    }

    /**
     * Parsing first puts the new URL into mCurrentUrlInfo, which showWebView then reloads or
     * passes to the web view fragment.
     */
    private void loadURL(String url) {
        parseURL(url);
        showWebView();
    }

    /**
     * Example: the web view reports "m.site.com" twice while the first request is pending; the
     * second call returns at the check below because mParsing is true. Once parse info is stored,
     * later calls for the same URL also return early. A null URL is ignored.
     */
    private void parseURL(final String url) {
        if (url == null) {
            return;
        }

        if (url.equals(mCurrentUrlInfo.getURLString()) && (mParsing || mCurrentUrlInfo.getDetailInfo() != null)) {
            return;
        }
        LOG.debug("parse url = {}", url);
        mParsing = true;
        mHeader.setDisplayText(url);
        // The reader button is turned off until the new page's result says otherwise.
        setReadable(false);

        if (TextUtils.isEmpty(mCurrentUrlInfo.getURLString())
                || !mCurrentUrlInfo.getURLString().equals(url)) {
            mCurrentUrlInfo.setURLString(url);
        }

        // The home page gets no request; mParsing stays true until the next URL is parsed, and the
        // next page parsed counts as reached from home.
        if (url.equals(Constants.HOME_PAGE)) {
            mFromHomPage = true;
            return;
        }

        String urlOri = mCurrentUrlInfo.getURLString();
        if (!urlOri.startsWith("http")) {
            urlOri = "http://" + urlOri;
        }

        ReadingPageHandler.parseUrl(this, urlOri, TAG, new ReadingPageHandler.OnReadingModeListener() {
            @Override
            public void setReadingData(String parseUrl, ParseInfo parseInfo) {
                LOG.debug("parse url = {}, parse type = {}, info = {}", parseUrl,
                        parseInfo == null ? "null" : parseInfo.type,
                        parseInfo);
                // Ignore results for any URL other than the page now shown (requested as is or
                // with "http://" put in front). An older, slower request must not overwrite its info.
                String currentUrl = mCurrentUrlInfo.getURLString();
                if (!parseUrl.equals(currentUrl) && !parseUrl.equals("http://" + currentUrl)) {
                    return;
                }
                
                // A null result keeps any earlier parse info, but the reader button is still
                // switched off in the else branch.
                if (parseInfo != null) {
                    mCurrentUrlInfo.setParseInfo(parseInfo);
                }

                LOG.debug("pares url = {}, info = {}, url = {}", parseUrl, parseInfo, mCurrentUrlInfo.getURLString());
                mParsing = false;

                LOG.debug("mFromHomPage = {}, isWebPage() = {}", mFromHomPage, isWebPage());
                // Auto reading needs all three: arrival from home, the web view still current, and
                // a non-null result. Otherwise the reader button is enabled exactly when a result
                // came back.
                if (mFromHomPage && isWebPage() && parseInfo != null ) {
                    showTipView(getString(R.string.read_auto));
                    mHeader.setReadable(true);
                    mHeader.setReading(true);
                    loadReadingMode(mCurrentUrlInfo);
                } else {
                    setReadable(parseInfo != null);
                }
                mFromHomPage = false;
            }

            @Override
            public void onNetworkError(String url, VolleyError error) {
                LOG.debug("pares url = {}, error = {}", url, error);
                if (url.equals(mCurrentUrlInfo.getURLString())) {
                    setReadable(false);
                }
                mFromHomPage = false;
            }
        });
    }

    public void hideHeaderAndFooter() {
        mHeader.setVisibility(View.GONE);
        mBottom.setVisibility(View.GONE);
    }

    public void showHeaderAndFooter() {
        mHeader.setVisibility(View.VISIBLE);
        mBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless the URL info is readable. LIST goes to the category fragment, DETAIL and
     * PLAY both go to the detail fragment, SEARCH goes to the search fragment; any other type
     * leaves the screen as it is. The URLInfo travels as a Serializable under a key chosen by
     * type.
     */
    private void loadReadingMode(URLInfo urlInfo) {
        if (!urlInfo.getReadable()) {
            return;
        }

        Bundle bundle = new Bundle();
        LOG.debug("load reading mode = {}", urlInfo.getParseType());
        switch (urlInfo.getParseType()) {
            case Constants.MovieReaderPageType.LIST:
                LOG.debug("parse url into category reading");
                bundle.putSerializable(Constants.IntentKey.CATEGORY_LIST, urlInfo);
                getNavController().navigate(R.id.web_view_to_category, bundle);
                break;
            case Constants.MovieReaderPageType.DETAIL:
            case Constants.MovieReaderPageType.PLAY:
                LOG.debug("parse url into play reading");
                bundle.putSerializable(Constants.IntentKey.DETAIL_CONTENT, urlInfo);
                getNavController().navigate(R.id.web_view_to_detail, bundle);
                break;
            case Constants.MovieReaderPageType.SEARCH:
                LOG.debug("parse url into search reading");
                bundle.putSerializable(Constants.IntentKey.SEARCH_INFO, urlInfo);
                getNavController().navigate(R.id.web_view_to_search, bundle);
                break;
        }
    }

    private void setReadable(boolean readable) {
        LOG.debug("set readable = {}, header view readable = {}", readable, mHeader.getReadable());
        // The tip is shown only when the button goes from not readable to readable, not every time
        // a readable page is parsed again.
        if (!mHeader.getReadable() && readable) {
            showTipView(getString(R.string.readable_tip));
        }

        if (mHeader != null) {
            mHeader.setReadable(readable);
        }
    }

    private void showTipView(final String str) {
        LOG.debug("show tip view");
        initTipViewAndAnimation(str);
        mReadableTipView.startAnimation(mAppearAnimation);
    }

    /**
     * The tip view and both animations are created once and reused. The fade-in lasts 500 ms, and
     * its end starts the fade-out, which waits 3000 ms and then fades over 500 ms, so a tip stays
     * about 4 seconds. FillAfter keeps the final alpha between runs. The view is added back to the
     * root if it was removed, and its text is replaced on every call.
     */
    private void initTipViewAndAnimation(final String str) {
        ViewGroup rootView = UIHelper.getRootView(this);
        if (mReadableTipView == null) {
            mReadableTipView = new ReadableTipView(this);
            mDisappearAnimation = new AlphaAnimation(1.0f, 0.0f);
            mDisappearAnimation.setDuration(500);
            mDisappearAnimation.setStartOffset(3000);
            mDisappearAnimation.setFillAfter(true);
            mAppearAnimation = new AlphaAnimation(0.0f, 1.0f);
            mAppearAnimation.setDuration(500);
            mAppearAnimation.setFillAfter(true);
            mAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mReadableTipView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mReadableTipView.startAnimation(mDisappearAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        if (mReadableTipView.getParent() == null) {
            rootView.addView(mReadableTipView);
        }
        mReadableTipView.setText(str);
    }

    public NavController getNavController() {
        return mHostFragment.getNavController();
    }

    /**
     * If the web view is current, it reloads in place. Otherwise the stack is popped back to an
     * existing web view destination; only when none is on the stack does it navigate there with
     * the bundle, which is why the bundle is built first.
     */
    private void showWebView() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.IntentKey.WEB_VIEW_URL, mCurrentUrlInfo);
        if( isWebPage() ) {
            ( (WebViewFragment) getCurrentFragment()).setUrlAndLoad();
        } else if ( !getNavController().popBackStack(R.id.webViewFragment,false) ) {
            LOG.debug("pop back stack failed, load web url = {}", mCurrentUrlInfo.getURLString());
            getNavController().navigate(R.id.webViewFragment, bundle);
        }
    }

    /**
     * The home page can never be favored, so favor is disabled in both the bottom bar and the
     * settings panel. For other pages FavorRecord is checked and the same state is set on both.
     */
    private void updateFavorBtn() {
        if( mCurrentUrlInfo.getURLString().equals(Constants.HOME_PAGE) ) {
            mBottom.enableFavor(false);
            mSettingView.enableFavor(false);
        } else {
            mBottom.enableFavor(true);
            mSettingView.enableFavor(true);
            boolean isFavored = FavorRecord.isExist(mCurrentUrlInfo.getURLString());
            LOG.debug("url = {}, is favored = {}", mCurrentUrlInfo.getURLString(), isFavored);
            mBottom.setFavor(isFavored);
            mSettingView.setFavor(isFavored);
        }
    }

    @Override
    protected BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    private boolean isWebPage() {
        return getCurrentFragment() instanceof WebViewFragment;
    }

    /**
     * The fragment refreshes first; the page is parsed again only if it has no parse info yet, and
     * parseURL still skips it while a request for the same URL is pending.
     */
    private void refreshView() {
        mCurrentFragment.userRefresh();
        if (mCurrentUrlInfo.hasParseInfo()) {
            return;
        }
        parseURL(mCurrentUrlInfo.getURLString());
    }

    /**
     * Results are told apart by resultCode, not requestCode. A missing intent or missing extras is
     * ignored. Search and history results both load the returned URL; an edited favor is saved,
     * then the buttons are refreshed and a toast confirms it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.debug("on activity result");
        if (data == null || data.getExtras() == null) {
            return;
        }

        if (resultCode == Constants.ResultCode.SEARCH_RESULT) {
            loadURL(data.getExtras().getString(Constants.IntentKey.SEARCH_URL));
        }
        if (resultCode == Constants.ResultCode.RECORD_RESULT) {
            String recordUrl = data.getExtras().getString(Constants.IntentKey.RECORD_URL);
            loadURL(recordUrl);
            LOG.debug("record url = {}", recordUrl);
        }
        if (resultCode == Constants.ResultCode.EDIT_FAVOR_RESULT) {
            FavorRecord record = (FavorRecord) data.getExtras().get(Constants.IntentKey.FAVOR_RECORD);
            record.saveRecord();

            updateFavorBtn();
            Toast.makeText(this, getString(R.string.favored_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In the web view this steps back through browser history; in a reading fragment it leaves by
     * navigating up. Favor buttons are refreshed in both cases.
     */
    @Override
    public void onGoBack() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof WebViewFragment) {
            ((WebViewFragment) currentFragment).goBack();
        } else {
            getNavController().navigateUp();
        }

        updateFavorBtn();
    }

    @Override
    public void onGoForward() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof WebViewFragment) {
            ((WebViewFragment) currentFragment).goForward();
        }

        updateFavorBtn();
    }

    /**
     * Example: a web view that can go back but not forward gives STATE_BACK; one that can go only
     * forward gives STATE_FORWARD. Every non-web fragment reports STATE_BACK, matching onGoBack's
     * navigate-up path.
     */
    @Override
    public int getNavState() {
        int state = STATE_NONE;
        BaseFragment currentFragment = getCurrentFragment();
        if( currentFragment == null ) {
            return state;
        }
        if (currentFragment instanceof WebViewFragment) {
            WebViewFragment fragment = (WebViewFragment) currentFragment;
            boolean canBackward = fragment.canGoBack();
            boolean canForward = fragment.canGoForward();
            if (canBackward && canForward) {
                state = STATE_BOTH;
            } else if (!canBackward && !canForward) {
                state = STATE_NONE;
            } else {
                state = canForward ? STATE_FORWARD : STATE_BACK;
            }
        } else {
            state = STATE_BACK;
        }
        LOG.debug("update nav state to : {}", state);
        return state;
    }

    public void onRefresh() {
        refreshView();
    }

    @Override
    public void onMore() {
        // Toggles the panel; the back key and every item other than exit also close it.
        mSettingView.setVisibility( showingSetting() ? View.GONE : View.VISIBLE );
    }

    @Override
    public void onFavor(boolean isFavored) {
        LOG.debug("on favor, is favored = {}", isFavored);
        // Removing a favor takes effect at once. Adding one opens EditFavorActivity, and the
        // record is saved only when it returns through onActivityResult.
        if (isFavored) {
            FavorRecord.delete(mCurrentUrlInfo.getURLString());
            updateFavorBtn();
            Toast.makeText(this, getString(R.string.unfavored_success), Toast.LENGTH_SHORT).show();
        } else {
            FavorRecord favorRecord = FavorRecord.recordFromUrlInfo(mCurrentUrlInfo);
            EditFavorActivity.launchForResult(this, favorRecord, Constants.RequestCode.EDIT_FAVOR_REQUEST);
        }

    }

    @Override
    public void onHome() {
        // The shared URLInfo is rewritten in place, so showWebView reloads or reopens the web view
        // on the home page.
        mCurrentUrlInfo.setURLString(Constants.HOME_PAGE);
        // A parse still pending is for the page left, so the home page is parsed when it starts.
        mParsing = false;
        showWebView();
        // Set after showWebView; parseURL also sets it when the web view reports the home URL.
        mFromHomPage = true;
    }

    public void onExit() {
        exit();
    }

    public void onHistory() {
        RecordActivity.launchForResult(this, Constants.RequestCode.RECORD_REQUEST);
    }

    public void onSetting() {
        SettingActivity.launch(this);
    }

    /**
     * Every page start in the web view reparses the URL and refreshes the favor state.
     */
    @Override
    public void onWebViewURLChangedStart(String url) {
        parseURL(url);
        updateFavorBtn();
    }

    @Override
    public void onWebViewURLChangedEnd(String url) {
        // The back and forward buttons are refreshed once the web view has finished its URL
        // change, when its history is current.
        mBottom.refreshWebViewBtns();
    }

    @Override
    public void onWebTitle(String title) {
        mCurrentUrlInfo.setWebTitle(title);
    }

    @Override
    public void onWebProgressChange(int progress) {
        mHeader.setLoadingProgress(progress);
    }

    @Override
    public void onCancelLoading() {
        mWebFragment.cancelLoading();
    }

    /**
     * The header's reader button toggles: from the web view it enters reading mode (nothing
     * happens if the page isn't readable); from a reading fragment it returns to the web view.
     */
    @Override
    public void onReaderClicked() {
        if (isWebPage()) {
            loadReadingMode(mCurrentUrlInfo);
        } else {
            showWebView();
        }
    }

    @Override
    public void onSearchClicked() {
        UrlSearchActivity.launchForResult(this, mCurrentUrlInfo.getURLString(), Constants.RequestCode.SEARCH_REQUEST);
    }

    @Override
    public void onRefreshClicked() {
        refreshView();
    }

    /**
     * Central point where the current fragment changes. A web view clears the header's reading
     * state. If the fragment carries its own URLInfo, that object becomes mCurrentUrlInfo, is
     * shown in the header, recorded in history and checked for favor.
     */
    @Override
    public void onFragmentResume(BaseWebContentFragment fragment) {
        LOG.debug("load web content fragment = {}", fragment);
        if (fragment instanceof WebViewFragment) {
            LOG.debug("load web view fragment = {}", fragment);
            mWebFragment = (WebViewFragment) fragment;
            mHeader.setReading(false);
        }
        this.mCurrentFragment = fragment;
        if (fragment.getUrlInfo() != null) {
            mCurrentUrlInfo = fragment.getUrlInfo();
            mHeader.setDisplayText(mCurrentUrlInfo.getURLString());
            HistoryRecord.update(mCurrentUrlInfo);
            updateFavorBtn();
        }

        mBottom.refreshWebViewBtns();
    }

    /**
     * Returns to the web view first, then clears the header's reading state.
     */
    @Override
    public void exitReading() {
        showWebView();
        mHeader.setReading(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the header and bottom bar and goes fullscreen; portrait restores them
        // with a light status bar. setSystemUiVisibility replaces all UI flags with the
        // light-status-bar flag. Other orientation values change nothing.
        switch (newConfig.orientation) {
            case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                mHeader.setVisibility(View.GONE);
                mBottom.setVisibility(View.GONE);

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                LOG.debug("rotation set landscape in activity");
                break;
            case android.content.res.Configuration.ORIENTATION_PORTRAIT:

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                LOG.debug("rotation set portrait in activity");

                mHeader.setVisibility(View.VISIBLE);
                mBottom.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
