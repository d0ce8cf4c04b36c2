/*
 * Stores favourite pages in the favor_record table and looks them up by a parameterised url match.
 * recordFromUrlInfo fills either the matching row or a new one from a URLInfo, and favor saves the
 * result. getAll sorts by the update_at column in descending order.
 */
package com.lanravik.phoenix.database;

import android.text.TextUtils;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.lanravik.phoenix.data.URLInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "favor_record")
public class FavorRecord extends BaseRecord {
    private static final Logger LOG = LoggerFactory.getLogger(FavorRecord.class);

    public static List<FavorRecord> getAll() {
        return new Select().from(FavorRecord.class).orderBy("update_at DESC").execute();
    }

    public static boolean isExist(String url) {
        return findByUrl(url) != null;
    }

    public static void delete(String url) {
        FavorRecord record = findByUrl(url);
        if (record != null)
            record.delete();
    }

    /**
     * executeSingle yields one matching row or null, so isExist and delete treat null as no
     * favourite.
     */
    public static FavorRecord findByUrl(String url) {
        return new Select()
                .from(FavorRecord.class)
                .where("url=?", url)
                .executeSingle();
    }

    /**
     * Reusing an existing row keeps a page from being stored twice. Null or empty url, title and
     * icon are written as empty strings, so no column is left null. This method only prepares the
     * record; favor is what saves it.
     */
    public static FavorRecord recordFromUrlInfo(URLInfo urlInfo) {
        FavorRecord record = FavorRecord.findByUrl(urlInfo.getURLString());
        LOG.debug("record = {}, in table with url = {}", record, urlInfo.getURLString());
        if (record == null) {
            LOG.debug("can't find history record of url = {}", urlInfo);
            record = new FavorRecord();
        }
        record.url = TextUtils.isEmpty(urlInfo.getURLString()) ? "" : urlInfo.getURLString();
        record.title = TextUtils.isEmpty(urlInfo.getWebTitle()) ? "" : urlInfo.getWebTitle();
        record.icon = TextUtils.isEmpty(urlInfo.getIconString()) ? "" : urlInfo.getIconString();

        LOG.debug("record = {}", record);
        return record;
    }

    public static void favor(URLInfo urlInfo) {
        FavorRecord record = recordFromUrlInfo(urlInfo);
        record.saveRecord();
    }
}
