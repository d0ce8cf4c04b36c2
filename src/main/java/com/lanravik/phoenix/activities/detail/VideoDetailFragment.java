/*
 * Shows a video detail page, with a player area, a source selector and an episode grid, and plays
 * the chosen episode. The data comes from the page's URLInfo: its ParseDetailInfo is either
 * already attached or fetched by loadData through ReadingPageHandler. Once it is present,
 * initViewsWithData builds the player, the source segment and the episode grid from it. Picking an
 * episode or a source then takes one of two paths. In PLAY_DIRECTLY mode the play URL goes through
 * a ProxyServer parse URL into the VideoView; otherwise the fragment swaps in the episode page's
 * URL and reloads the whole detail. The player, surface and control-panel callbacks share the
 * fragment's flags for full screen, start state and first readiness.
 */
package com.lanravik.phoenix.activities.detail;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.google.android.exoplayer.ExoPlayer;
import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.BaseWebContentFragment;
import com.lanravik.phoenix.activities.base.PagedRecyclerViewAdapter;
import com.lanravik.phoenix.activities.main.ReadingPageHandler;
import com.lanravik.phoenix.data.EpisodeItemData;
import com.lanravik.phoenix.data.ParseDetailInfo;
import com.lanravik.phoenix.data.ParseInfo;
import com.lanravik.phoenix.data.SourceData;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.proxy.ProxyServer;
import com.lanravik.phoenix.utils.NetworkHelper;
import com.lanravik.phoenix.views.DetailContentView;
import com.lanravik.phoenix.views.DetailDescriptionView;
import com.lanravik.phoenix.views.DetailEpisodesView;
import com.lanravik.phoenix.views.EmptyView;
import com.lanravik.phoenix.views.SegmentView;
import com.lanravik.phoenix.views.SourceItem;
import com.lanravik.phoenix.widget.player.GestureDelegator;
import com.lanravik.phoenix.widget.player.MediaController;
import com.lanravik.phoenix.widget.player.MediaPlayer;
import com.lanravik.phoenix.widget.player.VideoView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retained fragment, so fields such as mUrlInfo outlive view recreation while view references are
 * rebound in initViews.
 */
public class VideoDetailFragment extends BaseWebContentFragment {

    private static final Logger LOG = LoggerFactory.getLogger(VideoDetailFragment.class);

    private VideoView mVideoView;
    /**
     * Uptime in milliseconds taken by onVideoStart, only when mVideoStarted was false, so it marks
     * the first start after a surface was created.
     */
    private long mVideoViewTime;
    private View mPlayBtn;
    private View mPlayErrorView; // 播放出错

    private MediaController mMediaController;
    protected VideoEpisodeRecyclerViewAdapter mEpisodeAdapter;
    /**
     * True between onVideoStart and onVideoEnd, which the surface callbacks drive, so the start
     * time is recorded once per surface lifetime.
     */
    private boolean mVideoStarted;
    /**
     * Index into the source list that picks the episode list used by the grid and by episode
     * clicks; reset to 0 in initViews, recomputed in initViewsWithData and updated when the source
     * segment changes.
     */
    private int mSelectedSourceIndex;
    private DetailEpisodesView mEpisodesView;
    private boolean mIsFullScreen;
    /**
     * Appended to the detail name by getVideoName to form the controller title.
     */
    private String mSelectedEpisodeName;
    private DetailContentView mDetailContentView;
    private FrameLayout mContentView;
    private DetailDescriptionView mDescriptionView;

    /**
     * Read by checkNetwork to decide whether to call start on the video view after the network
     * check passes.
     */
    private boolean mNeedPlayingWhenResume = false;
    /**
     * Gate for checkNetwork; it is cleared right after the check is requested, so each setting
     * triggers one check.
     */
    private boolean mNeedCheckNetworkWhenResume = false;
    /**
     * Set back to true when the quality changes.
     */
    private boolean mNeedRestorePlayRecord = true;
    /**
     * False until the first STATE_READY, which hides the controller once; playNextVideo clears it
     * so the next stream hides it again.
     */
    private boolean mPlaybackStateReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across activity recreation keeps mUrlInfo and its parsed detail,
        // which lets onViewCreated skip reloading.
        setRetainInstance(true);
        // The fragment must be created with arguments holding a URLInfo under this key; every
        // later step reads through mUrlInfo.
        mUrlInfo = (URLInfo) getArguments().getSerializable(Constants.IntentKey.DETAIL_CONTENT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty view starts in its loading state and is replaced by the content as soon as
        // detail info exists, which on a recreated view is right away.
        addEmptyView();
        mEmptyView.updateViews(EmptyView.TYPE_LOADING);
        if (mUrlInfo.getDetailInfo() != null) {
            showContentView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getTAG() {
        return "VideoDetailFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Without parsed info the content stays hidden until loadData's callback binds it; with
        // retained info the views are bound at once.
        if (mUrlInfo.getDetailInfo() == null) {
            mContentView.setVisibility(View.GONE);
            loadData();
        } else {
            initViewsWithData();
        }
    }

    /**
     * Looks up the views of the current hierarchy and builds the header view in code;
     * initEpisodeUI later adds it as the grid's header.
     */
    private void initViews() {
        mVideoView = findViewById(R.id.video_view);
        mPlayBtn = findViewById(R.id.btn_play);
        mPlayErrorView = findViewById(R.id.tv_error);
        mContentView = findViewById(R.id.fl_content);
        mEpisodesView = findViewById(R.id.view_episode);
        mDetailContentView = new DetailContentView(getContext());
        mDetailContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btn_description) {
                    addDescriptionView();
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().onBackPressed();
            }
        });
        // Each new view hierarchy starts on the first source, and gets its own episode adapter,
        // player controller and description view.
        mSelectedSourceIndex = 0;
        // Because these are null, initEpisodeUI, initVideoPlayer and addDescriptionView each build
        // a new object tied to the new views instead of reusing ones tied to the old hierarchy.
        mEpisodeAdapter = null;
        mMediaController = null;
        mDescriptionView = null;
    }

    private ParseDetailInfo getDetailInfo() {
        return mUrlInfo.getDetailInfo();
    }

    /**
     * Returns true when back was handled here. Full screen is checked first, so back in full
     * screen only leaves full screen and never closes the description. Returning false lets the
     * activity handle it.
     */
    @Override
    protected boolean onBackPressed() {
        if (mIsFullScreen) {
            mMediaController.setFullScreenStyle(false);
            exitVideoFullScreen();
            return true;
        }
        if (mDescriptionView != null && mDescriptionView.getVisibility() == View.VISIBLE) {
            mDescriptionView.hideView();
            return true;
        }
        return false;
    }

    /**
     * A null URL is ignored. Otherwise the current page URL becomes the referer of a new URLInfo
     * with no parsed info, and loadData rebuilds the whole page from the new URL.
     */
    private void loadPlayDetail(String updatedURL) {
        if (updatedURL != null) {
            String referer = mUrlInfo == null ? null : mUrlInfo.getURLString();
            mUrlInfo = new URLInfo(updatedURL, referer);
            loadData();
        }
    }

    /**
     * Runs both for retained data and after each load. The play button reads the selected episode
     * when it is clicked, so it follows later reloads.
     */
    private void initViewsWithData() {
        showContentView();
        mContentView.setVisibility(View.VISIBLE);
        ParseDetailInfo videoData = mUrlInfo.getDetailInfo();
        LOG.debug("video data = {}", videoData);
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpisodeItemData item = getDetailInfo().getSelectedEpisode();
                loadPlayDetail(item.url);
            }
        });
        mDetailContentView.setData(getDetailInfo());
        // The episode grid and clicks follow the source that the page marks selected.
        List<SourceData> sources = getDetailInfo().getSourceList();
        // For sources [A, B, C] with B selected the index is 1; if the selected source is not in
        // the list, indexOf gives -1 and max turns it into 0.
        mSelectedSourceIndex = sources == null ? 0 : Math.max(0, sources.indexOf(getDetailInfo().getSelectedSource()));
        initPlayerUI();
        // The segment is attached only once for each header view, so later reloads in the same
        // view hierarchy reuse it.
        if (!mDetailContentView.hasSegmentAdapter()) {
            initSourceUI();
        }
        initEpisodeUI();
    }

    /**
     * Chooses among three cases. With a selected source and a known play URL it plays at once.
     * With no selected episode the play button is hidden. In PLAY_DIRECTLY mode the episode URL
     * becomes the play URL; otherwise the button is shown only when the episode has a URL.
     */
    private void initPlayerUI() {
        LOG.debug("init video player, play url = {}", getDetailInfo().getPlayUrl());
        mPlayErrorView.setVisibility(View.GONE);
        if (getDetailInfo().getSelectedSource() != null && getDetailInfo().getPlayUrl() != null) {
            setPlayDirectly();
            LOG.debug("have play url");
        } else {
            EpisodeItemData selectedEpisode = getDetailInfo().getSelectedEpisode();
            if (selectedEpisode == null) {
                mPlayBtn.setVisibility(View.GONE);
            } else if (getDetailInfo().getSelectedSource().play_mode == SourceData.PLAY_DIRECTLY) {
                getDetailInfo().setPlayUrl(selectedEpisode.url);
                setPlayDirectly();
                LOG.debug("play directly");
            } else {
                mPlayBtn.setVisibility(TextUtils.isEmpty(selectedEpisode.url) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Hides the error and the play button, shows the video, sets up the player once, then plays
     * after the network check.
     */
    private void setPlayDirectly() {
        mPlayErrorView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.GONE);
        initVideoPlayer();
        parseUrlWithCheckNetwork();
    }

    /**
     * No sources leads to the no-source and no-episode state, one source hides the selector, and
     * more than one builds the segment.
     */
    private void initSourceUI() {
        List<SourceData> sourceList = getDetailInfo().getSourceList();
        if (sourceList == null || sourceList.size() == 0) {
            mDetailContentView.setSourceTitle(null);
            mDetailContentView.setNoSource();
            mDetailContentView.setNoEpisode();
        } else {
            mDetailContentView.setSourceTitle(getDetailInfo().getSelectedSource());
            if (sourceList.size() == 1) {
                mDetailContentView.hideSource();
            } else {
                initSourceSegmentWithData();
            }
        }
    }

    private void initSourceSegmentWithData() {
        // Every callback reads the source list through getDetailInfo at call time, so the segment
        // reflects the detail most recently parsed.
        mDetailContentView.setSegmentAdapter(new SegmentView.SegmentAdapter() {
            @Override
            public int getMarginLeft() {
                return 15;
            }

            @Override
            public int getCount() {
                return getDetailInfo().getSourceList().size();
            }

            @Override
            public boolean getSelected(int position) {
                return getDetailInfo().getSourceList().get(position).selected;
            }

            @Override
            public String getNameAtPosition(int position) {
                return getDetailInfo().getSourceList().get(position).name;
            }

            @Override
            public Object getItem(int position) {
                return getDetailInfo().getSourceList().get(position);
            }

            @Override
            public int getItemPadding() {
                return 5;
            }

            @Override
            public void onSegmentChanged(int posotion, Object selectedItem) {
                if (selectedItem instanceof SourceData) {
                    SourceData source = (SourceData) selectedItem;
                    mDetailContentView.setSourceTitle(source);
                    // When episodes for all sources are already loaded, the switch stays local:
                    // span count, selected source and index are updated and the grid is rebound
                    // with its highlight. Otherwise a URL for the new source is built and the page
                    // is reloaded from it.
                    if (getDetailInfo().allEpisodeLoaded()) {
                        mEpisodesView.setSpanCount(source.getSpanCount());
                        getDetailInfo().setSelectedSource(posotion);
                        mSelectedSourceIndex = posotion;
                        // Found by URL matching; -1 when neither the page URL nor the play URL
                        // appears in that source's list, which leaves no episode highlighted.
                        int selectedEpisodeIndex = getSelectedEpisodeIndex(getDetailInfo().getEpisodeListAtSourceIndex(mSelectedSourceIndex));
                        mEpisodeAdapter.setData(source.items, selectedEpisodeIndex);
                        LOG.debug("selected episode = {}, url = {}", selectedEpisodeIndex, mUrlInfo.getURLString());
                    } else {
                        String newUrl = getDetailInfo().getNewSourceUrl(source, 0, 0);
                        loadPlayDetail(newUrl);
                    }
                }
            }

            @Override
            public int getVerticalMargin() {
                return 0;
            }

            @Override
            public RadioButton getRadioBtn() {
                return new SourceItem(getContext());
            }
        });
    }

    private void addDescriptionView() {
        // The view is created once for each view hierarchy. Its data is bound each time it is shown,
        // so it follows a reload to another episode.
        if (mDescriptionView == null) {
            mDescriptionView = new DetailDescriptionView(getContext());
            // Added to the content FrameLayout, so it sits over the episode grid until it is
            // hidden.
            mContentView.addView(mDescriptionView);
        }
        mDescriptionView.setData(mUrlInfo.getDetailInfo());
        mDescriptionView.setVisibility(View.VISIBLE);

    }

    /**
     * Shows progress and parses the current URL under this fragment's tag. A result that is not a
     * ParseDetailInfo, a null one included, or a network error ends reading mode through
     * exitReading.
     */
    @Override
    protected void loadData() {
        super.loadData();
        showProgressBar("");
        LOG.debug("get detail url = {}", mUrlInfo.getURLString());
        ReadingPageHandler.parseUrl(getContext(), mUrlInfo.getURLString(), getTAG(), new ReadingPageHandler.OnReadingModeListener() {

            @Override
            public void setReadingData(String url, ParseInfo detailInfo) {
                hideProgressBar();
                if (detailInfo == null || !(detailInfo instanceof ParseDetailInfo)) {
                    LOG.debug("not detail, exit reading");
                    exitReading();
                } else {
                    ParseDetailInfo info = (ParseDetailInfo) detailInfo;
                    // Stored on mUrlInfo before binding because initViewsWithData and every helper
                    // read the detail through mUrlInfo.
                    mUrlInfo.setParseInfo(info);
                    initViewsWithData();
                    mUrlInfo.setWebTitle(info.name);
                }
            }

            @Override
            public void onNetworkError(String url, VolleyError volleyError) {
                hideProgressBar();
                LOG.debug("network error, exit reading");
                exitReading();
            }
        });
    }

    /**
     * If the controller does not exist yet, the name is still kept and setupMediaController picks
     * it up through getVideoName.
     */
    private void setSelectedEpisodeName(String name) {
        mSelectedEpisodeName = name;
        if (mMediaController != null) {
            mMediaController.setTitle(getVideoName());
        }
    }

    @Override
    public void userRefresh() {
        loadData();
    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.ll_root);
    }

    /**
     * The first call for each view hierarchy creates the adapter, its click handling, the span
     * count and the header; every call then rebinds the episode list and its selection.
     */
    private void initEpisodeUI() {
        if (mEpisodeAdapter == null) {
            mEpisodeAdapter = new VideoEpisodeRecyclerViewAdapter(getContext());
            mEpisodesView.setAdapter(mEpisodeAdapter);

            mEpisodeAdapter.setOnItemClickListener(new PagedRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Stops the current stream before switching episodes so a direct play or a
                    // reload starts from a stopped player.
                    if (mVideoView.isPlaying()) {
                        mVideoView.stopPlayback();
                    }
                    EpisodeItemData item = getDetailInfo().getEpisodeListAtSourceIndex(mSelectedSourceIndex).get(position);
                    String url = item.url;
                    setSelectedEpisodeName(item.name);
                    LOG.debug("on episode click, source = {}, episode = {}, url = {}", getDetailInfo().getSelectedSource().name,
                            position, url);
                    // Direct sources play the episode URL in place; otherwise the episode URL is a
                    // page that must be parsed, so the whole detail is reloaded from it.
                    if (getDetailInfo().getSelectedSource().play_mode == SourceData.PLAY_DIRECTLY) {
                        getDetailInfo().setPlayUrl(url);
                        setPlayDirectly();
                    } else {
                        LOG.debug("on episode click, source = {}, episode = {}, url = {}", getDetailInfo().getSelectedSource().name, position,
                                url);
                        loadPlayDetail(url);
                    }
                }
            });
            if (getDetailInfo() != null && getDetailInfo().getSelectedSource() != null) {
                mEpisodesView.setSpanCount(getDetailInfo().getSelectedSource().getSpanCount());
            } else {
                // Five columns are used when no source is selected to supply its own span count.
                mEpisodesView.setSpanCount(5);
            }

            mEpisodeAdapter.addHeaderView(mDetailContentView);
        }

        // Emptiness is tested on getEpisodeList, while the grid data comes from the list at
        // mSelectedSourceIndex.
        if (getDetailInfo().getEpisodeList() == null || getDetailInfo().getEpisodeList().size() == 0) {
            mDetailContentView.setSourceTitle(null);
            mDetailContentView.setNoEpisode();
            LOG.debug("init episode ui no episode");
        } else {
            List<EpisodeItemData> list = getDetailInfo().getEpisodeListAtSourceIndex(mSelectedSourceIndex);
            LOG.debug("playURL = {}, first episode url = {}", mUrlInfo.getURLString(), list.get(0).url);
            int selectedIndex = getSelectedEpisodeIndex(list);
            mEpisodeAdapter.setData(list, selectedIndex);
            LOG.debug("init episode ui adapter = {}, set data = {}, selectedIndex = {}", mEpisodeAdapter, list, selectedIndex);
            // The episode name, and so the controller title, changes only when a matching episode
            // was found.
            if (selectedIndex >= 0) {
                setSelectedEpisodeName(list.get(selectedIndex).name);
            }
        }
    }

    /**
     * Resolves each episode URL against the current page URL with URLInfo.getFullUrlString and
     * returns the first index matching either the page URL (an episode page that was loaded) or
     * the play URL (direct play). A null or empty list, or no match in a three-item list, gives
     * -1.
     */
    private int getSelectedEpisodeIndex(List<EpisodeItemData> list) {
        if (list == null || list.size() == 0) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            String url = URLInfo.getFullUrlString(list.get(i).url, mUrlInfo.getURLString());
            if (url.equals(mUrlInfo.getURLString()) || url.equals(getDetailInfo().getPlayUrl())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reacts to player state: hides the controls at first readiness, shows them at the end and
     * shows the error view on failure.
     */
    private MediaPlayer.Listener mPlayerCoreListener = new MediaPlayer.Listener() {
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            LOG.debug("onStateChanged. playWhenReady = {}, playWhenReady = {}", playWhenReady, playbackState);
            switch (playbackState) {
                case ExoPlayer.STATE_READY:
                    // hide the controller the first time playback becomes ready
                    if (!mPlaybackStateReady) {
                        mMediaController.hide();
                        mPlaybackStateReady = true;
                    }
                    break;
                case ExoPlayer.STATE_ENDED:
                    mMediaController.show(0);
                    break;
                default:
                    break;
            }
        }

        // Playback is stopped and the error view stays visible until onVideoStart or
        // setPlayDirectly hides it again.
        @Override
        public void onError(Exception e) {
            mVideoView.stopPlayback();
            mPlayErrorView.setVisibility(View.VISIBLE);
            LOG.error("onError. e = {}", e.toString());
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        }
    };
    /**
     * Playback start and end follow the surface: creation runs the network check and then
     * onVideoStart, and destruction runs onVideoEnd.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LOG.debug("surface created");
            checkNetwork();
            onVideoStart();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LOG.debug("surface destroyed.");
            onVideoEnd();

        }

    };

    /**
     * An existing controller means the listeners are already attached, so later calls only refresh
     * the title and reset the full-screen style.
     */
    private void initVideoPlayer() {
        if (mMediaController == null) {
            mVideoView.setOnPlayerCoreListener(mPlayerCoreListener);
            mVideoView.setSurfaceListener(mSurfaceCallback);
            setupMediaController();
        } else {
            mMediaController.setTitle(getVideoName());
            mMediaController.setFullScreenStyle(false);
        }
    }

    /**
     * Builds the controller on the activity, links gestures between controller and video view,
     * routes panel clicks to mOnClickPannelListener and attaches it to the video view.
     */
    private void setupMediaController() {
        mMediaController = new MediaController(getActivity());
        mMediaController.setPlayerData(getVideoName(), false);
        mMediaController.setTitle();
        mMediaController.attachGestureDelegator(new GestureDelegator(getActivity(), mMediaController, mVideoView));
        mMediaController.setOnClickPannelListener(mOnClickPannelListener);
        mVideoView.setMediaController(mMediaController);
    }

    private String getVideoName() {
        LOG.debug("video title name = {}, selected episode = {}", getDetailInfo().name, mSelectedEpisodeName);
        // For the name "Show" and episode "Ep 3" this gives "Show Ep 3"; with no episode it is
        // "Show " with a trailing space.
        return getDetailInfo().name + " " + (mSelectedEpisodeName == null ? "" : mSelectedEpisodeName);
    }

    /**
     * Handles controller panel actions: seek, quality, play or pause, back, next and full screen.
     */
    private MediaController.OnClickPannelListener mOnClickPannelListener = new MediaController.OnClickPannelListener() {

        @Override
        public void onSeek(int progress) {
            savePlayRecord();
        }

        @Override
        public void onQualityChange(int index) {
            // Stopping here means nothing plays until a new URI is set and started.
            mVideoView.stopPlayback();
            mNeedRestorePlayRecord = true;
        }

        @Override
        public void onPlayOrPause() {
            LOG.debug("onPlayOrPause.");
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
                // When position equals duration the stream has ended, so after start it is moved
                // back to 0 to replay from the beginning.
                if (mVideoView.getCurrentPosition() == mVideoView.getDuration()) {//视频已经播放完，重新点击仍是按钮状态
                    mVideoView.seekTo(0);
                }
            } else {
                mVideoView.pause();
            }
        }

        @Override
        public void onZoom() {
        }

        @Override
        public void onBack() {
            // Mirrors onBackPressed: outside full screen back goes to the activity, inside it only
            // leaves full screen.
            if (!mIsFullScreen) {
                getBaseActivity().onBackPressed();
            } else {
                mMediaController.setFullScreenStyle(false);
                exitVideoFullScreen();
            }
        }

        @Override
        public void onNextVideo() {
            LOG.debug("onNextVideo");
            playNextVideo();
        }

        @Override
        public void onFullScreenClicked() {
            showVideoFullScreen();
        }
    };

    /**
     * Hides the error view and records the start time only on the first call after onVideoEnd.
     */
    public void onVideoStart() {
        mPlayErrorView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(getDetailInfo().getPlayUrl())) {
            if (mVideoView != null) {
                mVideoView.isAvailable();
            }
        }

        if (!mVideoStarted) {
            LOG.debug("video start.");
            mVideoViewTime = SystemClock.uptimeMillis();
            mVideoStarted = true;
        }
    }

    public void onVideoEnd() {
        if (mVideoStarted) {
            LOG.debug("video end.");
            mVideoStarted = false;
        }
    }

    private void showVideoFullScreen() {
        // Set first so that back handling sees full screen even while the layout is still
        // changing.
        mIsFullScreen = true;
        getMainActivity().hideHeaderAndFooter();
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.cl_movie).setLayoutParams(params);
        ConstraintLayout.LayoutParams videoParams =
                new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mVideoView.setLayoutParams(videoParams);
        // Hides the navigation and status bars, and the sticky immersive flag keeps them hidden
        // after a swipe shows them briefly.
        getBaseActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void exitVideoFullScreen() {
        mIsFullScreen = false;
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.cl_movie).setLayoutParams(params);

        // A height of 0 with a 16:9 dimensionRatio makes ConstraintLayout derive the height from
        // the width: a 1080 px width gives about 607 px.
        ConstraintLayout.LayoutParams videoParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        videoParams.dimensionRatio = "16:9";
        mVideoView.setLayoutParams(videoParams);
        getMainActivity().showHeaderAndFooter();
        View decor = getBaseActivity().getWindow().getDecorView();
        // Clears only the three flags set on entering full screen and keeps every other system UI
        // bit as it was.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Runs only when the gate flag is set. The first runnable may resume playback, and the second
     * closes the page.
     */
    private void checkNetwork() {
        if (mNeedCheckNetworkWhenResume) {
            NetworkHelper.getInstance().accessNetwork(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (mNeedPlayingWhenResume) {
                        mVideoView.start();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            mNeedCheckNetworkWhenResume = false;
        }
    }

    /**
     * 需要用到代理取url
     */
    private void parseUrlWithCheckNetwork() {
        NetworkHelper.getInstance().accessNetwork(getActivity(), new Runnable() {
            @Override
            public void run() {
                parseUrl();
            }
        }, new Runnable() {
            @Override
            public void run() {
                showToast(getResources().getString(R.string.no_available_network));
            }
        });
    }

    /**
     * Resolves the play URL against the page URL and wraps it with the play rule in a ProxyServer
     * parse URL; if that returns null nothing is played.
     */
    private void parseUrl() {
        String url = URLInfo.getFullUrlString(getDetailInfo().getPlayUrl(), mUrlInfo.getURLString());
        String parseUrl = ProxyServer.INSTANCE.buildParseUrl(url, getDetailInfo().getPlayRule(), true, true);
        if (mVideoView != null && parseUrl != null) {
            LOG.debug("parse url = {}", parseUrl);
            play(parseUrl);
        }
    }

    /**
     * Stops any current stream before setting the new URI so the view switches cleanly and then
     * starts the new one.
     */
    private void play(String videoUrl) {
        mVideoView.stopPlayback();
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.start();
    }

    private void restorePlayRecord() {

    }

    /**
     * Clears the readiness flag so the controller hides again at the next STATE_READY, and stops
     * the current stream.
     */
    private void playNextVideo() {
        mPlaybackStateReady = false;
        mVideoView.stopPlayback();
    }

    private void savePlayRecord() {

    }


}
