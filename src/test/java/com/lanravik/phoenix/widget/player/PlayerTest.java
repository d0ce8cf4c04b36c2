/*
 * Plays VideoView against a local server and observes it through the player listener. The listener
 * records every playback state and the last error. Time is advanced with Robolectric's main
 * looper, so position, pause and the end of the stream can be checked in exact milliseconds. A
 * MediaController wired to the view is used to test the seek bar, buttons, full-screen clock and
 * touch gestures.
 */
package com.lanravik.phoenix.widget.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.lanravik.phoenix.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The player over a local HTTP server: /play redirects to a 250,000-byte /media, anything else is 404. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerTest {
    private HttpServer server;
    private String base;
    private VideoView videoView;
    /**
     * Every playbackState reported, in order, so the first and last states can be checked.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Set by onError. The missing-stream test waits for it.
     */
    private Exception error;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /play only redirects, so the player must follow a 302 to reach the media.
            if (path.equals("/play")) {
                exchange.getResponseHeaders().add("Location", "/media");
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/media")) {
                // A body of exactly 250,000 zero bytes with its length declared.
                exchange.sendResponseHeaders(200, 250000);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(new byte[250000]);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing the exchange finishes the response for every branch, including those with no
            // body.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Playback stops before the server goes away.
        if (videoView != null) videoView.stopPlayback();
        server.stop(0);
    }

    /**
     * The VideoView is put in a frame inside a real Robolectric activity, so the controller can
     * attach to the same parent. The listener is set before the URI so that no early state is
     * missed.
     */
    private Activity playInActivity(String path) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        videoView = new VideoView(activity);
        frame.addView(videoView);
        activity.setContentView(frame);
        videoView.setOnPlayerCoreListener(new MediaPlayer.Listener() {
            @Override public void onStateChanged(boolean playWhenReady, int playbackState) { states.add(playbackState); }
            @Override public void onError(Exception e) { error = e; }
            @Override public void onVideoSizeChanged(int width, int height, float ratio) { }
        });
        videoView.setVideoURI(Uri.parse(base + path));
        videoView.start();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 s, idling the main looper each time.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idleFor(long ms) {
        // Moves Robolectric's clock forward by ms and runs what falls due, so playback advances by
        // exactly that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void redirectedStreamBecomesReadyPlaysOnlyWhilePlayingAndEnds() throws Exception {
        playInActivity("/play");
        waitFor(() -> states.contains(ExoPlayer.STATE_READY));
        // The first state reported is PREPARING.
        assertEquals(ExoPlayer.STATE_PREPARING, (int) states.get(0));
        assertEquals(2000, videoView.getDuration());
        assertTrue(videoView.isPlaying());
        idleFor(500);
        // 500 ms of looper time moves playback by 500 ms.
        assertEquals(500, videoView.getCurrentPosition());
        videoView.pause();
        idleFor(1000);
        // While paused, a further second leaves the position at 500.
        assertEquals(500, videoView.getCurrentPosition());
        videoView.start();
        idleFor(2000);
        // Another 2000 ms passes the 2000 ms duration, so the last state is ENDED and the position
        // stays at the end.
        assertEquals(ExoPlayer.STATE_ENDED, (int) states.get(states.size() - 1));
        assertEquals(2000, videoView.getCurrentPosition());
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void missingStreamEndsInOnError() throws Exception {
        playInActivity("/missing");
        waitFor(() -> error != null);
        // After the error the view reports itself as unavailable.
        assertFalse(videoView.isAvailable());
    }

    @Test
    public void controllerSeekBarFullScreenBackDoubleTapAndVolumeSwipe() throws Exception {
        Activity activity = playInActivity("/play");
        MediaController controller = new MediaController(activity);
        final List<String> calls = new ArrayList<>();
        controller.setOnClickPannelListener(new MediaController.OnClickPannelListener() {
            @Override public void onPlayOrPause() { calls.add("playOrPause"); }
            @Override public void onSeek(int position) { calls.add("seek " + position); }
            @Override public void onQualityChange(int quality) { }
            @Override public void onZoom() { }
            @Override public void onBack() { calls.add("back"); }
            @Override public void onNextVideo() { }
            @Override public void onFullScreenClicked() { calls.add("fullScreen"); }
        });
        controller.attachGestureDelegator(new GestureDelegator(activity, controller, videoView));
        videoView.setMediaController(controller);
        // setMediaController adds the controller beside the video in the same parent.
        assertEquals(videoView.getParent(), controller.getParent());
        waitFor(() -> states.contains(ExoPlayer.STATE_READY));

        // Dragging the seek bar to the middle seeks to half the duration and keeps playing.
        SeekBar bar = controller.findViewById(R.id.player_progress);
        SeekBar.OnSeekBarChangeListener seekListener = shadowOf(bar).getOnSeekBarChangeListener();
        seekListener.onStartTrackingTouch(bar);
        // Starting a drag pauses playback.
        assertFalse(videoView.isPlaying());
        // Progress 500 is the middle of the bar, which maps to 1000 of the 2000 ms.
        bar.setProgress(500);
        seekListener.onStopTrackingTouch(bar);
        // Releasing the bar seeks there and playback resumes.
        assertEquals(1000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());

        controller.findViewById(R.id.player_play).performClick();
        controller.findViewById(R.id.player_screen_size).performClick();
        // Full screen shows the battery and clock row, and the back button hides it again.
        assertEquals(View.VISIBLE, controller.findViewById(R.id.ll_battery_time).getVisibility());
        assertTrue(((TextView) controller.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        controller.findViewById(R.id.layout_back).performClick();
        assertEquals(View.GONE, controller.findViewById(R.id.ll_battery_time).getVisibility());
        // The panel listener gets each action once, in order, with the seek given in milliseconds.
        assertEquals(List.of("seek 1000", "playOrPause", "fullScreen", "back"), calls);

        // A double tap on the player pauses it.
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point, each lasting 50 ms, count as a double tap.
        for (long at : new long[] {t, t + 100}) {
            videoView.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            videoView.onTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        // Idles so that the gesture's pause is carried out before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(videoView.isPlaying());

        // An upward swipe on the right half raises the music volume.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at zero, so any rise is visible.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        long s = t + 1000;
        // Touches down at x 300 and moves up 200 px in two steps. This is the upward swipe on the
        // right half.
        videoView.onTouchEvent(MotionEvent.obtain(s, s, MotionEvent.ACTION_DOWN, 300, 400, 0));
        videoView.onTouchEvent(MotionEvent.obtain(s, s + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        videoView.onTouchEvent(MotionEvent.obtain(s, s + 100, MotionEvent.ACTION_MOVE, 300, 200, 0));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }
}
