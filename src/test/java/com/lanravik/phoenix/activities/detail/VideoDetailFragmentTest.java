/*
 * Covers video 4's detail screen and its player, opened by typing the page's address from home.
 * findDetail takes the VideoDetailFragment from the nav host in R.id.fragment and the VideoView,
 * and must be run again after recreation. Episodes are clicked in a grid laid out on demand, Line
 * B is chosen from sv_source, and await on isPlayComplete waits for the end of the media.
 * Assertions read the screen, the fragment's ParseDetailInfo, and the MediaController kept as the
 * last child of the video's parent.
 */
package com.lanravik.phoenix.activities.detail;

import static com.lanravik.phoenix.AppDriver.await;
import static com.lanravik.phoenix.AppDriver.awaitEngine;
import static com.lanravik.phoenix.AppDriver.typeAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.TestPhoenixApplication;
import com.lanravik.phoenix.activities.MainActivity;
import com.lanravik.phoenix.activities.base.PagedRecyclerViewAdapter;
import com.lanravik.phoenix.data.EpisodeItemData;
import com.lanravik.phoenix.data.ParseDetailInfo;
import com.lanravik.phoenix.widget.player.MediaController;
import com.lanravik.phoenix.widget.player.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The detail screen of "Star Kitchen" (3 episodes on Line A and Line B) and its player, opened from
 * home through the address bar. The sample media (4128 bytes) lasts 33 ms at the stand-in player's
 * assumed bit rate; as any layout moves Robolectric's clock by a frame (15 ms), the position is
 * checked only while paused.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailFragmentTest {
    /**
     * Kept so that the activity can be recreated with the detail fragment retained.
     */
    private ActivityController<MainActivity> activity;
    private MainActivity main;
    private VideoDetailFragment detail;
    private VideoView video;

    @Before
    public void openDetail() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        main = activity.get();
        awaitEngine();
        open("/vod/video/4");
    }

    /** Types the page's address from home and waits for its detail screen. */
    private void open(String path) throws Exception {
        typeAddress(main, TestPhoenixApplication.url(path));
        await("detail screen", () -> main.getNavController().getCurrentDestination().getId() == R.id.detail);
        findDetail();
    }

    private void findDetail() {
        detail = (VideoDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        video = main.findViewById(R.id.video_view);
    }

    private View episode(int index) {
        RecyclerView list = main.findViewById(R.id.view_episode);
        // Measuring with zero (unspecified) specs and laying out on a 1080 by 4000 box gives every
        // cell a view holder. Cells not laid out would make findViewHolderForAdapterPosition
        // return null.
        list.measure(0, 0); // lay the grid out now
        list.layout(0, 0, 1080, 4000);
        // Adapter position 0 is the header, so episode index 0 is at position 1.
        return list.findViewHolderForAdapterPosition(index + 1).itemView; // after the header
    }

    private MediaController controller() {
        ViewGroup anchor = (ViewGroup) video.getParent();
        // The controller is added to the video's parent after the video, so it is the last child.
        return (MediaController) anchor.getChildAt(anchor.getChildCount() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Selects Line B (play_mode 0), clicks its episode n and waits until the player has played it to the end. */
    private void playLineB(int n) throws Exception {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sv_source)).getChildAt(0)).getChildAt(1).performClick();
        episode(n - 1).performClick();
        await("played", video::isPlayComplete);
    }

    @Test
    public void infoDescriptionSourceSwitchEpisodePlayAndPlayError() throws Exception {
        View content = main.findViewById(R.id.fl_content);
        assertEquals("Star Kitchen", text(content, R.id.tv_title));
        // The description ends with a space after its last part.
        assertEquals("3 episodes Korea Food/Comedy ", text(content, R.id.tv_description));
        assertEquals("Source: Line A", text(content, R.id.tv_source));

        content.findViewById(R.id.btn_description).performClick();
        View description = content.findViewById(R.id.v_description);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Directors: Min Park", text(description, R.id.tv_directors));
        description.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, description.getVisibility());

        playLineB(2);
        assertEquals("Source: Line B", text(content, R.id.tv_source));
        PagedRecyclerViewAdapter<?> episodes = (PagedRecyclerViewAdapter<?>) ((RecyclerView) main.findViewById(R.id.view_episode)).getAdapter();
        // Data positions leave out the header: position 0 is episode 1 of Line B.
        assertEquals(TestPhoenixApplication.url("/vod/player/4/b/1"), ((EpisodeItemData) episodes.getDataAtPosition(0)).url);
        // Episode 2 was played, so its cell, index 1, is selected.
        assertTrue(episode(1).isSelected());
        ParseDetailInfo info = detail.getUrlInfo().getDetailInfo();
        assertEquals(TestPhoenixApplication.url("/vod/player/4/b/2"), info.getPlayUrl());
        // 33 ms is the duration of the media, not of the player page that links to it.
        assertEquals(33, video.getDuration()); // the media the proxy's rule found on the player page, not that page
        assertEquals("Star Kitchen Ep 2", text(controller(), R.id.tv_title));
        assertEquals(View.GONE, main.findViewById(R.id.tv_error).getVisibility());

        // No page of the sample site links a broken episode: point one at episode 9, which the site answers 404.
        info.getEpisodeList().get(2).url = TestPhoenixApplication.url("/vod/player/4/b/9");
        episode(2).performClick();
        await("play error", () -> main.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertFalse(video.isAvailable());

        // A play page on its second source: title, episodes and play follow Line B, not the first.
        main.findViewById(R.id.btn_home).performClick();
        // A play page for video 3 on Line B episode 2 opens the detail screen with that source and
        // episode chosen.
        open("/vod/play/3/b/2");
        assertEquals("Source: Line B", text(main.findViewById(R.id.fl_content), R.id.tv_source));
        assertTrue(episode(1).isSelected());
        episode(0).performClick();
        // Clicking episode 1 keeps Line B, giving the b/1 play address.
        assertEquals(TestPhoenixApplication.url("/vod/player/3/b/1"), detail.getUrlInfo().getDetailInfo().getPlayUrl());
    }

    @Test
    public void recreatedActivityKeepsSourceEpisodesPlayerAndDescription() throws Exception {
        playLineB(1);
        main.findViewById(R.id.btn_description).performClick();
        VideoDetailFragment retained = detail;
        // The fragment instance survives recreation, but its views are new, so findDetail looks
        // them up again.
        main = activity.recreate().get(); // the retained screen gets a new view in the new activity
        findDetail();
        assertTrue(retained == detail);

        View content = main.findViewById(R.id.fl_content);
        assertEquals("Source: Line B", text(content, R.id.tv_source));
        PagedRecyclerViewAdapter<?> episodes = (PagedRecyclerViewAdapter<?>) ((RecyclerView) main.findViewById(R.id.view_episode)).getAdapter();
        assertEquals(TestPhoenixApplication.url("/vod/player/4/b/1"), ((EpisodeItemData) episodes.getDataAtPosition(0)).url);
        // Episode 1 was played before recreation, so index 0 stays selected.
        assertTrue(episode(0).isSelected());
        assertEquals("Star Kitchen Ep 1", text(controller(), R.id.tv_title));

        content.findViewById(R.id.btn_description).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.v_description).getVisibility());
    }

    @Test
    public void playPauseSeekFullScreenBackAndDoubleTap() throws Exception {
        playLineB(1);
        MediaController controller = controller();
        assertTrue(controller.isShowing()); // shown at the end
        View play = controller.findViewById(R.id.player_play);
        // The first click restarts the finished video from 0, and the second pauses it.
        play.performClick(); // a finished video plays again from 0
        assertTrue(video.isPlaying());
        play.performClick();
        assertFalse(video.isPlaying());

        SeekBar bar = controller.findViewById(R.id.player_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(500);
        seek.onStopTrackingTouch(bar);
        // 500 is half of the bar, so the position is half of 33 ms, rounded down to 16. It is
        // checked only while paused, because any layout moves the clock.
        assertEquals(16, video.getCurrentPosition()); // half of 33 ms, still paused

        // Two taps 100 ms apart at the centre, each lifted 50 ms after it goes down, count as a
        // double tap.
        long t = SystemClock.uptimeMillis(); // a double tap in the middle of the video plays again
        float x = video.getWidth() / 2f, y = video.getHeight() / 2f;
        for (long at : new long[] {t, t + 100}) {
            video.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertTrue(video.isPlaying());

        // Full screen hides both bars, asks for landscape, and shows battery and a clock in HH:mm
        // form. The back control undoes all of it and stays on the detail screen.
        controller.findViewById(R.id.player_screen_size).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.ll_battery_time).getVisibility());
        assertTrue(text(controller, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        controller.findViewById(R.id.layout_back).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.GONE, controller.findViewById(R.id.ll_battery_time).getVisibility());
        assertEquals(R.id.detail, main.getNavController().getCurrentDestination().getId());
    }
}
