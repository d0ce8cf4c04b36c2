// A small stand-in for ActiveAndroid's Delete query, written for this project:
// new Delete().from(Type.class).execute() removes every row of the model's table.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public class Delete {
    private Class<? extends Model> mType;

    public Delete from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    /**
     * Always empties the whole table, as this Delete has no where clause, unlike ActiveAndroid's.
     */
    public void execute() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.getTableName(mType), null, null);
    }
}
