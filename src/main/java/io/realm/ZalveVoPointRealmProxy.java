/*
 * Maps ZalveVoPoint's two double fields, latitude and longitude, onto a row of the
 * "class_ZalveVoPoint" table. A new file gets its table from initTable and an existing one is
 * checked by validateTable, whose ZalveVoPointColumnInfo is the object the constructor receives.
 * Every getter and setter takes its column index from that object and checks the owning Realm
 * before it touches the row. The JSON and copy helpers each make a managed row with
 * realm.createObject and fill it through the proxy setters; createDetachedCopy goes the other way,
 * into a plain ZalveVoPoint.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zalvevo.park.api.http.models.ZalveVoPoint;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Realm proxy of ZalveVoPoint: its latitude and longitude read from and written to a table
 * row, and the table setup, validation, JSON and copy helpers that FavoriteClusterRealmProxy
 * calls for its point list.
 */
public class ZalveVoPointRealmProxy extends ZalveVoPoint
        implements RealmObjectProxy, ZalveVoPointRealmProxyInterface {

    /**
     * Holds the column index of each ZalveVoPoint field, resolved once per file.
     */
    static final class ZalveVoPointColumnInfo extends ColumnInfo {

        /**
         * Found by column name, not by position, so these stay right whatever order the columns
         * have in the file.
         */
        public final long latitudeIndex;
        public final long longitudeIndex;

        /**
         * The same two indexes are also registered by field name through setIndicesMap, so lookups
         * by name and by these fields agree.
         */
        ZalveVoPointColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.latitudeIndex = getValidColumnIndex(path, table, "ZalveVoPoint", "latitude");
            indicesMap.put("latitude", this.latitudeIndex);

            this.longitudeIndex = getValidColumnIndex(path, table, "ZalveVoPoint", "longitude");
            indicesMap.put("longitude", this.longitudeIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The cast in the constructor requires a ZalveVoPointColumnInfo; any other ColumnInfo throws
     * ClassCastException there.
     */
    private final ZalveVoPointColumnInfo columnInfo;
    private final ProxyState proxyState;

    ZalveVoPointRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ZalveVoPointColumnInfo) columnInfo;
        // Holds the Realm and row this proxy reads; realmGet$proxyState hands it to copyOrUpdate
        // for its thread and path checks.
        this.proxyState = new ProxyState<ZalveVoPoint>(ZalveVoPoint.class, this);
    }

    /**
     * checkIfValid runs before the row is read, so a closed or invalid Realm fails here instead of
     * reading a stale row.
     */
    public double realmGet$latitude() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getDouble(this.columnInfo.latitudeIndex);
    }

    /**
     * Writes straight into the bound row; nothing is held in the Java object, so every proxy on
     * the same row sees the new value.
     */
    public void realmSet$latitude(double value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setDouble(this.columnInfo.latitudeIndex, value);
    }

    public double realmGet$longitude() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getDouble(this.columnInfo.longitudeIndex);
    }

    public void realmSet$longitude(double value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setDouble(this.columnInfo.longitudeIndex, value);
    }

    /**
     * Creates the ZalveVoPoint table in a fresh file or returns the existing one unchanged.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // The hasTable test comes first because getTable on a missing name is what makes the table
        // here; only in that case are the two columns added.
        if (!transaction.hasTable("class_ZalveVoPoint")) {
            Table table = transaction.getTable("class_ZalveVoPoint");
            // The false makes the column non-nullable, matching the primitive double;
            // validateTable rejects a nullable column.
            table.addColumn(RealmFieldType.DOUBLE, "latitude", false);
            table.addColumn(RealmFieldType.DOUBLE, "longitude", false);
            return table;
        }
        return transaction.getTable("class_ZalveVoPoint");
    }

    /**
     * Checks an existing file against this model and returns column indices; a missing table, a
     * column count other than two, or a wrong type or nullability needs a migration.
     */
    public static ZalveVoPointColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ZalveVoPoint")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ZalveVoPoint class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ZalveVoPoint");
        final long columnCount = table.getColumnCount();
        // Exactly two columns are allowed, so a file with an extra column also needs a migration,
        // not only one missing a field.
        if (columnCount != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + columnCount);
        }
        // A name absent from the file maps to null, which fails the != DOUBLE checks below and
        // throws RealmMigrationNeededException.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the type checks because the nullability checks below need its indexes.
        final ZalveVoPointColumnInfo columnInfo = new ZalveVoPointColumnInfo(transaction.getPath(), table);

        if (columnTypes.get("latitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'latitude' in existing Realm file.");
        }
        // A nullable column cannot back a primitive double, so it counts as a schema mismatch even
        // when the type is DOUBLE.
        if (table.isColumnNullable(columnInfo.latitudeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'latitude' does support null values in the existing Realm file. Use corresponding boxed type for field 'latitude' or migrate using RealmObjectSchema.setNullable().");
        }
        if (columnTypes.get("longitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'longitude' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.longitudeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'longitude' does support null values in the existing Realm file. Use corresponding boxed type for field 'longitude' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * Builds a new managed ZalveVoPoint from a JSONObject; a point has no primary key, so update
     * finds nothing to overwrite and every call creates a row. Only keys present are written.
     */
    public static ZalveVoPoint createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The row exists before any key is read, so when a null value throws below, the new row
        // has already been created.
        ZalveVoPoint obj = realm.createObject(ZalveVoPoint.class);
        // An absent key leaves the column untouched; an explicit null throws. For {"latitude":
        // 37.3} only latitude is written and longitude keeps the new row's initial value.
        if (json.has("latitude")) {
            if (json.isNull("latitude")) {
                throw new IllegalArgumentException("Trying to set non-nullable field latitude to null.");
            } else {
                ((ZalveVoPointRealmProxyInterface) obj).realmSet$latitude((double) json.getDouble("latitude"));
            }
        }
        if (json.has("longitude")) {
            if (json.isNull("longitude")) {
                throw new IllegalArgumentException("Trying to set non-nullable field longitude to null.");
            } else {
                ((ZalveVoPointRealmProxyInterface) obj).realmSet$longitude((double) json.getDouble("longitude"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new managed ZalveVoPoint; the reader must be
     * positioned at the object start.
     */
    public static ZalveVoPoint createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        ZalveVoPoint obj = realm.createObject(ZalveVoPoint.class);
        // Consumes the opening brace; a reader at any other token fails here.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("latitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before the throw, so the reader is left just past that
                    // value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field latitude to null.");
                } else {
                    ((ZalveVoPointRealmProxyInterface) obj).realmSet$latitude((double) reader.nextDouble());
                }
            } else if (name.equals("longitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field longitude to null.");
                } else {
                    ((ZalveVoPointRealmProxyInterface) obj).realmSet$longitude((double) reader.nextDouble());
                }
            } else {
                // Names other than latitude and longitude are skipped, so extra keys in the stream
                // are ignored.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader after this object, as a caller reading an
        // array of points needs.
        reader.endObject();
        return obj;
    }

    /**
     * With no primary key there is nothing to update by, so this copies unless the object already
     * belongs to this Realm's file.
     */
    public static ZalveVoPoint copyOrUpdate(Realm realm, ZalveVoPoint object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A managed object of a Realm on another thread throws. A plain object, or one whose proxy
        // has no Realm, passes both checks and is copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // The same file path means the object is already stored there, so it is returned as it is;
        // the update flag plays no part.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * The source is put in the cache before its fields are copied, mapping it to the new managed
     * object for the caller. Reading through the proxy interface works for a managed source as
     * well as a plain one.
     */
    public static ZalveVoPoint copy(Realm realm, ZalveVoPoint newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        ZalveVoPoint realmObject = realm.createObject(ZalveVoPoint.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((ZalveVoPointRealmProxyInterface) realmObject).realmSet$latitude(((ZalveVoPointRealmProxyInterface) newObject).realmGet$latitude());
        ((ZalveVoPointRealmProxyInterface) realmObject).realmSet$longitude(((ZalveVoPointRealmProxyInterface) newObject).realmGet$longitude());
        return realmObject;
    }

    /**
     * Builds an unmanaged copy of a managed point, sharing copies through the cache; past maxDepth
     * or on a null input the result is null.
     */
    public static ZalveVoPoint createDetachedCopy(ZalveVoPoint realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Depth counts levels from the top object: with maxDepth 0, a call at depth 0 copies and
        // one at depth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ZalveVoPoint standaloneObject;
        if (cachedObject != null) {
            // A copy first reached at the same or a shallower depth is reused unchanged. Reached
            // now at a shallower depth, for example minDepth 2 and currentDepth 1, the same object
            // is kept, minDepth drops to 1 and the fields are written again.
            if (currentDepth >= cachedObject.minDepth) {
                return (ZalveVoPoint) cachedObject.object;
            } else {
                standaloneObject = (ZalveVoPoint) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // A new plain object, recorded with the depth at which it was first reached.
            standaloneObject = new ZalveVoPoint();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((ZalveVoPointRealmProxyInterface) standaloneObject).realmSet$latitude(((ZalveVoPointRealmProxyInterface) realmObject).realmGet$latitude());
        ((ZalveVoPointRealmProxyInterface) standaloneObject).realmSet$longitude(((ZalveVoPointRealmProxyInterface) realmObject).realmGet$longitude());
        return standaloneObject;
    }

    /**
     * Gives copyOrUpdate and other proxies the Realm and row behind this object.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }
}
