// Stand-in for LitePal's org.litepal.crud.LitePalSupport: an entity saved to, updated in and deleted from its SQLite table.
package org.litepal.crud;

/**
 * Base class of the stored entities. Each subclass has its own table (see {@link LitePalDb});
 * baseObjId is the row id once the object was saved or loaded, 0 otherwise.
 */
public class LitePalSupport {

    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    /**
     * Inserts the object, or when it already has a row id rewrites that row (re-inserting it
     * under the same id if it was deleted meanwhile).
     */
    public boolean save() {
        return LitePalDb.store(this);
    }

    /**
     * Deletes this object's row; the object counts as unsaved afterwards.
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = LitePalDb.delete(getClass(), "id = ?", String.valueOf(baseObjId));
        baseObjId = 0;
        return rows;
    }

    /**
     * Writes all fields of this object into the row with the given id.
     */
    public int update(long id) {
        return LitePalDb.update(this, id);
    }
}
