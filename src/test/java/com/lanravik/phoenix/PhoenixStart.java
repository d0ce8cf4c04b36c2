package com.lanravik.phoenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravik.phoenix.activities.MainActivity;
import com.lanravik.phoenix.activities.search.UrlSearchActivity;
import com.lanravik.phoenix.views.URLHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (tools/start.sh URL): the app's own Application and MainActivity under
 * Robolectric, the URL typed into the address bar, and what the screen then shows printed.
 * Not part of the test suite (surefire runs it only when named with -Dtest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp") // a tall screen, so that whole lists show
public class PhoenixStart {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("started", main);
        String url = System.getProperty("phoenix.url");
        if (url == null || url.isEmpty()) {
            return;
        }
        main.findViewById(R.id.tv_edit_text).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        UrlSearchActivity search = Robolectric.buildActivity(UrlSearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.edit_text)).setText(url);
        search.findViewById(R.id.btn_refresh).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Until reading mode opens (or 20 s pass), then 2 s more for the screen to fill.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (main.getNavController().getCurrentDestination().getId() != R.id.webViewFragment) {
                end = Math.min(end, System.currentTimeMillis() + 2000);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        show("opened " + url, main);
    }

    private static void show(String title, Activity activity) {
        URLHeader header = activity.findViewById(R.id.header);
        System.out.println("== " + title);
        System.out.println("header: " + ((TextView) activity.findViewById(R.id.tv_edit_text)).getText()
                + ", readable: " + header.getReadable());
        System.out.println("screen: " + activity.getResources().getResourceEntryName(
                ((MainActivity) activity).getNavController().getCurrentDestination().getId()));
        StringBuilder texts = new StringBuilder();
        collect(activity.findViewById(R.id.fragment), texts);
        System.out.println("shows: " + texts);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
