/*
 * Base of the parsed page data; its type string decides whether reading mode can show the page.
 */
package com.lanravik.phoenix.data;

import com.lanravik.phoenix.misc.Constants;

import java.io.Serializable;

/**
 * A page parsed by the proxy. The type is the proxy's x-content-type answer; the subclasses hold
 * the JSON body, read by Gson with the field names as keys.
 */
public class ParseInfo implements Serializable {
    public String type;

    /**
     * True for the types reading mode has a screen for: list, search, detail and play.
     */
    public boolean getReadable() {
        // The constant comes first in each equals, so a null type gives false instead of an
        // exception.
        return Constants.MovieReaderPageType.LIST.equals(type)
                || Constants.MovieReaderPageType.SEARCH.equals(type)
                || Constants.MovieReaderPageType.DETAIL.equals(type)
                || Constants.MovieReaderPageType.PLAY.equals(type);
    }
}
