// A small stand-in for ActiveAndroid's initialisation, written for this project: one SQLite
// database in the app's data folder; each model's table is created from its @Table/@Column
// annotations (inherited fields included) the first time the model class is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static final String DB_NAME = "Application.db";
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * The file name is always Application.db and no schema version or migration is read, whereas
     * ActiveAndroid takes these from the manifest.
     */
    public static synchronized void initialize(Context context) {
        if (sDatabase != null && sDatabase.isOpen())
            sDatabase.close();
        sCreated.clear();
        sDatabase = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null)
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        return sDatabase;
    }

    /**
     * The table name of a model class; creates the table on first use.
     */
    public static synchronized String getTableName(Class<? extends Model> type) {
        String name = type.getAnnotation(Table.class).name();
        // Tables are created lazily, on a model's first use after initialize; ActiveAndroid
        // creates every model's table when it opens the database.
        if (sCreated.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (").append(Model.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : getColumns(type))
                sql.append(", ").append(f.getAnnotation(Column.class).name()).append(' ').append(sqlType(f.getType()));
            getDatabase().execSQL(sql.append(')').toString());
        }
        return name;
    }

    static List<Field> getColumns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class)
            return "TEXT";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class)
            return "REAL";
        if (t == byte[].class)
            return "BLOB";
        return "INTEGER";
    }
}
