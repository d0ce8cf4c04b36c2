/*
 * Starts MainActivity under Robolectric and prints what it shows. When the phoenix.url system
 * property is set, it then types that address into the address bar, waits for reading mode, and
 * prints the screen again. show reads four things: the header's text and readable flag, the
 * resource name of the current navigation destination, and every non-empty TextView that
 * AppDriver.collect gathers under the fragment container. Without the property, the run ends after
 * the first print.
 */
package com.lanravik.phoenix;

import android.app.Activity;
import android.widget.TextView;

import com.lanravik.phoenix.activities.MainActivity;
import com.lanravik.phoenix.views.URLHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (tools/start.sh URL): the app's own Application and MainActivity under
 * Robolectric, the URL typed into the address bar, and what the screen then shows printed.
 * Not part of the test suite (surefire runs it only when named with -Dtest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp") // a tall screen, so that whole lists show
public class PhoenixStart {

    @Test
    public void start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("started", main);
        String url = System.getProperty("phoenix.url");
        if (url == null || url.isEmpty()) {
            return;
        }
        // Typing waits until AppDriver.awaitEngine returns, so the address goes to an app that is
        // ready to parse it.
        AppDriver.awaitEngine();
        AppDriver.typeAddress(main, url);
        // Until reading mode opens (or 20 s pass), then 2 s more for the screen to fill.
        AppDriver.poll(() -> main.getNavController().getCurrentDestination().getId() != R.id.webViewFragment, 20000);
        // The condition is never true, so this only lets 2000 ms pass for the screen to fill.
        AppDriver.poll(() -> false, 2000);
        show("opened " + url, main);
    }

    private static void show(String title, Activity activity) {
        URLHeader header = activity.findViewById(R.id.header);
        System.out.println("== " + title);
        System.out.println("header: " + ((TextView) activity.findViewById(R.id.tv_edit_text)).getText()
                + ", readable: " + header.getReadable());
        System.out.println("screen: " + activity.getResources().getResourceEntryName(
                ((MainActivity) activity).getNavController().getCurrentDestination().getId()));
        List<TextView> texts = new ArrayList<>();
        AppDriver.collect(activity.findViewById(R.id.fragment), texts);
        System.out.println("shows:");
        for (TextView text : texts) {
            // Empty TextViews are left out, so only text a reader would see is printed.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            }
        }
    }
}
