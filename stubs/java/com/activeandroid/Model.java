// A small stand-in for ActiveAndroid's Model, written for this project: a row of the table named by
// the subclass's @Table, with the @Column fields as its columns and "Id" as its key.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class Model implements Serializable {
    public static final String ID = "Id";

    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or updates it when it already has an id; returns the id.
     */
    public final Long save() {
        String table = ActiveAndroid.getTableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : ActiveAndroid.getColumns(getClass())) {
                String name = f.getAnnotation(Column.class).name();
                Object v = f.get(this);
                if (v == null)
                    values.putNull(name);
                else if (v instanceof Boolean)
                    values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof byte[])
                    values.put(name, (byte[]) v);
                else if (v instanceof Double || v instanceof Float)
                    values.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number)
                    values.put(name, ((Number) v).longValue());
                else
                    values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // An id whose row is gone gets a fresh insert and a new id here; ActiveAndroid's save only
        // runs an update once an id is set.
        if (mId == null || ActiveAndroid.getDatabase().update(table, values, ID + "=?", new String[]{mId.toString()}) == 0)
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        return mId;
    }

    public final void delete() {
        if (mId == null)
            return;
        ActiveAndroid.getDatabase().delete(ActiveAndroid.getTableName(getClass()), ID + "=?", new String[]{mId.toString()});
        mId = null;
    }

    /**
     * Fills the id and the column fields from the cursor's current row.
     */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
        try {
            for (Field f : ActiveAndroid.getColumns(getClass())) {
                int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                if (i < 0)
                    continue;
                Class<?> t = f.getType();
                if (cursor.isNull(i))
                    f.set(this, t.isPrimitive() ? f.get(this) : null);
                else if (t == String.class)
                    f.set(this, cursor.getString(i));
                else if (t == long.class || t == Long.class)
                    f.set(this, cursor.getLong(i));
                else if (t == int.class || t == Integer.class)
                    f.set(this, cursor.getInt(i));
                else if (t == boolean.class || t == Boolean.class)
                    f.set(this, cursor.getInt(i) != 0);
                else if (t == double.class || t == Double.class)
                    f.set(this, cursor.getDouble(i));
                else if (t == float.class || t == Float.class)
                    f.set(this, cursor.getFloat(i));
                else if (t == byte[].class)
                    f.set(this, cursor.getBlob(i));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
