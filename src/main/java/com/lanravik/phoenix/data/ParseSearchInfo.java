package com.lanravik.phoenix.data;

import java.util.List;

/**
 * movie/search: {"search": {...}, "items": [...]}.
 */
public class ParseSearchInfo extends ParseInfo {
    /**
     * A parsed search result page: the site's search form and the items found.
     */
    public SearchInfoData search;
    public List<SearchItemData> items;
}
