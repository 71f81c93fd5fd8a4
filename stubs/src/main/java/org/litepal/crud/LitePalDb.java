// Stand-in for LitePal's storage engine: one SQLite database, a table per entity class (an id column plus one column per field).
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps entity fields by reflection: the table is the lower-case simple class name, a column per
 * non-static, non-transient field of a simple type (numbers, boolean, char, String, Date), and a
 * field named "id" receives the row id. Tables and missing columns are created on first use.
 */
public final class LitePalDb {

    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();

    private LitePalDb() {
    }

    public static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // A new application (a new start of the host) opens the database of its own data folder.
        if (app != context && database != null) {
            database.close();
            database = null;
            COLUMNS.clear();
        }
        context = app;
    }

    private static synchronized SQLiteDatabase db() {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    private static String table(Class<?> type) {
        return q(type.getSimpleName().toLowerCase(Locale.ROOT));
    }

    private static String q(String name) {
        return "\"" + name + "\"";
    }

    /**
     * Only these types get a column, so this stub never stores a byte[] field, while LitePal keeps
     * byte[] fields in a BLOB column.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        return null;
    }

    /**
     * The mapped fields of the class (the "id" field excluded); creates the table and adds
     * missing columns the first time.
     */
    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields != null) {
            return fields;
        }
        fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                String key = f.getName().toLowerCase(Locale.ROOT);
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null
                        || key.equals("id") || !names.add(key)) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(type) + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table(type) + ")", null)) {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(1).toLowerCase(Locale.ROOT));
            }
        }
        // This stub adds columns that an existing table lacks on first use and never drops any.
        // LitePal changes a table only when the database version in litepal.xml is raised, and
        // then it also removes the columns of deleted fields.
        for (Field f : fields) {
            if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + table(type) + " ADD COLUMN " + q(f.getName()) + " " + sqlType(f.getType()));
            }
        }
        COLUMNS.put(type, fields);
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Class<?> c = type; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())
                        && (f.getType() == long.class || f.getType() == int.class
                        || f.getType() == Long.class || f.getType() == Integer.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        Field f = idField(model.getClass());
        if (f == null) {
            return;
        }
        try {
            if (f.getType() == long.class || f.getType() == Long.class) {
                f.set(model, id);
            } else {
                f.set(model, (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Object model, List<Field> fields) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(model);
                String key = q(f.getName());
                if (v == null) {
                    cv.putNull(key);
                } else if (v instanceof Boolean) {
                    cv.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    cv.put(key, ((Date) v).getTime());
                } else if (v instanceof Float || v instanceof Double) {
                    cv.put(key, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    cv.put(key, ((Number) v).longValue());
                } else {
                    cv.put(key, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    /**
     * Inserts an unsaved object; a saved one replaces its row, keeping its id.
     */
    static boolean store(LitePalSupport model) {
        ContentValues cv = values(model, columns(model.getClass()));
        long rowId;
        if (model.baseObjId > 0) {
            cv.put("id", model.baseObjId);
            rowId = db().replace(table(model.getClass()), null, cv);
        } else {
            rowId = db().insert(table(model.getClass()), "id", cv);
        }
        if (rowId == -1) {
            return false;
        }
        setId(model, rowId);
        return true;
    }

    public static synchronized boolean storeAll(Collection<? extends LitePalSupport> models) {
        if (models == null) {
            return true;
        }
        SQLiteDatabase db = db();
        boolean ok = true;
        db.beginTransaction();
        try {
            for (LitePalSupport model : models) {
                ok &= store(model);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    static int update(LitePalSupport model, long id) {
        ContentValues cv = values(model, columns(model.getClass()));
        return db().update(table(model.getClass()), cv, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the rows matching where (SQL with "?" placeholders, null for all) and args.
     */
    public static int delete(Class<?> type, String where, String... args) {
        columns(type);
        return db().delete(table(type), where, args);
    }

    /**
     * Loads the rows matching where/args (null for all), sorted by orderBy (default: id),
     * at most limit rows (0 for all).
     */
    public static <T> List<T> query(Class<T> type, String where, String[] args, String orderBy, int limit) {
        List<Field> fields = columns(type);
        StringBuilder sql = new StringBuilder("SELECT id");
        for (Field f : fields) {
            sql.append(", ").append(q(f.getName()));
        }
        sql.append(" FROM ").append(table(type));
        if (where != null && !where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        // With no orderBy this stub sorts by id. LitePal adds no ORDER BY in that case, so rows
        // come in whatever order SQLite returns.
        sql.append(" ORDER BY ").append(orderBy != null && !orderBy.isEmpty() ? orderBy : "id");
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql.toString(), args)) {
            // Rows are built here only through a declared no-argument constructor, and a class
            // without one fails with IllegalStateException. LitePal picks another constructor and
            // fills its parameters with default values.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (int i = 0; i < fields.size(); i++) {
                    read(cursor, i + 1, fields.get(i), model);
                }
                if (model instanceof LitePalSupport) {
                    setId((LitePalSupport) model, cursor.getLong(0));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        }
        return result;
    }

    private static void read(Cursor cursor, int index, Field f, Object model) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                f.set(model, null);
            }
            return;
        }
        if (t == int.class || t == Integer.class) {
            f.set(model, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            f.set(model, cursor.getLong(index));
        } else if (t == short.class || t == Short.class) {
            f.set(model, cursor.getShort(index));
        } else if (t == byte.class || t == Byte.class) {
            f.set(model, (byte) cursor.getInt(index));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(model, cursor.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(model, cursor.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            f.set(model, cursor.getDouble(index));
        } else if (t == Date.class) {
            f.set(model, new Date(cursor.getLong(index)));
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(index);
            if (!s.isEmpty()) {
                f.set(model, s.charAt(0));
            }
        } else {
            f.set(model, cursor.getString(index));
        }
    }
}
