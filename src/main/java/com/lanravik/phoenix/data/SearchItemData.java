/*
 * Extends the base video fields with year, genres, country and actors, and turns them into an
 * ordered label-to-text map for display, with labels read from the given Context's string
 * resources.
 */
package com.lanravik.phoenix.data;

import android.content.Context;
import android.text.TextUtils;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.utils.Util;

import java.util.LinkedHashMap;

public class SearchItemData extends VideoInfoData {
    public String year;
    public String genres[];
    public String country;
    public String actors[];

    /**
     * LinkedHashMap keeps insertion order, so entries always appear as year, genres, countries,
     * actors. A null or empty year and null or empty arrays are left out. Country is skipped only
     * when null, so an empty country still gets a row. Arrays are joined by Util.arrayToString
     * with a "/" separator.
     */
    public LinkedHashMap<String, String> getDescriptionMap(Context context) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(year)) {
            map.put(context.getString(R.string.year), year);
        }
        if(genres != null && genres.length > 0){
            map.put(context.getString(R.string.genres), Util.arrayToString(genres, "/"));
        }
        if(country != null){
            map.put(context.getString(R.string.countries), country);
        }
        if(actors != null && actors.length > 0){
            map.put(context.getString(R.string.actors), Util.arrayToString(actors, "/"));
        }
        return map;
    }
}
