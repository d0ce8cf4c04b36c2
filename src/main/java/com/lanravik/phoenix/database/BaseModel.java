/*
 * Gives every stored record an update time, stamped whenever it is saved through saveRecord.
 */
package com.lanravik.phoenix.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/**
 * Base of the stored records: the update_at column (milliseconds) that the lists order by.
 */
public class BaseModel extends Model {
    @Column(name = "update_at")
    public long update_at;

    /**
     * Stamps update_at with the current time and saves the row.
     */
    public void saveRecord() {
        update_at = System.currentTimeMillis();
        // A plain save elsewhere keeps the old update_at.
        save();
    }
}
