// Stand-in for LitePal's org.litepal.LitePal: entities stored in Android's SQLite (no litepal.xml needed; tables follow the classes).
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalDb;
import org.litepal.crud.LitePalSupport;

import java.util.Collection;
import java.util.List;

public class LitePal {

    private LitePal() {
    }

    public static void initialize(Context context) {
        LitePalDb.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return LitePalDb.query(modelClass, null, null, null, 0);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().findFirst(modelClass);
    }

    /**
     * Inserts (or, for already saved ones, rewrites) every entity in one transaction. The
     * entities' own save() overrides are not called.
     */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        return LitePalDb.storeAll(collection);
    }

    /**
     * Deletes the rows of the class matching conditions (as in where), or all rows without any.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return LitePalDb.delete(modelClass, null);
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return LitePalDb.delete(modelClass, conditions[0], args);
    }
}
