// Stand-in for LitePal's org.litepal.FluentQuery: where/order, then find or findFirst.
package org.litepal;

import org.litepal.crud.LitePalDb;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {

    private String where;
    private String[] args;
    private String orderBy;

    FluentQuery() {
    }

    /**
     * conditions[0] is the SQL condition with "?" placeholders, the rest are their values.
     */
    public FluentQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    /**
     * Sort key such as "use_time desc". Successive calls add further keys, as the callers chain
     * them (the first call sorts first).
     */
    public FluentQuery order(String column) {
        // LitePal's order() replaces the earlier sort, whereas each call here appends its key.
        orderBy = orderBy == null ? column : orderBy + ", " + column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePalDb.query(modelClass, where, args, orderBy, 0);
    }

    /**
     * The first matching row in the query's order (by id without one), or null.
     */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePalDb.query(modelClass, where, args, orderBy, 1);
        return list.isEmpty() ? null : list.get(0);
    }
}
