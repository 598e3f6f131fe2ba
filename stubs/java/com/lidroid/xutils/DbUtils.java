// Small working stand-in for xUtils' database: stores entities in SQLite through android.database.sqlite,
// one table per class, one column per field (superclass fields included), the int field "id" as the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbUtils {

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Object entity) throws DbException {
        try {
            createTable(entity.getClass());
            ContentValues values = values(entity, null);
            values.remove("id");
            long id = database.insertOrThrow(table(entity.getClass()), null, values);
            // Writes the new row id back into the entity's int field id; in xUtils, save leaves
            // the id alone and only saveBindingId sets it.
            field(entity.getClass(), "id").setInt(entity, (int) id);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity, String... columns) throws DbException {
        try {
            createTable(entity.getClass());
            ContentValues values = values(entity, columns.length == 0 ? null : Arrays.asList(columns));
            values.remove("id");
            database.update(table(entity.getClass()), values, "id = ?",
                    new String[]{String.valueOf(field(entity.getClass(), "id").getInt(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        List<T> result = new ArrayList<T>();
        Class<?> type = selector.getEntityType();
        try {
            createTable(type);
            // Rows always come back ordered by id, though the Selector names no order; xUtils adds
            // ORDER BY only when one is set.
            Cursor cursor = database.query(table(type), null, selector.getWhere(), selector.getWhereArgs(),
                    null, null, "id", limit);
            try {
                while (cursor.moveToNext()) {
                    Object entity = type.newInstance();
                    for (Field f : fields(type)) {
                        int index = cursor.getColumnIndex(f.getName());
                        Class<?> t = f.getType();
                        if (t == int.class) f.setInt(entity, cursor.getInt(index));
                        else if (t == long.class) f.setLong(entity, cursor.getLong(index));
                        else if (t == boolean.class) f.setBoolean(entity, cursor.getInt(index) != 0);
                        else f.set(entity, cursor.getString(index));
                    }
                    result.add((T) entity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void createTable(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(type)) {
            if (!f.getName().equals("id")) {
                Class<?> t = f.getType();
                sql.append(", ").append(f.getName())
                        .append(t == int.class || t == long.class || t == boolean.class ? " INTEGER" : " TEXT");
            }
        }
        database.execSQL(sql.append(")").toString());
    }

    private static ContentValues values(Object entity, List<String> columns) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            if (columns != null && !columns.contains(f.getName())) continue;
            Object v = f.get(entity);
            if (v == null) values.putNull(f.getName());
            else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
            else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
            else values.put(f.getName(), v.toString());
        }
        return values;
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + name);
    }
}
