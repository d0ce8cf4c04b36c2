/*
 * Wraps a page URL with its title, parse result and a Base64-encoded icon, and is Serializable.
 * Changes to the URL, title or icon go straight to the history table through HistoryRecord.update,
 * but setParseInfo does not. The typed getters expose the parse result as list, search or detail
 * info by its runtime type.
 */
package com.lanravik.phoenix.data;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.lanravik.phoenix.database.HistoryRecord;
import com.lanravik.phoenix.proxy.ProxyServer;
import com.lanravik.phoenix.utils.UIHelper;
import com.lanravik.phoenix.utils.Util;

import java.io.Serializable;

public class URLInfo implements Serializable {
    private String url;
    private String webTitle;
    private ParseInfo parseInfo;
    private String icon;

    public URLInfo(String url) {
        this(url, null);
    }

    /**
     * A null baseUrl keeps the url exactly as given.
     */
    public URLInfo(String url, String baseUrl) {
        this.url = getFullUrlString(url, baseUrl);
    }

    public String getURLString() {
        return this.url;
    }

    public String getIconString() {
        return this.icon;
    }

    public void setIcon(Bitmap bm) {
        // A null bitmap is encoded from an empty byte array rather than leaving the icon null.
        byte[] bytes = bm == null ? new byte[0] : UIHelper.Bitmap2Bytes(bm);
        this.icon = Base64.encodeToString(bytes, Base64.NO_WRAP);
        HistoryRecord.update(this);
    }

    public Bitmap getIcon() {
        if (TextUtils.isEmpty(icon))
            return null;
        return UIHelper.Bytes2Bitmap(Base64.decode(this.icon, Base64.NO_WRAP));
    }

    public static String getFullUrlString(String url, String baseUrl) {
        return baseUrl != null ? Util.getFullVersionURL(url, baseUrl) : url;
    }

    /**
     * An unchanged URL returns early, keeping the cached title, icon and parse info and skipping
     * the database write. A new URL clears all three because they belonged to the old page.
     * Requires this.url to be non-null.
     */
    public void setURLString(String urlString) {
        if (this.url.equals(urlString))
            return;

        this.url = urlString;
        this.parseInfo = null;
        this.webTitle = null;
        this.icon = null;
        HistoryRecord.update(this);
    }

    public boolean hasParseInfo() {
        return parseInfo != null;
    }

    /**
     * Builds the local proxy URL for parsing the given page through ProxyServer.buildParseUrl.
     */
    public static String getParseURLString(String url) {
        return ProxyServer.INSTANCE.buildParseUrl(url, null, false, true);
    }

    public void setParseInfo(ParseInfo parseInfo) {
        this.parseInfo = parseInfo;
    }

    public void setWebTitle(String title) {
        this.webTitle = title;
        HistoryRecord.update(this);
    }

    public String getWebTitle() {
        return webTitle;
    }

    public boolean getReadable() {
        return parseInfo != null && parseInfo.getReadable();
    }

    /**
     * Returns a type only when parse info exists and reports itself readable; otherwise it returns
     * null.
     */
    public String getParseType() {
        if (!getReadable())
            return null;
        return this.parseInfo.type;
    }

    public String getParseURLString() {
        return getParseURLString(this.url);
    }

    /**
     * The instanceof checks let callers ask for one parse kind. They get null instead of a
     * ClassCastException when the stored info is another kind or absent.
     */
    public ParseListInfo getListInfo() {
        if (parseInfo instanceof ParseListInfo)
            return (ParseListInfo)parseInfo;
        return null;
    }

    public ParseSearchInfo getSearchInfo() {
        if (parseInfo instanceof ParseSearchInfo)
            return (ParseSearchInfo)parseInfo;
        return null;
    }

    public ParseDetailInfo getDetailInfo() {
        if (parseInfo instanceof ParseDetailInfo)
            return (ParseDetailInfo)parseInfo;
        return null;
    }
}
