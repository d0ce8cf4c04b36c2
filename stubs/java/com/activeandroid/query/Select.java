// A small stand-in for ActiveAndroid's Select query, written for this project:
// new Select().from(Type.class).where("col=?", value).orderBy("col DESC").execute()/executeSingle(),
// with the values bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class Select {
    private Class<? extends Model> mType;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    public Select from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    public Select where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++)
            mArgs[i] = args[i] == null ? null : args[i].toString();
        return this;
    }

    public Select orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query(null);
    }

    /**
     * The first matching row, or null if none.
     */
    public <T extends Model> T executeSingle() {
        List<T> list = query("1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        String table = ActiveAndroid.getTableName(mType);
        List<T> result = new ArrayList<>();
        try (Cursor c = ActiveAndroid.getDatabase().query(table, null, mWhere, mArgs, null, null, mOrderBy, limit)) {
            while (c.moveToNext()) {
                // Every row yields a new instance; ActiveAndroid hands back its cached instance
                // for an id it already holds.
                T item = (T) mType.getDeclaredConstructor().newInstance();
                item.loadFromCursor(c);
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
