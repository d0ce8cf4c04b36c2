package com.lanravik.phoenix.data;

import java.io.Serializable;

/**
 * One episode of a source: its label and the page url that plays it.
 */
public class EpisodeItemData implements Serializable {
    public String name;
    public String url;
}
