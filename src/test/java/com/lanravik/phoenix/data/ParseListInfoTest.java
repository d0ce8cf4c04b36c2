/*
 * Checks that ParseListInfo.updatePages grows one page's item list in both directions. Page /2 is
 * parsed first, then the next page /3 and the previous page /1 are merged into it. The pagination
 * state follows each merge: a page without next ends the list, and a page without pre removes the
 * previous page.
 */
package com.lanravik.phoenix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class ParseListInfoTest {

    /**
     * Gson's fromJson(String) reads leniently, so the fixtures can use unquoted keys and single
     * quotes.
     */
    private static ParseListInfo page(String json) {
        return new Gson().fromJson(json, ParseListInfo.class);
    }

    private static String names(List<VideoInfoData> items) {
        StringBuilder s = new StringBuilder();
        for (VideoInfoData item : items)
            s.append(item.name);
        return s.toString();
    }

    @Test
    public void pagesMergeForwardAndBackwardIntoTheSameList() {
        ParseListInfo info = page("{items:[{name:'c'}],pagination:{current:'/2',pre:'/1',next:'/3'}}");
        // Kept so the test can show that merging changes this list in place and never swaps in a
        // new one.
        List<VideoInfoData> held = info.items;

        info.updatePages(page("{items:[{name:'d'}],pagination:{current:'/3',pre:'/2'}}"));
        assertTrue(info.isEnd());
        info.updatePages(page("{items:[{name:'a'},{name:'b'}],pagination:{current:'/1',next:'/2'}}"));
        assertFalse(info.hasPrePage());

        assertSame(held, info.items);
        // "d" is appended after "c" and "a","b" are put before it in their own order, so the
        // result reads a-b-c-d.
        assertEquals("abcd", names(info.items));
    }
}
