/*
 * A list of SearchItemData search results with no members beyond those of ArrayList.
 */
package com.lanravik.phoenix.data;

import java.util.ArrayList;

public class SearchResponse extends ArrayList<SearchItemData> {
}
