/*
 * Holds a list page and grows it as neighbouring pages load. The pagination urls tell whether a
 * previous or next page exists, and updatePages splices a loaded page's items in at the matching
 * end.
 */
package com.lanravik.phoenix.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * movie/list: {"items": [...], "filters": [...], "search": {...} or null,
 * "pagination": {"current": url, "pre": url or null, "next": url or null}}.
 */
public class ParseListInfo extends ParseInfo {
    public List<VideoInfoData> items;
    public List<CategoryFilter> filters;
    public SearchInfoData search;
    public Pagination pagination;

    public static class Pagination implements Serializable {
        public String current;
        public String pre;
        public String next;
    }

    public String getPrePageUrl() {
        // Without pagination there is neither a previous nor a next page.
        return pagination == null ? null : pagination.pre;
    }

    public String getNextPageUrl() {
        return pagination == null ? null : pagination.next;
    }

    public boolean hasPrePage() {
        return getPrePageUrl() != null;
    }

    public boolean isEnd() {
        return getNextPageUrl() == null;
    }

    /**
     * Merges a loaded page into items, the same list object the adapter holds: the previous page
     * (its current url is our pre) goes in front, any other page is appended as the next one.
     */
    public void updatePages(ParseListInfo page) {
        if (items == null)
            items = new ArrayList<>();
        if (pagination == null)
            pagination = new Pagination();
        Pagination other = page.pagination == null ? new Pagination() : page.pagination;
        List<VideoInfoData> pageItems = page.items == null ? new ArrayList<VideoInfoData>() : page.items;
        // Example: if our pre is page 2's url and page 2 arrives, its items go in front of ours
        // and pre becomes page 2's pre. A page with a null current url is always appended.
        if (other.current != null && other.current.equals(pagination.pre)) {
            items.addAll(0, pageItems);
            pagination.pre = other.pre;
        } else {
            items.addAll(pageItems);
            // Only the end that grew is updated; current keeps the value it had.
            pagination.next = other.next;
        }
    }
}
