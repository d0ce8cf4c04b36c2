/*
 * Builds the grouped list for the history screen. The constructor and setHistoryRecords clear the
 * groups and walk the records once, finding or creating the group named after each record's day
 * and appending the record to it. A group counts one extra row for its header, and getRecords
 * flattens the groups back in order.
 */
package com.lanravik.phoenix.data;

import com.lanravik.phoenix.database.HistoryRecord;
import com.lanravik.phoenix.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * History records grouped by the day of update_at: "Today", "Yesterday", then one group per date,
 * in the order the records come (newest first). Only groups holding records are kept.
 */
public class HistoryData extends ArrayList<HistoryData.HistoryGroupData> {

    public static class HistoryGroupData implements Serializable {
        public String groupName;
        public List<HistoryRecord> data = new ArrayList<>();

        /**
         * The records plus the group's header row.
         */
        public int getGroupItemCount() {
            // Example: a group of 3 records takes 4 rows.
            return data.size() + 1;
        }
    }

    public HistoryData(List<HistoryRecord> records) {
        setHistoryRecords(records);
    }

    /**
     * All records of all groups, in list order.
     */
    public List<HistoryRecord> getRecords() {
        List<HistoryRecord> records = new ArrayList<>();
        for (HistoryGroupData group : this)
            records.addAll(group.data);
        return records;
    }

    public void setHistoryRecords(List<HistoryRecord> records) {
        clear();
        // Null records leave the list empty.
        if (records == null)
            return;
        for (HistoryRecord record : records) {
            String name = getGroupName(record.update_at);
            HistoryGroupData group = null;
            // The search goes over every group, so records of one day that arrive apart still land
            // in the same group.
            for (HistoryGroupData g : this) {
                if (g.groupName.equals(name))
                    group = g;
            }
            if (group == null) {
                group = new HistoryGroupData();
                group.groupName = name;
                add(group);
            }
            group.data.add(record);
        }
    }

    private static String getGroupName(long time) {
        if (Util.isToday(time))
            return "Today";
        if (Util.isYesterday(time))
            return "Yesterday";
        // update_at holds milliseconds and is divided by Util.MS_FACTOR before it is formatted as
        // a date.
        return Util.getDateTime("yyyy-MM-dd", time / Util.MS_FACTOR);
    }
}
