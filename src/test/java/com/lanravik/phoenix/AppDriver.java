/*
 * Test helpers that drive the app under Robolectric. poll advances the main looper in 20 ms steps
 * while real time also passes, so both UI-thread work and background threads make progress; await
 * turns a timeout into a failed assertion. typeAddress goes through the address bar's search
 * screen and returns its result to MainActivity, and collect gathers the text on screen for
 * checks.
 */
package com.lanravik.phoenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravik.phoenix.activities.MainActivity;
import com.lanravik.phoenix.activities.search.UrlSearchActivity;
import com.lanravik.phoenix.proxy.FengProxy;
import com.lanravik.phoenix.proxy.ProxyServer;
import com.lanravik.phoenix.proxy.UpdateManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the screen tests and the start command do as a user would: wait for the app, type an address, read the screen. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Polls, idling the main looper, until cond holds or ms pass; tells which. */
    public static boolean poll(BooleanSupplier cond, long ms) throws InterruptedException {
        // The deadline is in wall-clock time, so time spent idling the looper also counts toward
        // ms.
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Sleeping lets background threads progress, and idling the shadow looper then runs
            // main-thread tasks due within the next 20 ms of looper time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    public static void await(String what, BooleanSupplier cond) throws InterruptedException {
        // The limit is one minute, and on failure the message names what was awaited.
        assertTrue(what, poll(cond, 60000));
    }

    /** Until the app's start has the proxy listening, the engine running and the sample rule loaded. */
    public static void awaitEngine() throws InterruptedException {
        // All three must hold in the same check; a port of 0 means the proxy is not yet listening,
        // and no update may be in progress.
        await("engine and rules", () -> "sample".equals(FengProxy.INSTANCE.match(TestPhoenixApplication.url("/vod/video/1")))
                && ProxyServer.INSTANCE.getPort() != 0 && !UpdateManager.INSTANCE.getUpdating());
    }

    /** Taps the address bar, types url into its search screen and hands the result back to main. */
    public static void typeAddress(MainActivity main, String url) {
        main.findViewById(R.id.tv_edit_text).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // search activity itself from that intent.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        UrlSearchActivity search = Robolectric.buildActivity(UrlSearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.edit_text)).setText(url);
        search.findViewById(R.id.btn_refresh).performClick();
        // The original request intent is passed so that the matching request code is used when
        // main receives the search screen's result.
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** The visible TextViews under view, in order. */
    public static void collect(View view, List<TextView> out) {
        // Skips a hidden view together with its whole subtree; only the view's own visibility is
        // checked, not its parents', so start from a visible root.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        // Depth-first, so a parent comes before its children and the children follow their child
        // order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
