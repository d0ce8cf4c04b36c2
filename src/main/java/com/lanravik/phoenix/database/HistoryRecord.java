/*
 * Maintains the browsing history table, with one row per url that is refreshed whenever a URLInfo
 * changes its url, title or icon. update finds or creates the row, copies the fields and saves it.
 * deleteList removes selected records from both the list and the database, and clearTable empties
 * the table.
 */
package com.lanravik.phoenix.database;

import android.text.TextUtils;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanravik.phoenix.data.HistoryData;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.misc.Constants;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "history_record")
public class HistoryRecord extends BaseRecord {
    private static final Logger LOG = LoggerFactory.getLogger(HistoryRecord.class);

    public static List<HistoryRecord> getAll() {
        return new Select().from(HistoryRecord.class).orderBy("update_at DESC").execute();
    }

    public static HistoryRecord findByUrl(String url) {
        return new Select()
                .from(HistoryRecord.class)
                .where("url=?", url)
                .executeSingle();
    }

    /**
     * Selected records are gathered first and removed in a second loop. Removing them from
     * recordList inside its own for-each loop would throw ConcurrentModificationException. The
     * trimmed list is set back into data, and the same data object is returned.
     */
    public static HistoryData deleteList(HistoryData data){
        List<HistoryRecord> recordList=data.getRecords();
        List<HistoryRecord> deleteList=new ArrayList<>();
        for(HistoryRecord record:recordList){
            if(record.getSelected()){
                deleteList.add(record);
            }
        }
        for (HistoryRecord record:deleteList){
            recordList.remove(record);
            record.delete();
        }
        data.setHistoryRecords(recordList);
        return data;
    }

    public static void update(URLInfo urlInfo) {
        // The home page is never written to history.
        if (urlInfo.getURLString().equals(Constants.HOME_PAGE))
            return;
        HistoryRecord record = findByUrl(urlInfo.getURLString());
        LOG.debug("record = {}, in table with url = {}", record, urlInfo.getURLString());
        if (record == null) {
            LOG.debug("can't find history record of url = {}", urlInfo);
            record = new HistoryRecord();
        }
        record.url = TextUtils.isEmpty(urlInfo.getURLString()) ? "" : urlInfo.getURLString();
        record.title = TextUtils.isEmpty(urlInfo.getWebTitle()) ? "" : urlInfo.getWebTitle();
        // Unlike the title, the icon is copied as is, so a history row can hold a null icon.
        record.icon = urlInfo.getIconString();
        LOG.debug("record = {}", record);
        record.saveRecord();
    }

    public static void clearTable() {
        new Delete().from(HistoryRecord.class).execute();
    }
}
