/*
 * Runs the reading-mode flow against the sample site. Each test builds MainActivity on a tall
 * screen, waits for AppDriver.awaitEngine, and types a site address with typeAddress. It then
 * waits with await or poll until the navigation destination or the listed text changes. Views are
 * found by the text they show: texts gathers the fragment container's TextViews, titles keeps
 * those with id tv_title, and row climbs from a text to its list row. Assertions therefore follow
 * what a reader sees.
 */
package com.lanravik.phoenix.activities;

import static com.lanravik.phoenix.AppDriver.await;
import static com.lanravik.phoenix.AppDriver.awaitEngine;
import static com.lanravik.phoenix.AppDriver.collect;
import static com.lanravik.phoenix.AppDriver.poll;
import static com.lanravik.phoenix.AppDriver.typeAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.lanravik.phoenix.R;
import com.lanravik.phoenix.TestPhoenixApplication;
import com.lanravik.phoenix.activities.base.PagedRecyclerViewAdapter;
import com.lanravik.phoenix.activities.category.CategoryFragment;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.data.VideoInfoData;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.views.URLHeader;
import com.lanravik.phoenix.views.VideoPosterItem;
import com.lanravik.phoenix.volley.VolleySingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Start, reading mode, the category list and content search through MainActivity's address bar and
 * screens, against the sample site (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp") // a tall screen, so that whole lists show
public class ReadingModeTest {
    /**
     * Every title of the "all" list over its three pages, in the order the site gives them. MOVIES
     * is the same list under the Movies filter.
     */
    private static final List<String> ALL = Arrays.asList("Silver Harbor", "Night Train", "Paper Moon Street",
            "Star Kitchen", "Little Comet", "Robot Garden", "Desert Star");
    private static final List<String> MOVIES = Arrays.asList("Silver Harbor", "Night Train", "Desert Star");
    private MainActivity main;
    private URLHeader header;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        header = main.findViewById(R.id.header);
    }

    private void open(String path) throws InterruptedException {
        awaitEngine();
        typeAddress(main, TestPhoenixApplication.url(path));
    }

    private int screen() {
        return main.getNavController().getCurrentDestination().getId();
    }

    private void awaitScreen(int id) throws InterruptedException {
        await("screen " + main.getResources().getResourceEntryName(id), () -> screen() == id);
    }

    /** The visible TextViews of the current screen. */
    private List<TextView> texts() {
        List<TextView> out = new ArrayList<>();
        collect(main.findViewById(R.id.fragment), out);
        return out;
    }

    private View text(String text) {
        // Takes the first TextView with exactly that text. Optional.get throws
        // NoSuchElementException when none is shown.
        return texts().stream().filter(v -> v.getText().toString().equals(text)).findFirst().get();
    }

    /** The titles the current screen's list shows. */
    private List<String> titles() {
        return texts().stream().filter(v -> v.getId() == R.id.tv_title)
                .map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    /** The list row showing that title. */
    private View row(String title) {
        View view = text(title);
        // Climbs from the text until its parent is the RecyclerView, so the result is the whole
        // row, which is what takes clicks.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private String tip() {
        return ((TextView) main.findViewById(R.id.tv_tip)).getText().toString();
    }

    @Test
    public void startLoadsEngineAndRulesAndShowsHome() throws InterruptedException {
        assertEquals(main.getString(R.string.feature), ((TextView) main.findViewById(R.id.tv_edit_text)).getText());
        assertFalse(header.getReadable());
        awaitEngine();
    }

    @Test
    public void listFromHomeOpensItselfOthersOnlyMarkReadable() throws InterruptedException {
        // A list page is read as soon as it opens, with the read_auto tip. Back returns to the web
        // view screen.
        open("/vod/list/all/1");
        awaitScreen(R.id.category);
        assertEquals(main.getString(R.string.read_auto), tip());
        main.onBackPressed();
        assertEquals(R.id.webViewFragment, screen());

        // A video page only marks the header readable. The read button is what opens its detail
        // screen.
        open("/vod/video/4");
        await("readable", header::getReadable);
        assertEquals(main.getString(R.string.readable_tip), tip());
        assertEquals(R.id.webViewFragment, screen());
        main.findViewById(R.id.btn_read).performClick();
        awaitScreen(R.id.detail);
        main.onBackPressed();

        open("/vod/video/99"); // a 404 page
        // poll returns false when the condition never held within 3000 ms.
        assertFalse("a 404 page is readable", poll(header::getReadable, 3000));
    }

    @Test
    public void homeDuringAParseDropsItsLateAnswer() throws Exception {
        List<String> finished = new CopyOnWriteArrayList<>();
        // The proxy queue is private, so it is reached by reflection just to hear when the list
        // request finishes.
        Field queue = VolleySingleton.class.getDeclaredField("mProxyRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(VolleySingleton.getInstance(main))).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.add(request.getUrl());
            }
        });
        open("/vod/list/tv/1");
        // Home is clicked while the list's answer still waits to be handled. Once that answer
        // arrives it must change nothing on the home page, as asserted below.
        main.findViewById(R.id.btn_home).performClick(); // the answer waits on the main looper until now
        WebView web = main.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, Constants.HOME_PAGE, null);
        await("the list's answer", () -> !finished.isEmpty());

        assertEquals(main.getString(R.string.feature), ((TextView) main.findViewById(R.id.tv_edit_text)).getText());
        assertFalse(header.getReadable());
        assertFalse(main.getCurrentUrlInfo().hasParseInfo());
        assertEquals(R.id.webViewFragment, screen());
    }

    @Test
    public void gridPagesFilterRefreshAndSearch() throws InterruptedException {
        open("/vod/list/all/1");
        awaitScreen(R.id.category);
        await("all three pages", () -> titles().equals(ALL));

        text("Movies").performClick(); // the filter header's "Type" row
        await("the movie list", () -> titles().equals(MOVIES));

        main.findViewById(R.id.btn_refresh).performClick();
        // Refresh empties the list at once, before the reload fills it again.
        assertTrue(titles().isEmpty());
        await("the refreshed list", () -> titles().equals(MOVIES));

        @SuppressWarnings("unchecked")
        PagedRecyclerViewAdapter<VideoInfoData> adapter = ((CategoryFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment).getChildFragmentManager().getPrimaryNavigationFragment()).getAdapter();
        List<Integer> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        text("All").performClick();
        await("all three pages again", () -> titles().equals(ALL));
        // With three items a page, page 2 starts after the header and three items, at 4, and page
        // 3 at 4 + 3 = 7.
        assertEquals(Arrays.asList(4, 7), inserted); // pages 2 and 3 go in after the filter header and the items before

        // Data positions leave out the header, so 6 is the last of the seven items.
        VideoInfoData last = adapter.getDataAtPosition(6); // items put on top are first, after the header too
        adapter.addItemToTop(last);
        assertTrue(last == adapter.getDataAtPosition(0));
        adapter.addItemsToTop(Arrays.asList(adapter.getDataAtPosition(3)));
        // Adding the item found at data position 3 to the top shifts its old place by one, so
        // positions 0 and 4 hold the same object.
        assertTrue(adapter.getDataAtPosition(4) == adapter.getDataAtPosition(0));

        VideoPosterItem cell = new VideoPosterItem(main); // a cell given new data without a poster stays blank
        cell.setItemData(TestPhoenixApplication.url("/vod/static/poster-5.png?pending"), "", "Little Comet");
        // The cell is given new data before the first poster loads. After 2000 ms its image must
        // still be empty, so the late poster was not shown.
        cell.setItemData("", "", "Robot Garden");
        poll(() -> false, 2000);
        assertNull(((ImageView) cell.findViewById(R.id.iv_poster)).getDrawable());

        main.findViewById(R.id.btn_search).performClick();
        awaitScreen(R.id.search);
    }

    @Test
    public void keywordResultsThenDetail() throws InterruptedException {
        // A search address with an empty keyword opens the search screen.
        open("/vod/search?wd=");
        awaitScreen(R.id.search);
        View bar = main.findViewById(R.id.search_header);
        ((EditText) bar.findViewById(R.id.edit_text)).setText("star");
        bar.findViewById(R.id.btn_search).performClick();
        await("3 results", () -> titles().equals(Arrays.asList("Star Kitchen", "Robot Garden", "Desert Star")));

        row("Robot Garden").performClick();
        awaitScreen(R.id.detail);
        // The detail screen gets its page as a URLInfo argument, here video 6's address.
        URLInfo shown = (URLInfo) main.getNavController().getCurrentBackStackEntry().getArguments().getSerializable(Constants.IntentKey.DETAIL_CONTENT);
        assertEquals(TestPhoenixApplication.url("/vod/video/6"), shown.getURLString());
    }
}
