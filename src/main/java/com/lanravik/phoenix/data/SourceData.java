/*
 * Describes one playback source: a name/value pair, its episode list, a selection flag and a play
 * mode matching one of the PLAY_ constants.
 */
package com.lanravik.phoenix.data;

import java.io.Serializable;
import java.util.List;

public class SourceData implements Serializable {
    public static final int PLAY_UNKNOWN = -1;
    public static final int PLAY_DIRECTLY = 0;
    public static final int PLAY_INNER_WEB = 1;
    public static final int PLAY_OUTER = 2;


    public String name;
    public String value;
    public List<EpisodeItemData> items;
    public boolean selected;
    public int play_mode;

    /**
     * Picks a grid column count from the first episode's name. A name longer than five characters
     * gives 2 columns. A shorter or null name, or no episodes at all, gives 5.
     */
    public int getSpanCount() {
        if(items != null && !items.isEmpty()){
            EpisodeItemData data=items.get(0);
            if(data.name != null && data.name.length() > 5){
                return 2;
            }
        }
        return 5;
    }
}
