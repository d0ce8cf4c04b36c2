/*
 * Runs the favourite and history tables against an ActiveAndroid database inside Robolectric.
 * Favourites are keyed by url: saving a url again updates its row, and rows list newest first.
 * History rows come from titled URLInfo objects alone, one per url. HistoryData groups them by
 * day, and deleting the selected items removes both their rows and any group left empty.
 */
package com.lanravik.phoenix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.activeandroid.ActiveAndroid;
import com.lanravik.phoenix.data.HistoryData;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordsTest {

    @Before
    public void setUp() {
        // Each test starts ActiveAndroid on the Robolectric application, so the record tables
        // exist before any query.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * In the history test these calls alone create the rows: a URLInfo given a title appears in
     * HistoryRecord, and a repeated url updates its row instead of adding one.
     */
    private static URLInfo page(String url, String title) throws InterruptedException {
        Thread.sleep(3); // distinct update_at stamps
        URLInfo info = new URLInfo(url);
        info.setWebTitle(title);
        return info;
    }

    @Test
    public void favouritesAreSavedFoundOrderedAndDeleted() throws Exception {
        FavorRecord.favor(page("http://a.test/", "A"));
        FavorRecord.favor(page("http://b.test/", "B"));
        // getAll lists the newest update first, so B, saved last, comes before A.
        assertEquals("B", FavorRecord.getAll().get(0).title);
        FavorRecord.favor(page("http://a.test/", "A2")); // same url: the row is updated

        List<FavorRecord> all = FavorRecord.getAll();
        assertEquals(2, all.size());
        assertEquals("A2", all.get(0).title);
        // A favourite saved with no icon stores an empty string, while the history row below keeps
        // null.
        assertEquals("", FavorRecord.findByUrl("http://b.test/").icon);

        FavorRecord.delete("http://a.test/");
        assertFalse(FavorRecord.isExist("http://a.test/"));
        assertTrue(FavorRecord.isExist("http://b.test/"));
    }

    @Test
    public void historyIsGroupedByDayAndSelectedRecordsDeleted() throws Exception {
        page("http://old.test/", "Old");
        page("http://new.test/", "New");
        page("http://new.test/", "New again");
        assertEquals(2, HistoryRecord.getAll().size());
        HistoryRecord old = HistoryRecord.findByUrl("http://old.test/");
        assertNull(old.icon);
        // Moves the row 20 days back, past "Today" and "Yesterday", so it lands in a group named
        // by its date.
        old.update_at = System.currentTimeMillis() - 20L * 24 * 3600 * 1000;
        old.save();

        HistoryData data = new HistoryData(HistoryRecord.getAll());
        assertEquals(2, data.size()); // no "Yesterday" group
        assertEquals("Today", data.get(0).groupName);
        assertEquals("New again", data.get(0).data.get(0).title);
        assertEquals(2, data.get(0).getGroupItemCount());
        // The older group's name is that row's date as yyyy-MM-dd, from update_at scaled by
        // Util.MS_FACTOR.
        assertEquals(Util.getDateTime("yyyy-MM-dd", old.update_at / Util.MS_FACTOR), data.get(1).groupName);

        data.get(1).data.get(0).setSelected(true);
        // deleteList removes the selected items from the database and from data. The emptied dated
        // group disappears, leaving one group.
        HistoryRecord.deleteList(data);
        assertEquals(1, data.size());
        assertEquals(1, HistoryRecord.getAll().size());
        assertEquals("http://new.test/", HistoryRecord.getAll().get(0).url);

        // clearTable removes every history row, not only the selected ones.
        HistoryRecord.clearTable();
        assertTrue(HistoryRecord.getAll().isEmpty());
    }
}
