/*
 * Each test drives MainActivity through its own buttons. Screens it starts for a result follow a
 * fixed pattern: the request is taken from the shadow activity, the screen is built from that
 * request's Intent, it is driven, and returnResult hands its result back. idle runs the main
 * looper after every step, so posted work finishes before anything is asserted. Outcomes are
 * checked three ways: on the screen, in the HistoryRecord and FavorRecord stores, and, for
 * updates, through a local HttpServer that records the paths asked for.
 */
package com.lanravik.phoenix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.phoenix.AppDriver;
import com.lanravik.phoenix.R;
import com.lanravik.phoenix.TestPhoenixApplication;
import com.lanravik.phoenix.activities.record.EditFavorActivity;
import com.lanravik.phoenix.activities.record.RecordActivity;
import com.lanravik.phoenix.activities.record.RecordPagerAdapter;
import com.lanravik.phoenix.activities.search.UrlSearchActivity;
import com.lanravik.phoenix.activities.setting.SettingActivity;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.database.FavorRecord;
import com.lanravik.phoenix.database.HistoryRecord;
import com.lanravik.phoenix.views.RecordItem;
import com.lanravik.phoenix.views.RecordViewPager;
import com.lanravik.phoenix.views.SearchHeader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Addresses, favourites, history, navigation and settings, each driven from MainActivity's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that returnResult and configurationChange can move MainActivity through its
     * lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the tasks due within 100 ms of simulated time. Work posted for later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished screen's result back to MainActivity, which resumes. */
    private void returnResult(IntentForResult request, Activity finished) {
        assertTrue(finished.isFinishing());
        // MainActivity is paused and stopped as it would be behind the other screen, then started
        // and resumed after the result, so code that reacts on resume sees it.
        controller.pause().stop();
        // The original request Intent lets the shadow match the result to that request.
        shadowOf(main).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller.start().resume();
        idle();
    }

    private String headerText() {
        return ((TextView) main.findViewById(R.id.tv_edit_text)).getText().toString();
    }

    private String webViewUrl() {
        return shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private RecyclerView recordList(RecordActivity records, int page) {
        RecordPagerAdapter pages = (RecordPagerAdapter) ((RecordViewPager) records.findViewById(R.id.pager)).getAdapter();
        // Page 0 of the pager is the favourites list and page 1 the history list, as the tests
        // below use them.
        return pages.getFragmentAtIndex(page).getView().findViewById(R.id.list_view);
    }

    @Test
    public void typedAddressOpensInWebViewWithShortHostAndHistory() {
        click(main, R.id.tv_edit_text);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        UrlSearchActivity search = open(UrlSearchActivity.class, request.intent);
        String typed = TestPhoenixApplication.url("/page").substring("http://".length());
        ((SearchHeader) search.findViewById(R.id.header)).setSelectedEditText(typed); // a preset text again keeps Cancel
        assertEquals(search.getString(R.string.cancel), ((TextView) search.findViewById(R.id.btn_refresh)).getText().toString());
        ((EditText) search.findViewById(R.id.edit_text)).setText(typed);
        click(search, R.id.btn_refresh);
        returnResult(request, search);

        assertEquals("http://" + typed, webViewUrl());
        // The header shows only the host of the loaded address, not its port or path.
        assertEquals("127.0.0.1", headerText());
        assertNotNull(HistoryRecord.findByUrl("http://" + typed));
        WebView web = main.findViewById(R.id.web_view);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());

        // An app link no app takes loads its fallback only when that is a web page.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String fallback = TestPhoenixApplication.url("/fallback");
        // The fallback here is a file: address, so nothing loads and the last page stays.
        client.shouldOverrideUrlLoading(web, "intent://x#Intent;scheme=nosuch;S.browser_fallback_url=file%3A%2F%2F%2Fdata;end");
        assertEquals("http://" + typed, webViewUrl());
        // A web fallback, encoded as a query value, is loaded in place of the app link.
        client.shouldOverrideUrlLoading(web, "intent://x#Intent;scheme=nosuch;S.browser_fallback_url=" + Uri.encode(fallback) + ";end");
        assertEquals(fallback, webViewUrl());

        AppDriver.typeAddress(main, "salt&pepper"); // a keyword goes to the web search, encoded
        // "&" must arrive as %26, or the keyword would be split into two query parameters.
        assertTrue(webViewUrl(), webViewUrl().endsWith("s?wd=salt%26pepper"));
    }

    @Test
    public void favourEditedThenUnfavourThenSelectAllAndDelete() {
        String url = TestPhoenixApplication.url("/fav");
        WebView web = main.findViewById(R.id.web_view);
        // Reporting a page start is enough to make this URL the current page, which enables the
        // favourite button.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        View favor = main.findViewById(R.id.btn_favor);
        assertTrue(favor.isEnabled());

        click(main, R.id.btn_favor);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        EditFavorActivity edit = open(EditFavorActivity.class, request.intent);
        EditText address = edit.findViewById(R.id.et_url);
        // The edit screen opens with the current page's address filled in.
        assertEquals(url, address.getText().toString());
        address.requestFocus();
        click(edit, R.id.btn_clean_url);
        assertEquals("", address.getText().toString());
        address.setText(url);
        ((EditText) edit.findViewById(R.id.et_title)).setText("Mine");
        ((ViewGroup) edit.findViewById(R.id.ll_right)).getChildAt(0).performClick(); // Save
        returnResult(request, edit);
        assertTrue(favor.isSelected());
        assertEquals("Mine", FavorRecord.findByUrl(url).title);

        // A second click on a favourited page removes the favourite without opening a screen.
        click(main, R.id.btn_favor);
        assertFalse(favor.isSelected());
        assertFalse(FavorRecord.isExist(url));

        FavorRecord.favor(new URLInfo(TestPhoenixApplication.url("/a")));
        FavorRecord.favor(new URLInfo(TestPhoenixApplication.url("/b")));
        // The panel's history item opens the records screen, whose first page lists favourites.
        click(main, R.id.btn_more);
        click(main, R.id.btn_more_history);
        RecordActivity records = open(RecordActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals(2, recordList(records, 0).getAdapter().getItemCount());
        // Edit, Select all, then Delete removes both rows. With nothing left, the delete button is
        // hidden.
        click(records, R.id.btn_edit);
        click(records, R.id.btn_all);
        click(records, R.id.btn_delete);
        assertEquals(0, recordList(records, 0).getAdapter().getItemCount());
        assertEquals(0, FavorRecord.getAll().size());
        assertEquals(View.INVISIBLE, records.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void historyGroupedDeletedAndOpened() {
        String kept = TestPhoenixApplication.url("/kept");
        String dropped = TestPhoenixApplication.url("/dropped");
        HistoryRecord.update(new URLInfo(kept));
        HistoryRecord.update(new URLInfo(dropped));
        click(main, R.id.btn_more);
        click(main, R.id.btn_more_history);
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Turned before use: the pages the fragment manager restores forward clicks as new ones do.
        RecordActivity records = Robolectric.buildActivity(RecordActivity.class, request.intent).setup().recreate().get();
        idle();
        ((RecordViewPager) records.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        RecyclerView list = recordList(records, 1);
        // Both records were added today, so one date header plus two rows gives 3.
        assertEquals(3, list.getAdapter().getItemCount()); // today's header + 2

        click(records, R.id.btn_edit);
        // Edit, Select all, Edit (Done) and Edit again: the cleared selection makes the button
        // read "Select all" once more.
        click(records, R.id.btn_all); // Done clears the selection, so the next edit offers "Select all"
        click(records, R.id.btn_edit);
        click(records, R.id.btn_edit);
        assertEquals(records.getString(R.string.select_all), ((TextView) records.findViewById(R.id.btn_all)).getText().toString());
        // Only the dropped row is ticked, so the delete leaves one record.
        row(list, dropped).findViewById(R.id.checkbox).performClick();
        click(records, R.id.btn_delete);
        assertEquals(1, HistoryRecord.getAll().size());
        // Leaving edit mode makes the next row click open its page instead of ticking it.
        click(records, R.id.btn_edit);

        row(list, kept).performClick();
        // The clicked row finishes the records screen with its URL, which MainActivity then loads.
        returnResult(request, records);
        assertEquals(kept, webViewUrl());
    }

    /**
     * Only rows that are laid out are children, so the wanted row must be on screen. Otherwise
     * this fails with AssertionError.
     */
    private static RecordItem row(RecyclerView list, String url) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof RecordItem && url.equals(((HistoryRecord) ((RecordItem) child).getData()).url)) {
                return (RecordItem) child;
            }
        }
        throw new AssertionError("no row for " + url);
    }

    @Test
    public void panelBackLandscapeAndExit() {
        View panel = main.findViewById(R.id.setting_view);
        assertEquals(main.getString(R.string.feature), headerText()); // the home page

        click(main, R.id.btn_more);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back closes the open panel first and leaves the activity running.
        main.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.isFinishing());

        Configuration config = new Configuration(main.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape hides both header and bottom bar. Turning back to portrait restores the bottom
        // bar.
        controller.configurationChange(config);
        assertEquals(View.GONE, main.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom).getVisibility());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom).getVisibility());

        // A page's video leaves full screen with the bars back, whatever the orientation does.
        WebChromeClient chrome = shadowOf((WebView) main.findViewById(R.id.web_view)).getWebChromeClient();
        // The callback is empty because only the bars matter here.
        chrome.onShowCustomView(new View(main), () -> { });
        chrome.onHideCustomView();
        // The fullscreen bit must be cleared from the decor view once the video view is hidden.
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        click(main, R.id.btn_more);
        click(main, R.id.btn_more_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedServerIsUsedByTheNextUpdateCheck() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 takes any free loopback port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // -1 sends no body. The app reads this as a checksum list with nothing in it, hence
            // update_success_none below.
            exchange.sendResponseHeaders(200, -1); // an empty checksum list
            exchange.close();
        });
        server.start();
        try {
            click(main, R.id.btn_more);
            click(main, R.id.btn_more_setting);
            SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
            EditText address = setting.findViewById(R.id.et_server);
            assertEquals(TestPhoenixApplication.url("/updates/"), address.getText().toString());

            // An empty field is refused: the stored value stays, the field is refilled from it,
            // and a toast says why.
            address.setText(""); // not saved: the field shows the saved address again
            click(setting, R.id.btn_save);
            assertEquals(TestPhoenixApplication.url("/updates/"), SettingActivity.getUpdateServer(setting));
            assertEquals(TestPhoenixApplication.url("/updates/"), address.getText().toString());
            assertEquals(setting.getString(R.string.update_server_empty), ShadowToast.getTextOfLatestToast());

            String mine = "http://127.0.0.1:" + server.getAddress().getPort() + "/mine";
            address.setText(mine);
            click(setting, R.id.btn_save);
            // The saved address gets a trailing slash, so file names can be appended to it.
            assertEquals(mine + "/", SettingActivity.getUpdateServer(setting));

            click(setting, R.id.btn_check_update);
            TextView result = setting.findViewById(R.id.tv_update_result);
            // The check runs off the main thread, so real time passes between looper idles, for up
            // to 60 s, until the result text stops saying "checking".
            long end = System.currentTimeMillis() + 60000;
            while (result.getText().toString().equals(setting.getString(R.string.update_checking))
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(setting.getString(R.string.update_success_none), result.getText().toString());
            // The request went to the newly saved server, under its path.
            assertTrue(asked.contains("/mine/sha256sum.txt"));
        } finally {
            // Stopped even when an assertion fails, so its port is freed.
            server.stop(0);
        }
    }
}
