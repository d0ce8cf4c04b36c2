/*
 * Hosts a WebView that shows the page in mUrlInfo, taken from the fragment arguments or from the
 * activity's current URL. It reports page start, finish, title and progress to an
 * OnWebViewListener, by default the MainActivity. onResume reads the activity's current URL again
 * and reloads when it differs, so the fragment follows URL changes made while it was paused. Link
 * taps are filtered so only http and https pages load in place, while intent links go to an app or
 * to a web fallback. Video full screen is handled through the WebChromeClient custom view and also
 * through injected JavaScript that rotates the screen when a player's fullscreen button is
 * clicked.
 */
package com.lanravik.phoenix.activities.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.MainActivity;
import com.lanravik.phoenix.activities.base.BaseWebContentFragment;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.misc.Constants;

import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewFragment extends BaseWebContentFragment {

    private static final Logger LOG = LoggerFactory.getLogger(WebViewFragment.class);

    private WebView mWebView;
    private FrameLayout mFrameLayout;
    /**
     * Receives page events. initListener sets it from the activity unless setListener has already
     * been called.
     */
    private OnWebViewListener mListener;

    public interface OnWebViewListener {
        void onWebViewURLChangedStart(String url);
        void onWebViewURLChangedEnd(String url);
        void onWebTitle(String title);
        void onWebProgressChange(int newProgress);
    }

    /**
     * Returns the URL the fragment wants to show. After in-page navigation this can differ from
     * the page the WebView is actually on.
     */
    public String getWebUrl() {
        return mUrlInfo.getURLString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrlInfo = (URLInfo) getArguments().getSerializable(Constants.IntentKey.WEB_VIEW_URL);
        }
        // Without a URL argument, the fragment shows whatever URL the activity currently has.
        if(mUrlInfo == null && getMainActivity() != null) {
            mUrlInfo = getMainActivity().getCurrentUrlInfo();
        }
        hideToolbar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        // Read before super.onResume so that mUrlInfo is already updated when the base class
        // resumes.
        URLInfo info = getMainActivity().getCurrentUrlInfo();
        // The comparison is against the old URL. A null info keeps the old URL and never triggers
        // a reload.
        boolean changed = info != null && !getWebUrl().equals(info.getURLString());
        if(info != null) {
            mUrlInfo = info;
        }
        super.onResume();
        mWebView.onResume();
        // The reload happens only after the WebView itself has resumed.
        if(changed) {
            mWebView.loadUrl(getWebUrl());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WebView is looked up only once; later calls reuse the existing reference.
        if(mWebView == null)
            initViews();

        // Skips the load when the WebView already shows the wanted URL. Otherwise the cache is
        // cleared before loading.
        if (mWebView.getUrl() == null || !mWebView.getUrl().equals(getWebUrl())) {
            mWebView.clearCache(true);
            loadUrl(getWebUrl());
        }
    }

    private void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_webview;
    }

    @Override
    protected String getTAG() {
        return null;
    }

    @Override
    public void userRefresh() {
        refresh();
    }

    @Override
    protected boolean onBackPressed() {
        return webViewGoBack();
    }

    /**
     * Returns true when web history consumed the back press, and false so the caller handles it.
     */
    private boolean webViewGoBack() {
        if (mWebView.canGoBack()) {
            // go back in web view history
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void initViews() {
        mFrameLayout = findViewById(R.id.fl_root);
        mWebView = findViewById(R.id.web_view);
        setWebViewConfig();

        // Exposes JsObject to page scripts under the name onClick, which the script from
        // getFullscreenJS calls.
        mWebView.addJavascriptInterface(new JsObject(),"onClick");

        initListener();
    }

    private void initListener() {
        if(mListener == null) {
            // Only a MainActivity host becomes the listener. Any other host gets no page events
            // unless setListener is called.
            if(getBaseActivity() instanceof MainActivity)
                setListener((MainActivity) getBaseActivity());
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setWebViewConfig() {
        WebSettings settings=mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setDomStorageEnabled(true);  //开启 DOM storage API 功能
        settings.setDatabaseEnabled(true);   //开启 database storage API 功能
        settings.setAppCacheEnabled(true);//开启 Application Caches 功能
        // Application cache files go under the app's cache directory.
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content; this setting exists
            // only from Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebChromeClient(new InsideWebChromeClient());
        mWebView.setWebViewClient(new InsideWebViewClient());
    }

    public void setListener(OnWebViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Loads the wanted URL only when it differs from the WebView's current one, and clears the
     * cache first, as onViewCreated does.
     */
    public void setUrlAndLoad() {
        String urlTo = getWebUrl();
        LOG.debug("set web view url = {}, origin mUrl = {}, urlInfo = {}", urlTo, mWebView.getUrl());
        if (urlTo != null && !urlTo.equals(mWebView.getUrl())) {
            mWebView.clearCache(true);
            loadUrl(urlTo);
            LOG.debug("set web view load url = {}", urlTo);
        }
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void goForward() {
        mWebView.goForward();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void refresh() {
        mWebView.reload();
    }

    public void cancelLoading() {
        mWebView.stopLoading();
    }

    private class InsideWebViewClient extends WebViewClient {

        public InsideWebViewClient() {
            super();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads go through handleUri, so older and newer WebView callbacks route link
            // taps the same way.
            return handleUri(view, request.getUrl());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LOG.debug("shouldOverrideUrlLoading, in url = {}", url);
            return handleUri(view, Uri.parse(url));
        }

        private boolean handleUri(WebView view, Uri uri) {
            // Returning false lets the WebView load the URL itself; returning true consumes it.
            // Only http and https URLs load in place. Other schemes, and intent URIs that fail to
            // parse, are consumed and not loaded.
            String url = uri.toString();
            if (url.startsWith("intent://")) {
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    if (intent != null) {
                        // Limits the intent to browsable activities and clears its component and
                        // selector, so it resolves by its action and data rather than by an
                        // explicit target.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // Stops the current load before handing off to another app or loading the
                        // fallback.
                        view.stopLoading();
                        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null){
                            context.startActivity(intent);
                        }else{
                            // When no activity can handle the intent, the URL in the
                            // browser_fallback_url extra is used instead.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            // Only a web page is loaded in its place: the page sets the fallback.
                            if (fallbackUrl != null && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                                view.loadUrl(fallbackUrl);
                            }
                        }
                        return true;
                    }
                } catch (URISyntaxException e) {
                    // not an intent uri
                }
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(mListener != null)
                mListener.onWebViewURLChangedStart(url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            LOG.debug("page finished url = {}", url);
            // Reports the fragment's wanted URL rather than the URL of the page that finished.
            if (mListener != null)
                mListener.onWebViewURLChangedEnd(getWebUrl());
            String tag = getTagByUrl(url);
            // Only pages whose URL matches one of a few video hosts get the fullscreen script;
            // every other page yields no tag.
            if(tag != null) {
                webView.loadUrl(getFullscreenJS(url));
                LOG.debug("load js = {}", getFullscreenJS(url));
            }
        }
    }

    private class InsideWebChromeClient extends WebChromeClient {

        /**
         * The fullscreen player view currently shown, or null. Only one is shown at a time.
         */
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Title and icon are stored on the shared mUrlInfo as well as being reported to the
            // listener.
            mUrlInfo.setWebTitle(title);
            LOG.debug("receive title = {}", title);
            if (mListener != null)
                mListener.onWebTitle(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            LOG.debug("receive icon, size = {}, {}", icon.getWidth(), icon.getHeight());
            mUrlInfo.setIcon(icon);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second request while a view is already shown is refused by hiding the new view at
            // once.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            // The player view goes into the root frame, the WebView is hidden, and the system bars
            // are hidden while in landscape.
            mFrameLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            mWebView.setVisibility(View.GONE);
            getBaseActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);   //设置全屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LOG.debug("rotation set landscape");
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // The WebView is made visible again even when no custom view was being shown.
            mWebView.setVisibility(View.VISIBLE);
            if (mCustomView == null)
                return;
            View decor = getBaseActivity().getWindow().getDecorView();
            // Clears only the three fullscreen flags and keeps any other system UI flags.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            mCustomView.setVisibility(View.GONE);
            mFrameLayout.removeView(mCustomView);
            // Tells the WebView the custom view is gone before the reference is cleared.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            LOG.debug("rotation set portrait");
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            LOG.debug("progress = {}", newProgress);
            if(mListener != null)
                mListener.onWebProgressChange(newProgress);
        }
    }

    private class JsObject {
        @JavascriptInterface
        public void fullscreen(){
            screenRotate();
        }
    }

    /**
     * Builds a javascript: URL that attaches a click handler to the first element with the host's
     * fullscreen class. The handler calls onClick.fullscreen() and returns false.
     */
    private String getFullscreenJS(final String url) {
        return "javascript:document.getElementsByClassName('" + getTagByUrl(url) + "')[" + 0 + "]" + ".addEventListener('click',function(){onClick.fullscreen();return false;});";
    }

    /**
     * Flips between portrait and landscape based on the current configuration, so each fullscreen
     * click toggles the orientation.
     */
    private void screenRotate() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Matches by substring anywhere in the URL, so the first host in this order that matches
     * decides the class. An empty or null URL gives null.
     */
    private String getTagByUrl(final String url) {
        if (TextUtils.isEmpty(url)) return null;

        if (url.contains("qq.com")) {
            if (url.contains("iframe")) {
                return "tvp_fullscreen_button";
            } else {
                return "txp_btn_fullscreen";
            }
        } else if (url.contains("youku.com")) {
            return "x-zoomin";
        } else if (url.contains("bilibili.com")) {
            return "icon-widescreen";
        } else if (url.contains("acfun.tv")) {
            return "controller-btn-fullscreen";
        } else if (url.contains("le.com")) {
            return "hv_ico_screen";
        }
        return null;
    }
}
