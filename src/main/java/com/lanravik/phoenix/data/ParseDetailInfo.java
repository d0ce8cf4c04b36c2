/*
 * Holds a parsed detail or play page and chooses among its sources. The selected source is the one
 * whose flag is set, else the first, and its items form the episode list. setSelectedSource moves
 * the flag. allEpisodeLoaded and getNewSourceUrl tell whether a switch of source needs a page load
 * and which page to load.
 */
package com.lanravik.phoenix.data;

import java.util.List;

/**
 * movie/detail and movie/play: {"name", "remark", "country", "genres": [..], "year": int,
 * "directors": [..], "actors": [..], "storyline", "sources": [SourceData], "playUrl", "playRule"}.
 */
public class ParseDetailInfo extends ParseInfo {
    public String name;
    public String remark;
    public String country;
    public String[] genres;
    public int year;
    public String[] directors;
    public String[] actors;
    public String storyline;
    public List<SourceData> sources;
    public String playUrl;
    public String playRule;

    public List<SourceData> getSourceList() {
        return sources;
    }

    /**
     * The source marked selected, else the first one; null without sources.
     */
    public SourceData getSelectedSource() {
        if (sources == null || sources.isEmpty())
            return null;
        for (SourceData source : sources) {
            if (source.selected)
                return source;
        }
        return sources.get(0);
    }

    public void setSelectedSource(int index) {
        // Afterwards exactly one source is flagged when index is in range. An index out of range
        // clears every flag, so getSelectedSource falls back to the first source. sources must not
        // be null.
        for (int i = 0; i < sources.size(); i++)
            sources.get(i).selected = i == index;
    }

    public List<EpisodeItemData> getEpisodeList() {
        SourceData source = getSelectedSource();
        return source == null ? null : source.items;
    }

    public List<EpisodeItemData> getEpisodeListAtSourceIndex(int index) {
        // index must lie within sources; the result is null for a source whose episodes are not
        // loaded.
        return sources.get(index).items;
    }

    /**
     * The first episode of the selected source, or null.
     */
    public EpisodeItemData getSelectedEpisode() {
        List<EpisodeItemData> list = getEpisodeList();
        // Always the first episode: a source with five episodes gives the first of them. Null when
        // there are none, or they are not loaded.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * True when every source carries its episodes, so switching source needs no page load.
     */
    public boolean allEpisodeLoaded() {
        if (sources != null) {
            for (SourceData source : sources) {
                if (source.items == null)
                    return false;
            }
        }
        // A page without sources counts as fully loaded.
        return true;
    }

    /**
     * The page to load for a source whose episodes are not loaded.
     */
    public String getNewSourceUrl(SourceData source, int sourceIndex, int episodeIndex) {
        // The indices are not used here; the page to load is the source's value.
        return source.value;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayRule() {
        return playRule;
    }
}
