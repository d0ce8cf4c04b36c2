/*
 * Shared base for stored page records. It keeps title, url and icon columns persisted through
 * ActiveAndroid, plus a selection flag with no column, so the flag lives only in memory for list
 * editing.
 */
package com.lanravik.phoenix.database;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.activeandroid.annotation.Column;
import com.lanravik.phoenix.utils.UIHelper;
import com.lanravik.phoenix.widget.EditableListData;

import java.io.Serializable;

public class BaseRecord extends BaseModel implements EditableListData, Serializable {
    @Column(name = "title")
    public String title;

    @Column(name = "url")
    public String url;

    @Column(name = "icon")
    public String icon;

    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Decodes the Base64 icon column back into a Bitmap. A null or empty icon returns null without
     * decoding.
     */
    public Bitmap getIcon() {
        if (TextUtils.isEmpty(icon))
            return null;
        return UIHelper.Bytes2Bitmap(Base64.decode(this.icon, Base64.NO_WRAP));
    }
}
