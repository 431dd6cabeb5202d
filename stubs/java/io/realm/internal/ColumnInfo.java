package io.realm.internal;

import java.util.Collections;
import java.util.Map;

import io.realm.exceptions.RealmMigrationNeededException;

/**
 * Stand-in for Realm's internal ColumnInfo: the base of a model's column indices, looked up by
 * name in its table.
 */
public abstract class ColumnInfo {

    private Map<String, Long> indicesMap;

    /**
     * The index of the named column; a missing column means the stored schema needs a migration.
     */
    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long index = table.getColumnIndex(columnName);
        if (index == -1) {
            throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        }
        return index;
    }

    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = Collections.unmodifiableMap(indicesMap);
    }
}
