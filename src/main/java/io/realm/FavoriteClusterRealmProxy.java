/*
 * Maps the FavoriteCluster model onto a Realm table named class_FavoriteCluster, which has sixteen
 * columns and uses clusterId as its primary key. A nested column-info class resolves each column's
 * index once per table, and every proxy instance shares that info. Each proxy also holds a
 * ProxyState whose Realm and row must be set before any accessor runs, because every getter and
 * setter first calls checkIfValid on that Realm and then reads or writes the row directly. Static
 * helpers create or check the table schema, build objects from org.json objects or an Android
 * JsonReader, copy plain objects into a Realm (inserting, or updating by clusterId), and make
 * detached copies down to a given depth. The realmPoints link list ties this class to
 * ZalveVoPointRealmProxy, whose matching static helper is called for every list element.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zalvevo.park.api.http.models.FavoriteCluster;
import com.zalvevo.park.api.http.models.ZalveVoPoint;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance stands for one table row. The accessors below read and write the row through
 * proxyState and never touch the fields inherited from FavoriteCluster; the one piece of
 * per-instance data is the cached link list wrapper.
 */
public class FavoriteClusterRealmProxy extends FavoriteCluster
        implements RealmObjectProxy, FavoriteClusterRealmProxyInterface {

    /**
     * Holds the column index of every persisted field, found by name in a given table, so
     * accessors can address cells by number rather than by name. validateTable builds one of
     * these, and each proxy receives one through its constructor.
     */
    static final class FavoriteClusterColumnInfo extends ColumnInfo {

        /**
         * Indices are longs because Table addresses columns by long index. All sixteen are final,
         * so one info object describes one table layout for its whole life.
         */
        public final long clusterIdIndex;
        public final long titleIndex;
        public final long thresholdIndex;
        public final long realmPointsIndex;
        public final long latitudeIndex;
        public final long longitudeIndex;
        public final long totalSpotCountIndex;
        public final long valetSuggestionSpotCountIndex;
        public final long valetSuggestionPromptIndex;
        public final long clusterInfoIndex;
        public final long spotCountIndex;
        public final long isVoiceActivatedIndex;
        public final long parentTitleIndex;
        public final long mainClusterIconIdIndex;
        public final long geofenceRadiusIndex;
        public final long rowsStringIndex;

        /**
         * Looks up each of the sixteen columns by name, in the same order as FIELD_NAMES. It also
         * records each name-to-index pair in a map, so an index can be found later by field name
         * as well as through these fields.
         */
        FavoriteClusterColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(16);
            this.clusterIdIndex = getValidColumnIndex(path, table, "FavoriteCluster", "clusterId");
            indicesMap.put("clusterId", this.clusterIdIndex);

            this.titleIndex = getValidColumnIndex(path, table, "FavoriteCluster", "title");
            indicesMap.put("title", this.titleIndex);

            this.thresholdIndex = getValidColumnIndex(path, table, "FavoriteCluster", "threshold");
            indicesMap.put("threshold", this.thresholdIndex);

            this.realmPointsIndex = getValidColumnIndex(path, table, "FavoriteCluster", "realmPoints");
            indicesMap.put("realmPoints", this.realmPointsIndex);

            this.latitudeIndex = getValidColumnIndex(path, table, "FavoriteCluster", "latitude");
            indicesMap.put("latitude", this.latitudeIndex);

            this.longitudeIndex = getValidColumnIndex(path, table, "FavoriteCluster", "longitude");
            indicesMap.put("longitude", this.longitudeIndex);

            this.totalSpotCountIndex = getValidColumnIndex(path, table, "FavoriteCluster", "totalSpotCount");
            indicesMap.put("totalSpotCount", this.totalSpotCountIndex);

            this.valetSuggestionSpotCountIndex = getValidColumnIndex(path, table, "FavoriteCluster", "valetSuggestionSpotCount");
            indicesMap.put("valetSuggestionSpotCount", this.valetSuggestionSpotCountIndex);

            this.valetSuggestionPromptIndex = getValidColumnIndex(path, table, "FavoriteCluster", "valetSuggestionPrompt");
            indicesMap.put("valetSuggestionPrompt", this.valetSuggestionPromptIndex);

            this.clusterInfoIndex = getValidColumnIndex(path, table, "FavoriteCluster", "clusterInfo");
            indicesMap.put("clusterInfo", this.clusterInfoIndex);

            this.spotCountIndex = getValidColumnIndex(path, table, "FavoriteCluster", "spotCount");
            indicesMap.put("spotCount", this.spotCountIndex);

            this.isVoiceActivatedIndex = getValidColumnIndex(path, table, "FavoriteCluster", "isVoiceActivated");
            indicesMap.put("isVoiceActivated", this.isVoiceActivatedIndex);

            this.parentTitleIndex = getValidColumnIndex(path, table, "FavoriteCluster", "parentTitle");
            indicesMap.put("parentTitle", this.parentTitleIndex);

            this.mainClusterIconIdIndex = getValidColumnIndex(path, table, "FavoriteCluster", "mainClusterIconId");
            indicesMap.put("mainClusterIconId", this.mainClusterIconIdIndex);

            this.geofenceRadiusIndex = getValidColumnIndex(path, table, "FavoriteCluster", "geofenceRadius");
            indicesMap.put("geofenceRadius", this.geofenceRadiusIndex);

            this.rowsStringIndex = getValidColumnIndex(path, table, "FavoriteCluster", "rowsString");
            indicesMap.put("rowsString", this.rowsStringIndex);

            // The map is handed over only after all sixteen entries are in it.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column positions shared with other proxies of this class; every accessor indexes the bound
     * row through it.
     */
    private final FavoriteClusterColumnInfo columnInfo;
    /**
     * Carries the Realm and the row this proxy is bound to. Both start unset and are filled in by
     * whoever constructs the proxy.
     */
    private final ProxyState proxyState;
    /**
     * Field names in the same order as the columns that initTable adds. The list is wrapped
     * unmodifiable, so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("clusterId");
        fieldNames.add("title");
        fieldNames.add("threshold");
        fieldNames.add("realmPoints");
        fieldNames.add("latitude");
        fieldNames.add("longitude");
        fieldNames.add("totalSpotCount");
        fieldNames.add("valetSuggestionSpotCount");
        fieldNames.add("valetSuggestionPrompt");
        fieldNames.add("clusterInfo");
        fieldNames.add("spotCount");
        fieldNames.add("isVoiceActivated");
        fieldNames.add("parentTitle");
        fieldNames.add("mainClusterIconId");
        fieldNames.add("geofenceRadius");
        fieldNames.add("rowsString");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast throws ClassCastException if given column info of another class. The new ProxyState
     * has no Realm or row yet, so callers such as createOrUpdateUsingJsonObject and copyOrUpdate
     * set both right after construction, before any accessor is used.
     */
    FavoriteClusterRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (FavoriteClusterColumnInfo) columnInfo;
        this.proxyState = new ProxyState<FavoriteCluster>(FavoriteCluster.class, this);
    }

    /**
     * Like every getter here, this first checks that the owning Realm is still usable and then
     * reads the cell at the cached column index of the bound row. A null cell comes back as null,
     * since initTable creates this column as nullable.
     */
    @SuppressWarnings("cast")
    public String realmGet$clusterId() {
        // This check comes before the row access, so a closed or invalid Realm fails here rather
        // than inside the row read.
        this.proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) this.proxyState.getRow$realm().getString(this.columnInfo.clusterIdIndex);
    }

    /**
     * A null value is written as an explicit null cell through setNull rather than passed to
     * setString. The nullable key column allows this, and validateTable insists on it.
     */
    public void realmSet$clusterId(String value) {
        this.proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.clusterIdIndex);
            return;
        }
        this.proxyState.getRow$realm().setString(this.columnInfo.clusterIdIndex, (String) value);
    }

    /**
     * Reads the title cell as a String. A null cell yields null, which toString prints as the text
     * null.
     */
    @SuppressWarnings("cast")
    public String realmGet$title() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) this.proxyState.getRow$realm().getString(this.columnInfo.titleIndex);
    }

    /**
     * Same null handling as clusterId: null takes the setNull branch and returns early, and any
     * other string is stored unchanged.
     */
    public void realmSet$title(String value) {
        this.proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.titleIndex);
            return;
        }
        this.proxyState.getRow$realm().setString(this.columnInfo.titleIndex, (String) value);
    }

    /**
     * The column holds a float, so the value comes back exactly as stored and the cast has no
     * effect.
     */
    @SuppressWarnings("cast")
    public float realmGet$threshold() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (float) this.proxyState.getRow$realm().getFloat(this.columnInfo.thresholdIndex);
    }

    /**
     * Float columns are created non-nullable, so there is no null branch here; the primitive
     * parameter could not carry a null in any case.
     */
    public void realmSet$threshold(float value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setFloat(this.columnInfo.thresholdIndex, (float) value);
    }

    /**
     * Lazily built wrapper over the row's link list. Once created it is reused for the life of
     * this proxy, so every caller of realmGet$realmPoints gets the same RealmList instance.
     */
    private RealmList<ZalveVoPoint> realmPointsRealmList;

    /**
     * Returns the cached wrapper when one exists, and otherwise builds it from the row's link list
     * on first use.
     */
    @SuppressWarnings("cast")
    public RealmList<ZalveVoPoint> realmGet$realmPoints() {
        // Validity is checked even when the cached list exists, so an unusable Realm throws before
        // the stale wrapper is handed out.
        this.proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (realmPointsRealmList != null) {
            return realmPointsRealmList;
        } else {
          // On the first call, the row's LinkView for realmPoints is wrapped together with this
          // proxy's Realm and stored in the field for later calls.
          LinkView linkView = this.proxyState.getRow$realm().getLinkList(this.columnInfo.realmPointsIndex);
          realmPointsRealmList = new RealmList<ZalveVoPoint>(ZalveVoPoint.class, linkView, this.proxyState.getRealm$realm());
          return realmPointsRealmList;
        }
    }

    /**
     * Replaces the list contents. The links are cleared before anything else, so a null argument
     * leaves the list empty rather than unchanged. Each element is then appended by its row index,
     * which is why only managed objects of this same Realm instance are accepted.
     */
    public void realmSet$realmPoints(RealmList<ZalveVoPoint> value) {
        this.proxyState.getRealm$realm().checkIfValid();
        LinkView links = this.proxyState.getRow$realm().getLinkList(this.columnInfo.realmPointsIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // Elements are checked one by one after the clear. If element three of five fails, the
        // list holds the first two new links and none of the old ones.
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Realm instances are compared by reference, so an object from a different instance is
            // rejected even when that instance is open on the same file.
            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().getRealm$realm() != this.proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Only the target row's index is stored; the link refers to the row, not to the Java
            // object passed in.
            links.add(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Reads a double cell from a non-nullable column at full precision.
     */
    @SuppressWarnings("cast")
    public double realmGet$latitude() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (double) this.proxyState.getRow$realm().getDouble(this.columnInfo.latitudeIndex);
    }

    /**
     * No null branch: the double column is non-nullable and the primitive parameter always carries
     * a value.
     */
    public void realmSet$latitude(double value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setDouble(this.columnInfo.latitudeIndex, (double) value);
    }

    /**
     * Same as latitude, but for the longitude column.
     */
    @SuppressWarnings("cast")
    public double realmGet$longitude() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (double) this.proxyState.getRow$realm().getDouble(this.columnInfo.longitudeIndex);
    }

    public void realmSet$longitude(double value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setDouble(this.columnInfo.longitudeIndex, (double) value);
    }

    /**
     * The cell is a 64-bit integer, and the (int) cast keeps only its low 32 bits. A stored
     * 4294967297 would therefore read back as 1; values written through the setter always fit.
     */
    @SuppressWarnings("cast")
    public int realmGet$totalSpotCount() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.totalSpotCountIndex);
    }

    /**
     * Widening to long is exact, so every int, including negatives such as -1, is stored
     * unchanged.
     */
    public void realmSet$totalSpotCount(int value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.totalSpotCountIndex, (long) value);
    }

    /**
     * Reads a 64-bit integer cell and narrows it to int, like totalSpotCount.
     */
    @SuppressWarnings("cast")
    public int realmGet$valetSuggestionSpotCount() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.valetSuggestionSpotCountIndex);
    }

    /**
     * Stores the int widened to long, like totalSpotCount.
     */
    public void realmSet$valetSuggestionSpotCount(int value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.valetSuggestionSpotCountIndex, (long) value);
    }

    /**
     * Nullable String column: a null cell returns null.
     */
    @SuppressWarnings("cast")
    public String realmGet$valetSuggestionPrompt() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) this.proxyState.getRow$realm().getString(this.columnInfo.valetSuggestionPromptIndex);
    }

    /**
     * A null value clears the cell with setNull and returns early; any other value goes through
     * setString.
     */
    public void realmSet$valetSuggestionPrompt(String value) {
        this.proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.valetSuggestionPromptIndex);
            return;
        }
        this.proxyState.getRow$realm().setString(this.columnInfo.valetSuggestionPromptIndex, (String) value);
    }

    /**
     * Nullable String column read the same way as title.
     */
    @SuppressWarnings("cast")
    public String realmGet$clusterInfo() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) this.proxyState.getRow$realm().getString(this.columnInfo.clusterInfoIndex);
    }

    /**
     * Same null branch as the other String setters.
     */
    public void realmSet$clusterInfo(String value) {
        this.proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.clusterInfoIndex);
            return;
        }
        this.proxyState.getRow$realm().setString(this.columnInfo.clusterInfoIndex, (String) value);
    }

    /**
     * Reads a 64-bit integer cell and narrows it to int.
     */
    @SuppressWarnings("cast")
    public int realmGet$spotCount() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.spotCountIndex);
    }

    /**
     * Stores the int widened to long; the column is non-nullable.
     */
    public void realmSet$spotCount(int value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.spotCountIndex, (long) value);
    }

    /**
     * Reads a non-nullable boolean cell; there is no null case to handle.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$isVoiceActivated() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (boolean) this.proxyState.getRow$realm().getBoolean(this.columnInfo.isVoiceActivatedIndex);
    }

    /**
     * Writes the boolean directly, with no conversion and no null branch.
     */
    public void realmSet$isVoiceActivated(boolean value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setBoolean(this.columnInfo.isVoiceActivatedIndex, value);
    }

    /**
     * Nullable String column: a null cell returns null.
     */
    @SuppressWarnings("cast")
    public String realmGet$parentTitle() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) this.proxyState.getRow$realm().getString(this.columnInfo.parentTitleIndex);
    }

    /**
     * A null value clears the cell with setNull, and any other value is stored as given.
     */
    public void realmSet$parentTitle(String value) {
        this.proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.parentTitleIndex);
            return;
        }
        this.proxyState.getRow$realm().setString(this.columnInfo.parentTitleIndex, (String) value);
    }

    /**
     * Nullable String column read the same way as the other String fields.
     */
    @SuppressWarnings("cast")
    public String realmGet$mainClusterIconId() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) this.proxyState.getRow$realm().getString(this.columnInfo.mainClusterIconIdIndex);
    }

    /**
     * Same null branch as the other String setters.
     */
    public void realmSet$mainClusterIconId(String value) {
        this.proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.mainClusterIconIdIndex);
            return;
        }
        this.proxyState.getRow$realm().setString(this.columnInfo.mainClusterIconIdIndex, (String) value);
    }

    /**
     * Reads a 64-bit integer cell narrowed to int; only the low 32 bits survive the cast.
     */
    @SuppressWarnings("cast")
    public int realmGet$geofenceRadius() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.geofenceRadiusIndex);
    }

    /**
     * Stores the int widened to long, so negative radii are kept as they are.
     */
    public void realmSet$geofenceRadius(int value) {
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.geofenceRadiusIndex, (long) value);
    }

    /**
     * Nullable String column: a null cell returns null.
     */
    @SuppressWarnings("cast")
    public String realmGet$rowsString() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) this.proxyState.getRow$realm().getString(this.columnInfo.rowsStringIndex);
    }

    /**
     * A null value clears the cell with setNull, and any other value is stored as given.
     */
    public void realmSet$rowsString(String value) {
        this.proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.rowsStringIndex);
            return;
        }
        this.proxyState.getRow$realm().setString(this.columnInfo.rowsStringIndex, (String) value);
    }

    /**
     * Creates the table with all sixteen columns only when it does not exist yet, and returns it.
     * An existing table is returned as it is, without looking at its columns; checking those is
     * validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FavoriteCluster")) {
            // Called right after hasTable reported the table missing, so this yields a new, empty
            // table for the columns below.
            Table table = transaction.getTable("class_FavoriteCluster");
            // The third argument marks nullability. Every String column is created nullable and
            // every primitive column non-nullable, which is exactly what validateTable later
            // demands.
            table.addColumn(RealmFieldType.STRING, "clusterId", true);
            table.addColumn(RealmFieldType.STRING, "title", true);
            table.addColumn(RealmFieldType.FLOAT, "threshold", false);
            // The link column needs its target table to exist, so the point table is set up first
            // when it is missing.
            if (!transaction.hasTable("class_ZalveVoPoint")) {
                ZalveVoPointRealmProxy.initTable(transaction);
            }
            // The link column is added in field order, as the fourth column, pointing at the point
            // table.
            table.addColumnLink(RealmFieldType.LIST, "realmPoints", transaction.getTable("class_ZalveVoPoint"));
            table.addColumn(RealmFieldType.DOUBLE, "latitude", false);
            table.addColumn(RealmFieldType.DOUBLE, "longitude", false);
            table.addColumn(RealmFieldType.INTEGER, "totalSpotCount", false);
            table.addColumn(RealmFieldType.INTEGER, "valetSuggestionSpotCount", false);
            table.addColumn(RealmFieldType.STRING, "valetSuggestionPrompt", true);
            table.addColumn(RealmFieldType.STRING, "clusterInfo", true);
            table.addColumn(RealmFieldType.INTEGER, "spotCount", false);
            table.addColumn(RealmFieldType.BOOLEAN, "isVoiceActivated", false);
            table.addColumn(RealmFieldType.STRING, "parentTitle", true);
            table.addColumn(RealmFieldType.STRING, "mainClusterIconId", true);
            table.addColumn(RealmFieldType.INTEGER, "geofenceRadius", false);
            table.addColumn(RealmFieldType.STRING, "rowsString", true);
            // The search index is added before setPrimaryKey, and validateTable checks both on
            // clusterId.
            table.addSearchIndex(table.getColumnIndex("clusterId"));
            table.setPrimaryKey("clusterId");
            return table;
        }
        // The table already exists, so it is returned without any schema change.
        return transaction.getTable("class_FavoriteCluster");
    }

    /**
     * Checks an existing table against this model and returns the resolved column info when
     * everything matches. Any mismatch throws RealmMigrationNeededException with the Realm file
     * path and a message naming the field. Checks run field by field in a fixed order, so only the
     * first problem found is reported.
     */
    public static FavoriteClusterColumnInfo validateTable(ImplicitTransaction transaction) {
        // A missing table fails at once; this method never creates the table.
        if (!transaction.hasTable("class_FavoriteCluster")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FavoriteCluster class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FavoriteCluster");
        final long columnCount = table.getColumnCount();
        // Exactly sixteen columns are required. An extra or a missing column fails here, before
        // any per-field check.
        if (columnCount != 16) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 16 but was " + columnCount);
        }
        // A name-to-type map is built once, so each later field check is a map lookup rather than
        // a column search.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column info is resolved before the per-field checks because the nullability checks below
        // need the column indices.
        final FavoriteClusterColumnInfo columnInfo = new FavoriteClusterColumnInfo(transaction.getPath(), table);

        // Each field is checked in three steps: the column exists, its type matches, and its
        // nullability matches the Java type.
        if (!columnTypes.containsKey("clusterId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'clusterId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("clusterId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'clusterId' in existing Realm file.");
        }
        // String fields can hold null, so their columns must be nullable; a non-nullable clusterId
        // column is rejected here.
        if (!table.isColumnNullable(columnInfo.clusterIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "@PrimaryKey field 'clusterId' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        // The primary key must be the clusterId column itself; a key on any other column fails
        // this comparison.
        if (table.getPrimaryKey() != table.getColumnIndex("clusterId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'clusterId' in existing Realm file. Add @PrimaryKey.");
        }
        // The key column must also carry a search index, as initTable adds one.
        if (!table.hasSearchIndex(table.getColumnIndex("clusterId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'clusterId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("title")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'title' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("title") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'title' in existing Realm file.");
        }
        // Same nullable requirement as clusterId, applied to title and later to every other String
        // field.
        if (!table.isColumnNullable(columnInfo.titleIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'title' is required. Either set @Required to field 'title' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("threshold")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'threshold' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("threshold") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'threshold' in existing Realm file.");
        }
        // Primitive fields cannot hold null, so a nullable float column is rejected. The same rule
        // is applied below to every double, int and boolean field.
        if (table.isColumnNullable(columnInfo.thresholdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'threshold' does support null values in the existing Realm file. Use corresponding boxed type for field 'threshold' or migrate using RealmObjectSchema.setNullable().");
        }
        // The list field must be a LIST column, its target table must exist, and the column must
        // link to a table with that table's schema.
        if (!columnTypes.containsKey("realmPoints")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'realmPoints'");
        }
        if (columnTypes.get("realmPoints") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'ZalveVoPoint' for field 'realmPoints'");
        }
        if (!transaction.hasTable("class_ZalveVoPoint")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_ZalveVoPoint' for field 'realmPoints'");
        }
        Table pointTable = transaction.getTable("class_ZalveVoPoint");
        // The comparison is by schema between the table the column actually links to and the point
        // table, not by object identity.
        if (!table.getLinkTarget(columnInfo.realmPointsIndex).hasSameSchema(pointTable)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'realmPoints': '" + table.getLinkTarget(columnInfo.realmPointsIndex).getName() + "' expected - was '" + pointTable.getName() + "'");
        }
        if (!columnTypes.containsKey("latitude")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'latitude' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("latitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'latitude' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.latitudeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'latitude' does support null values in the existing Realm file. Use corresponding boxed type for field 'latitude' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("longitude")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'longitude' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("longitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'longitude' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.longitudeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'longitude' does support null values in the existing Realm file. Use corresponding boxed type for field 'longitude' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("totalSpotCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'totalSpotCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Java int fields are stored in INTEGER columns; the other int fields below follow the
        // same rule.
        if (columnTypes.get("totalSpotCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'totalSpotCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.totalSpotCountIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'totalSpotCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'totalSpotCount' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("valetSuggestionSpotCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'valetSuggestionSpotCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("valetSuggestionSpotCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'valetSuggestionSpotCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.valetSuggestionSpotCountIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'valetSuggestionSpotCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'valetSuggestionSpotCount' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("valetSuggestionPrompt")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'valetSuggestionPrompt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("valetSuggestionPrompt") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'valetSuggestionPrompt' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.valetSuggestionPromptIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'valetSuggestionPrompt' is required. Either set @Required to field 'valetSuggestionPrompt' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("clusterInfo")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'clusterInfo' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("clusterInfo") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'clusterInfo' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.clusterInfoIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'clusterInfo' is required. Either set @Required to field 'clusterInfo' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("spotCount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'spotCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("spotCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'spotCount' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.spotCountIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'spotCount' does support null values in the existing Realm file. Use corresponding boxed type for field 'spotCount' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isVoiceActivated")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isVoiceActivated' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The boolean field needs a BOOLEAN column, which must also be non-nullable.
        if (columnTypes.get("isVoiceActivated") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isVoiceActivated' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.isVoiceActivatedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'isVoiceActivated' does support null values in the existing Realm file. Use corresponding boxed type for field 'isVoiceActivated' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("parentTitle")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'parentTitle' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("parentTitle") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'parentTitle' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.parentTitleIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'parentTitle' is required. Either set @Required to field 'parentTitle' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mainClusterIconId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mainClusterIconId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mainClusterIconId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mainClusterIconId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mainClusterIconIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mainClusterIconId' is required. Either set @Required to field 'mainClusterIconId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("geofenceRadius")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'geofenceRadius' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("geofenceRadius") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'geofenceRadius' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.geofenceRadiusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'geofenceRadius' does support null values in the existing Realm file. Use corresponding boxed type for field 'geofenceRadius' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("rowsString")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rowsString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("rowsString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'rowsString' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.rowsStringIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'rowsString' is required. Either set @Required to field 'rowsString' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when all sixteen fields passed every check.
        return columnInfo;
    }

    /**
     * Returns the same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_FavoriteCluster";
    }

    /**
     * Returns the shared unmodifiable list; no copy is made per call.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or refreshes a managed FavoriteCluster from a JSON object. With update set, the row
     * is first looked up by clusterId; otherwise, or when no row matches, a new row is created.
     * After that, only keys present in the JSON are written, so absent keys keep the row's
     * existing or initial values.
     */
    @SuppressWarnings("cast")
    public static FavoriteCluster createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        FavoriteCluster obj = null;
        if (update) {
            Table table = realm.getTable(FavoriteCluster.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex;
            // org.json's isNull is also true when the key is absent, so with update set, JSON
            // without clusterId searches for the row whose key is null.
            if (json.isNull("clusterId")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                // getString converts a numeric key to text, so a JSON 42 is looked up as the
                // string 42.
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("clusterId"));
            }
            // -1 means no row matched. A match is wrapped in a fresh proxy bound to this Realm and
            // to the found row; no data is copied at this point.
            if (rowIndex != -1L) {
                obj = new FavoriteClusterRealmProxy(realm.schema.getColumnInfo(FavoriteCluster.class));
                ((RealmObjectProxy) obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // No existing row, so one is created. The key is passed when the JSON has one, so the new
        // row carries that key from the start.
        if (obj == null) {
            if (json.has("clusterId")) {
                if (json.isNull("clusterId")) {
                    obj = (FavoriteClusterRealmProxy) realm.createObject(FavoriteCluster.class, null);
                } else {
                    obj = (FavoriteClusterRealmProxy) realm.createObject(FavoriteCluster.class, json.getString("clusterId"));
                }
            } else {
                // With no clusterId key at all, the object is created without a key argument.
                obj = (FavoriteClusterRealmProxy) realm.createObject(FavoriteCluster.class);
            }
        }
        // The key is written again even on a row found by it; in that case it is the same value
        // that was just matched.
        if (json.has("clusterId")) {
            if (json.isNull("clusterId")) {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$clusterId(null);
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$clusterId((String) json.getString("clusterId"));
            }
        }
        // Each nullable String key follows this shape: a JSON null stores null, and any other
        // value is read with getString.
        if (json.has("title")) {
            if (json.isNull("title")) {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$title(null);
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$title((String) json.getString("title"));
            }
        }
        // A JSON null for a primitive field throws IllegalArgumentException, and the same holds
        // for every float, double, int and boolean key below. threshold is read as a double and
        // narrowed to float, so 0.1 is stored as the nearest float value.
        if (json.has("threshold")) {
            if (json.isNull("threshold")) {
                throw new IllegalArgumentException("Trying to set non-nullable field threshold to null.");
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$threshold((float) json.getDouble("threshold"));
            }
        }
        // A JSON null clears every link. An array replaces the list: the list is cleared, then
        // each element is created or updated through ZalveVoPointRealmProxy with the same update
        // flag and appended in array order.
        if (json.has("realmPoints")) {
            if (json.isNull("realmPoints")) {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$realmPoints(null);
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmGet$realmPoints().clear();
                // getJSONArray throws JSONException when the value is not an array, and
                // getJSONObject does the same for an element that is not an object.
                JSONArray array = json.getJSONArray("realmPoints");
                for (int i = 0; i < array.length(); i++) {
                    ZalveVoPoint item = ZalveVoPointRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((FavoriteClusterRealmProxyInterface) obj).realmGet$realmPoints().add(item);
                }
            }
        }
        // The double is taken as is; a JSON integer such as 12 becomes 12.0.
        if (json.has("latitude")) {
            if (json.isNull("latitude")) {
                throw new IllegalArgumentException("Trying to set non-nullable field latitude to null.");
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$latitude((double) json.getDouble("latitude"));
            }
        }
        if (json.has("longitude")) {
            if (json.isNull("longitude")) {
                throw new IllegalArgumentException("Trying to set non-nullable field longitude to null.");
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$longitude((double) json.getDouble("longitude"));
            }
        }
        // getInt accepts numbers and numeric strings and coerces them to int.
        if (json.has("totalSpotCount")) {
            if (json.isNull("totalSpotCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field totalSpotCount to null.");
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$totalSpotCount((int) json.getInt("totalSpotCount"));
            }
        }
        if (json.has("valetSuggestionSpotCount")) {
            if (json.isNull("valetSuggestionSpotCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field valetSuggestionSpotCount to null.");
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$valetSuggestionSpotCount((int) json.getInt("valetSuggestionSpotCount"));
            }
        }
        if (json.has("valetSuggestionPrompt")) {
            if (json.isNull("valetSuggestionPrompt")) {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$valetSuggestionPrompt(null);
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$valetSuggestionPrompt((String) json.getString("valetSuggestionPrompt"));
            }
        }
        if (json.has("clusterInfo")) {
            if (json.isNull("clusterInfo")) {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$clusterInfo(null);
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$clusterInfo((String) json.getString("clusterInfo"));
            }
        }
        if (json.has("spotCount")) {
            if (json.isNull("spotCount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field spotCount to null.");
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$spotCount((int) json.getInt("spotCount"));
            }
        }
        // getBoolean accepts a JSON boolean, and org.json also accepts the strings true and false
        // in any case.
        if (json.has("isVoiceActivated")) {
            if (json.isNull("isVoiceActivated")) {
                throw new IllegalArgumentException("Trying to set non-nullable field isVoiceActivated to null.");
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$isVoiceActivated((boolean) json.getBoolean("isVoiceActivated"));
            }
        }
        if (json.has("parentTitle")) {
            if (json.isNull("parentTitle")) {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$parentTitle(null);
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$parentTitle((String) json.getString("parentTitle"));
            }
        }
        if (json.has("mainClusterIconId")) {
            if (json.isNull("mainClusterIconId")) {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$mainClusterIconId(null);
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$mainClusterIconId((String) json.getString("mainClusterIconId"));
            }
        }
        if (json.has("geofenceRadius")) {
            if (json.isNull("geofenceRadius")) {
                throw new IllegalArgumentException("Trying to set non-nullable field geofenceRadius to null.");
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$geofenceRadius((int) json.getInt("geofenceRadius"));
            }
        }
        if (json.has("rowsString")) {
            if (json.isNull("rowsString")) {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$rowsString(null);
            } else {
                ((FavoriteClusterRealmProxyInterface) obj).realmSet$rowsString((String) json.getString("rowsString"));
            }
        }
        // The result is managed in every path: either a found row or a newly created one.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new managed object, always inserting and never
     * looking up by clusterId. The object is created before any field is read, so createObject
     * gets no key argument, and clusterId is set like any other field when its name appears. Keys
     * may come in any order, and a repeated scalar key overwrites the earlier value.
     */
    @SuppressWarnings("cast")
    public static FavoriteCluster createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        FavoriteCluster obj = realm.createObject(FavoriteCluster.class);
        // The reader must be positioned at the start of an object; beginObject consumes its
        // opening brace.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("clusterId")) {
                // Peek before reading: a JSON null has to be consumed with skipValue, because
                // nextString does not accept a null token.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$clusterId(null);
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$clusterId((String) reader.nextString());
                }
            } else if (name.equals("title")) {
                // Nullable String fields store null after skipping the null token.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$title(null);
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$title((String) reader.nextString());
                }
            } else if (name.equals("threshold")) {
                // The null token is consumed, then IllegalArgumentException is thrown for the
                // non-nullable field; each primitive field below does the same.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field threshold to null.");
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$threshold((float) reader.nextDouble());
                }
            } else if (name.equals("realmPoints")) {
                // A JSON null clears all links through the setter. An array is read element by
                // element and appended to whatever the list already holds.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$realmPoints(null);
                } else {
                    // Each element is parsed by ZalveVoPointRealmProxy.createUsingJsonStream,
                    // which consumes exactly one element, and then appended. A second realmPoints
                    // key in the same object would add to the list rather than replace it.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ZalveVoPoint item = ZalveVoPointRealmProxy.createUsingJsonStream(realm, reader);
                        ((FavoriteClusterRealmProxyInterface) obj).realmGet$realmPoints().add(item);
                    }
                    // Consumes the closing bracket, so the loop continues with the next name.
                    reader.endArray();
                }
            } else if (name.equals("latitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field latitude to null.");
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$latitude((double) reader.nextDouble());
                }
            } else if (name.equals("longitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field longitude to null.");
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$longitude((double) reader.nextDouble());
                }
            } else if (name.equals("totalSpotCount")) {
                // nextInt fails on a number with a fractional part, such as 3.5.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field totalSpotCount to null.");
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$totalSpotCount((int) reader.nextInt());
                }
            } else if (name.equals("valetSuggestionSpotCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field valetSuggestionSpotCount to null.");
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$valetSuggestionSpotCount((int) reader.nextInt());
                }
            } else if (name.equals("valetSuggestionPrompt")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$valetSuggestionPrompt(null);
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$valetSuggestionPrompt((String) reader.nextString());
                }
            } else if (name.equals("clusterInfo")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$clusterInfo(null);
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$clusterInfo((String) reader.nextString());
                }
            } else if (name.equals("spotCount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field spotCount to null.");
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$spotCount((int) reader.nextInt());
                }
            } else if (name.equals("isVoiceActivated")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field isVoiceActivated to null.");
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$isVoiceActivated((boolean) reader.nextBoolean());
                }
            } else if (name.equals("parentTitle")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$parentTitle(null);
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$parentTitle((String) reader.nextString());
                }
            } else if (name.equals("mainClusterIconId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$mainClusterIconId(null);
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$mainClusterIconId((String) reader.nextString());
                }
            } else if (name.equals("geofenceRadius")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field geofenceRadius to null.");
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$geofenceRadius((int) reader.nextInt());
                }
            } else if (name.equals("rowsString")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$rowsString(null);
                } else {
                    ((FavoriteClusterRealmProxyInterface) obj).realmSet$rowsString((String) reader.nextString());
                }
            } else {
                // Values under unknown names are skipped whole, including nested objects and
                // arrays.
                reader.skipValue();
            }
        }
        // Consumes the closing brace and leaves the reader just after this object for the caller.
        reader.endObject();
        return obj;
    }

    /**
     * Puts a FavoriteCluster into this Realm. Managed objects from another thread are refused, and
     * managed objects of the same file are returned as they are. Anything else is copied in; with
     * update set, a row with the same clusterId is overwritten rather than a new one added. cache
     * maps source objects to their managed counterparts, so shared or cyclic references resolve to
     * one row.
     */
    public static FavoriteCluster copyOrUpdate(Realm realm, FavoriteCluster object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Threads are compared by the owning Realm's threadId. Plain proxies whose Realm is null
        // skip this check.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A matching file path counts as already managed, even when the Realm instance differs.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        FavoriteCluster realmObject = null;
        // canUpdate starts as the caller's flag and drops to false when no row has the key, which
        // turns the call into an insert.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(FavoriteCluster.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex;
            // A null key is looked up as the row whose key cell is null.
            String value = ((FavoriteClusterRealmProxyInterface) object).realmGet$clusterId();
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (rowIndex != -1L) {
                realmObject = new FavoriteClusterRealmProxy(realm.schema.getColumnInfo(FavoriteCluster.class));
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy) realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // The source is cached before update runs, so nested objects that point back to it
                // reuse this row instead of copying it again.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }
        if (canUpdate) {
            // copy still receives the caller's update flag, so nested points can be updated even
            // when this object is inserted.
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Inserts a new row keyed by the source's clusterId and copies every field into it. The source
     * is cached right after the row is created and before the list is copied, so a chain of points
     * leading back here finds the new row.
     */
    public static FavoriteCluster copy(Realm realm, FavoriteCluster newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        FavoriteCluster realmObject = realm.createObject(FavoriteCluster.class, ((FavoriteClusterRealmProxyInterface) newObject).realmGet$clusterId());
        // Registering before the field copies lets recursive copies of the points resolve this
        // object from the cache.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$clusterId(((FavoriteClusterRealmProxyInterface) newObject).realmGet$clusterId());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$title(((FavoriteClusterRealmProxyInterface) newObject).realmGet$title());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$threshold(((FavoriteClusterRealmProxyInterface) newObject).realmGet$threshold());

        // A null source list copies nothing. Otherwise each point is either its managed copy
        // already in the cache, or is copied or updated through ZalveVoPointRealmProxy with the
        // same update flag. Source order and repeats are kept.
        RealmList<ZalveVoPoint> realmPointsList = ((FavoriteClusterRealmProxyInterface) newObject).realmGet$realmPoints();
        if (realmPointsList != null) {
            RealmList<ZalveVoPoint> realmPointsRealmList = ((FavoriteClusterRealmProxyInterface) realmObject).realmGet$realmPoints();
            for (int i = 0; i < realmPointsList.size(); i++) {
                ZalveVoPoint realmPointsItem = realmPointsList.get(i);
                // A point already copied, earlier in this list or elsewhere in the same call tree,
                // is reused rather than copied again.
                ZalveVoPoint cachedRealmPoint = (ZalveVoPoint) cache.get(realmPointsItem);
                if (cachedRealmPoint != null) {
                    realmPointsRealmList.add(cachedRealmPoint);
                } else {
                    // Passes the same element as realmPointsItem on to the point proxy's
                    // copyOrUpdate.
                    realmPointsRealmList.add(ZalveVoPointRealmProxy.copyOrUpdate(realm, realmPointsList.get(i), update, cache));
                }
            }
        }
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$latitude(((FavoriteClusterRealmProxyInterface) newObject).realmGet$latitude());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$longitude(((FavoriteClusterRealmProxyInterface) newObject).realmGet$longitude());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$totalSpotCount(((FavoriteClusterRealmProxyInterface) newObject).realmGet$totalSpotCount());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$valetSuggestionSpotCount(((FavoriteClusterRealmProxyInterface) newObject).realmGet$valetSuggestionSpotCount());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$valetSuggestionPrompt(((FavoriteClusterRealmProxyInterface) newObject).realmGet$valetSuggestionPrompt());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$clusterInfo(((FavoriteClusterRealmProxyInterface) newObject).realmGet$clusterInfo());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$spotCount(((FavoriteClusterRealmProxyInterface) newObject).realmGet$spotCount());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$isVoiceActivated(((FavoriteClusterRealmProxyInterface) newObject).realmGet$isVoiceActivated());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$parentTitle(((FavoriteClusterRealmProxyInterface) newObject).realmGet$parentTitle());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$mainClusterIconId(((FavoriteClusterRealmProxyInterface) newObject).realmGet$mainClusterIconId());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$geofenceRadius(((FavoriteClusterRealmProxyInterface) newObject).realmGet$geofenceRadius());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$rowsString(((FavoriteClusterRealmProxyInterface) newObject).realmGet$rowsString());
        // Returns the managed copy, not the source object.
        return realmObject;
    }

    /**
     * Builds a plain FavoriteCluster holding the values of a managed one, following realmPoints
     * down to maxDepth levels. The cache maps each managed source to its copy and to the smallest
     * depth it was reached at, so an object met twice yields one copy. Returns null when the
     * source is null or currentDepth is past maxDepth.
     */
    public static FavoriteCluster createDetachedCopy(FavoriteCluster realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Check if object should be cached or already have been in cache
        RealmObjectProxy.CacheData<RealmModel> cachedObject = null;
        FavoriteCluster standaloneObject = null;
        // The cache is consulted only within the depth limit; beyond it, or for a null source, the
        // method returns null.
        if (currentDepth <= maxDepth && realmObject != null) {
            cachedObject = cache.get(realmObject);
        } else {
            return standaloneObject;
        }
        // A cached copy is returned unchanged when it was made at this depth or shallower. When it
        // is reached at a smaller depth, the same copy is refilled so that its links can go
        // deeper.
        if (cachedObject != null) {
            // Reuse the cached copy unless it is now reached at a lower depth
            if (currentDepth >= cachedObject.minDepth) {
                // Example: a copy made at depth 1 and met again at depth 2 is returned as is.
                return (FavoriteCluster) cachedObject.object;
            } else {
                // Example with maxDepth 2: a copy first made at depth 2 has null points. Met again
                // at depth 1, it is refilled here so its points are copied at depth 2.
                standaloneObject = (FavoriteCluster) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // On the first visit, a new plain FavoriteCluster is cached with its depth before any
            // field is filled, so cycles back to this source reuse it.
            standaloneObject = new FavoriteCluster();
            RealmObjectProxy.CacheData<RealmModel> cachedInfo = new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject);
            cache.put(realmObject, cachedInfo);
        }
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$clusterId(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$clusterId());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$title(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$title());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$threshold(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$threshold());

        // Deep copy of realmPoints
        if (currentDepth == maxDepth) {
            ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$realmPoints(null);
        } else {
            // At maxDepth the list is set to null. Below it, a new plain list is attached and each
            // point is copied at depth currentDepth + 1. For example, maxDepth 0 gives a copy with
            // null points, and maxDepth 1 copies each point at depth 1.
            RealmList<ZalveVoPoint> managedRealmPointsList = ((FavoriteClusterRealmProxyInterface) realmObject).realmGet$realmPoints();
            RealmList<ZalveVoPoint> standaloneRealmPointsList = new RealmList<ZalveVoPoint>();
            ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$realmPoints(standaloneRealmPointsList);
            int nextDepth = currentDepth + 1;
            // The size is read once; the managed list is not changed during the loop.
            int size = managedRealmPointsList.size();
            for (int i = 0; i < size; i++) {
                ZalveVoPoint item = ZalveVoPointRealmProxy.createDetachedCopy(managedRealmPointsList.get(i), nextDepth, maxDepth, cache);
                standaloneRealmPointsList.add(item);
            }
        }

        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$latitude(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$latitude());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$longitude(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$longitude());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$totalSpotCount(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$totalSpotCount());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$valetSuggestionSpotCount(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$valetSuggestionSpotCount());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$valetSuggestionPrompt(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$valetSuggestionPrompt());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$clusterInfo(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$clusterInfo());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$spotCount(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$spotCount());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$isVoiceActivated(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$isVoiceActivated());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$parentTitle(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$parentTitle());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$mainClusterIconId(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$mainClusterIconId());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$geofenceRadius(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$geofenceRadius());
        ((FavoriteClusterRealmProxyInterface) standaloneObject).realmSet$rowsString(((FavoriteClusterRealmProxyInterface) realmObject).realmGet$rowsString());

        // The same plain object is returned both on first visit and on a refill.
        return standaloneObject;
    }

    /**
     * Overwrites every field except clusterId on a row already found by that key, copying from
     * newObject. The point list is cleared first and rebuilt in source order. Points not yet in
     * the cache are passed to ZalveVoPointRealmProxy.copyOrUpdate with update always true. A null
     * source list leaves the list empty.
     */
    static FavoriteCluster update(Realm realm, FavoriteCluster realmObject, FavoriteCluster newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$title(((FavoriteClusterRealmProxyInterface) newObject).realmGet$title());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$threshold(((FavoriteClusterRealmProxyInterface) newObject).realmGet$threshold());
        RealmList<ZalveVoPoint> realmPointsList = ((FavoriteClusterRealmProxyInterface) newObject).realmGet$realmPoints();
        RealmList<ZalveVoPoint> realmPointsRealmList = ((FavoriteClusterRealmProxyInterface) realmObject).realmGet$realmPoints();
        // Clearing happens before the null check, so a source with null points empties the stored
        // list.
        realmPointsRealmList.clear();
        if (realmPointsList != null) {
            for (int i = 0; i < realmPointsList.size(); i++) {
                ZalveVoPoint realmPointsItem = realmPointsList.get(i);
                // Points already handled in this call tree are taken from the cache and not copied
                // again.
                ZalveVoPoint cachedRealmPoint = (ZalveVoPoint) cache.get(realmPointsItem);
                if (cachedRealmPoint != null) {
                    realmPointsRealmList.add(cachedRealmPoint);
                } else {
                    realmPointsRealmList.add(ZalveVoPointRealmProxy.copyOrUpdate(realm, realmPointsList.get(i), true, cache));
                }
            }
        }
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$latitude(((FavoriteClusterRealmProxyInterface) newObject).realmGet$latitude());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$longitude(((FavoriteClusterRealmProxyInterface) newObject).realmGet$longitude());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$totalSpotCount(((FavoriteClusterRealmProxyInterface) newObject).realmGet$totalSpotCount());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$valetSuggestionSpotCount(((FavoriteClusterRealmProxyInterface) newObject).realmGet$valetSuggestionSpotCount());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$valetSuggestionPrompt(((FavoriteClusterRealmProxyInterface) newObject).realmGet$valetSuggestionPrompt());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$clusterInfo(((FavoriteClusterRealmProxyInterface) newObject).realmGet$clusterInfo());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$spotCount(((FavoriteClusterRealmProxyInterface) newObject).realmGet$spotCount());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$isVoiceActivated(((FavoriteClusterRealmProxyInterface) newObject).realmGet$isVoiceActivated());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$parentTitle(((FavoriteClusterRealmProxyInterface) newObject).realmGet$parentTitle());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$mainClusterIconId(((FavoriteClusterRealmProxyInterface) newObject).realmGet$mainClusterIconId());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$geofenceRadius(((FavoriteClusterRealmProxyInterface) newObject).realmGet$geofenceRadius());
        ((FavoriteClusterRealmProxyInterface) realmObject).realmSet$rowsString(((FavoriteClusterRealmProxyInterface) newObject).realmGet$rowsString());
        // Returns the managed row object that was passed in, now holding the new values.
        return realmObject;
    }

    /**
     * Returns text such as FavoriteCluster =
     * [{clusterId:a1},{title:null},{threshold:0.5},{realmPoints:RealmList<ZalveVoPoint>[3]}, …].
     * Points are shown only by their count, and a row that is not valid gives Invalid object.
     */
    @Override
    public String toString() {
        // Checked first because every getter below calls checkIfValid and would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("FavoriteCluster = [");
        stringBuilder.append("{clusterId:");
        // Null strings are written as the text null. The getter is called twice, once for the test
        // and once for the value.
        stringBuilder.append(realmGet$clusterId() != null ? realmGet$clusterId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(realmGet$title() != null ? realmGet$title() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{threshold:");
        stringBuilder.append(realmGet$threshold());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{realmPoints:");
        // Only the element count is shown, not the contents of the points.
        stringBuilder.append("RealmList<ZalveVoPoint>[").append(realmGet$realmPoints().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latitude:");
        stringBuilder.append(realmGet$latitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longitude:");
        stringBuilder.append(realmGet$longitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalSpotCount:");
        stringBuilder.append(realmGet$totalSpotCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{valetSuggestionSpotCount:");
        stringBuilder.append(realmGet$valetSuggestionSpotCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{valetSuggestionPrompt:");
        stringBuilder.append(realmGet$valetSuggestionPrompt() != null ? realmGet$valetSuggestionPrompt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{clusterInfo:");
        stringBuilder.append(realmGet$clusterInfo() != null ? realmGet$clusterInfo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{spotCount:");
        stringBuilder.append(realmGet$spotCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isVoiceActivated:");
        stringBuilder.append(realmGet$isVoiceActivated());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parentTitle:");
        stringBuilder.append(realmGet$parentTitle() != null ? realmGet$parentTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mainClusterIconId:");
        stringBuilder.append(realmGet$mainClusterIconId() != null ? realmGet$mainClusterIconId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{geofenceRadius:");
        stringBuilder.append(realmGet$geofenceRadius());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rowsString:");
        stringBuilder.append(realmGet$rowsString() != null ? realmGet$rowsString() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the Realm and row binding that copyOrUpdate and the list setter inspect on other
     * proxies.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the identity of the stored row, not its field values: the Realm file path, the table
     * name and the row index, matching equals. Two proxies loaded separately for the same row hash
     * alike. It needs a bound Realm and row.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Combines the parts with the usual 17 and 31 scheme: result = 31 × (31 × (31 × 17 +
        // pathHash) + tableHash) + folded row index.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long row index into an int. For index 5 the fold gives 5; the high bits only
        // matter for indices of 2^32 or more.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two objects are equal when both are this exact proxy class and point to the same row, with
     * the same Realm path, table name and row index; field values are not compared. A plain
     * FavoriteCluster never equals a proxy, because getClass differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so subclasses and plain model objects are rejected.
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteClusterRealmProxy aFavoriteCluster = (FavoriteClusterRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aFavoriteCluster.proxyState.getRealm$realm().getPath();
        // Null-safe string comparison: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aFavoriteCluster.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same file and table, but a different row index, means a different object.
        if (proxyState.getRow$realm().getIndex() != aFavoriteCluster.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
