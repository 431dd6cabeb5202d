/*
 * Keeps plain model instances in Java lists and turns them to and from JSON by reflection, unlike
 * Realm, which keeps data in its own binary file format and hands out generated proxy objects
 * backed by native rows. Each commit rewrites the whole file: it writes a .tmp file first and then
 * renames it to the file's path, rather than saving only what changed. Stores are cached by path
 * for the life of the process. As a result, every caller of get with one path, on any thread,
 * shares one set of objects and one transaction flag.
 */
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;

/**
 * Part of the Realm stand-in: the store of one configuration, shared by its Realm instances. It
 * keeps the model objects themselves, by class, and saves them with the schema and its version to
 * the configuration's file at each commit; the first open in a process reads that file back.
 *
 * The file is UTF-8 JSON:
 * {"schemaVersion": 2,
 *  "schema": {"SimpleClassName": {"field": {"type": "STRING", "nullable": true, "primaryKey": true,
 *             "linkedClass": "Other"}, ...}, ...},
 *  "objects": {"full.java.ClassName": [{"field": value, ...}, ...], ...}}
 * An object holds its stored fields (not static, transient or @Ignore) by Java field name:
 * strings, numbers and booleans as JSON values, a linked object as a nested JSON object, a
 * RealmList as an array of them; a field left out keeps the value the class gives it.
 */
final class RealmStore {

    private static final String SCHEMA_VERSION = "schemaVersion";
    private static final String SCHEMA = "schema";
    private static final String OBJECTS = "objects";

    private static final Map<String, RealmStore> STORES = new HashMap<String, RealmStore>();
    private static final Map<Class<?>, List<Field>> STORED_FIELDS = new HashMap<Class<?>, List<Field>>();

    private final RealmConfiguration configuration;
    final RealmSchema schema;
    private final Map<Class<?>, List<RealmModel>> objects = new LinkedHashMap<Class<?>, List<RealmModel>>();
    private long schemaVersion;
    private boolean inTransaction;

    /**
     * The store of the configuration's file, read from it on the first call in the process.
     */
    static synchronized RealmStore get(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new RealmStore(configuration);
            STORES.put(configuration.getPath(), store);
        }
        return store;
    }

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        schema = new RealmSchema(new ImplicitTransaction(configuration.getPath()));
        long newVersion = configuration.getSchemaVersion();
        JsonObject stored = read(configuration.getPath());
        checkSchemaVersion(configuration, stored);
        if (stored != null && stored.get(SCHEMA_VERSION).getAsLong() < newVersion
                && configuration.shouldDeleteRealmIfMigrationNeeded()) {
            stored = null;
        }
        load(stored);
        if (stored == null || schemaVersion < newVersion) {
            if (schemaVersion < newVersion) {
                configuration.getMigration().migrate(new DynamicRealm(schema), schemaVersion, newVersion);
            }
            schemaVersion = newVersion;
            write();
        }
    }

    /**
     * A stored version newer than the configured one is refused; an older one needs a migration
     * or deleteRealmIfMigrationNeeded.
     */
    static void checkSchemaVersion(RealmConfiguration configuration, JsonObject stored) {
        if (stored == null) {
            return;
        }
        long storedVersion = stored.get(SCHEMA_VERSION).getAsLong();
        long newVersion = configuration.getSchemaVersion();
        if (storedVersion > newVersion) {
            throw new IllegalArgumentException("Provided schema version " + newVersion
                    + " is less than last set version " + storedVersion + ".");
        }
        if (storedVersion < newVersion && configuration.getMigration() == null
                && !configuration.shouldDeleteRealmIfMigrationNeeded()) {
            throw new RealmMigrationNeededException(configuration.getPath(), "Schema version " + storedVersion
                    + " of the stored file needs a migration to " + newVersion + ".");
        }
    }

    /**
     * The stored file as JSON, or null when there is none.
     */
    static JsonObject read(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                return new JsonParser().parse(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }

    /**
     * Replaces the schema and the objects with the stored ones (none for null); objects held
     * before are no longer stored.
     */
    private void load(JsonObject stored) {
        for (List<RealmModel> list : objects.values()) {
            for (RealmModel object : list) {
                ((RealmObject) object).store = null;
            }
        }
        objects.clear();
        if (stored == null) {
            schema.load(null);
            schemaVersion = configuration.getSchemaVersion();
            return;
        }
        schemaVersion = stored.get(SCHEMA_VERSION).getAsLong();
        schema.load(stored.has(SCHEMA) ? stored.getAsJsonObject(SCHEMA) : null);
        if (!stored.has(OBJECTS)) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : stored.getAsJsonObject(OBJECTS).entrySet()) {
            Class<?> modelClass;
            try {
                modelClass = Class.forName(entry.getKey());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Stored class " + entry.getKey() + " does not exist", e);
            }
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                keep((RealmModel) fromJson(modelClass, element.getAsJsonObject()));
            }
        }
    }

    private void write() {
        JsonObject root = new JsonObject();
        root.addProperty(SCHEMA_VERSION, schemaVersion);
        root.add(SCHEMA, schema.toJson());
        JsonObject stored = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmModel>> entry : objects.entrySet()) {
            JsonArray array = new JsonArray();
            for (RealmModel object : entry.getValue()) {
                array.add(toJson(object));
            }
            stored.add(entry.getKey().getName(), array);
        }
        root.add(OBJECTS, stored);

        File file = new File(configuration.getPath());
        File temporary = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(temporary), "UTF-8");
            try {
                writer.write(root.toString());
            } finally {
                writer.close();
            }
            if (!temporary.renameTo(file)) {
                throw new IOException("Could not rename " + temporary + " to " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    synchronized void beginTransaction() {
        // The flag lives in the store shared by path, so a second beginTransaction on the same
        // file throws even when it comes from another thread; Realm would instead block that
        // thread until the first transaction ends.
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        inTransaction = true;
    }

    synchronized void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        write();
    }

    /**
     * Goes back to what the file holds, the state of the last commit.
     */
    synchronized void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        // load replaces every stored instance with a fresh one read from the file and clears the
        // store of each old one. Objects fetched before the transaction are cut off too, whereas
        // in Realm objects that existed before the transaction stay valid after a cancel.
        load(read(configuration.getPath()));
    }

    synchronized boolean isInTransaction() {
        return inTransaction;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    synchronized <E extends RealmModel> E create(Class<E> modelClass) {
        checkInTransaction();
        E object = newInstance(modelClass);
        keep(object);
        return object;
    }

    synchronized <E extends RealmModel> E create(Class<E> modelClass, Object primaryKeyValue) {
        checkInTransaction();
        Field key = primaryKeyField(modelClass);
        if (key == null) {
            throw new IllegalArgumentException(modelClass.getSimpleName() + " has no @PrimaryKey");
        }
        if (findByPrimaryKey(modelClass, key, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E object = newInstance(modelClass);
        setField(key, object, primaryKeyValue);
        keep(object);
        return object;
    }

    /**
     * A stored object is returned as it is. Otherwise a copy of the object is stored; with update,
     * a stored object with the same primary key takes the copy's field values instead. Returns the
     * stored object.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> E copy(E object, boolean update) {
        checkInTransaction();
        if (isStored(object)) {
            return object;
        }
        Class<E> modelClass = (Class<E>) object.getClass();
        Field key = primaryKeyField(modelClass);
        if (update && key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + modelClass);
        }
        // The round trip through JSON copies linked objects and list items too, but only the top
        // object is passed to keep. Its links become private copies inside it, not stored under
        // their own classes, whereas Realm copies every referenced object into the Realm as well.
        E copy = fromJson(modelClass, toJson(object));
        E stored = key == null ? null : findByPrimaryKey(modelClass, key, getField(key, copy));
        if (stored == null) {
            keep(copy);
            return copy;
        }
        if (!update) {
            throw new IllegalArgumentException("Primary key value already exists: " + getField(key, copy));
        }
        for (Field field : storedFields(modelClass)) {
            setField(field, stored, getField(field, copy));
        }
        return stored;
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        List<RealmModel> list = objects.get(object.getClass());
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) == object) {
                list.remove(i);
                object.store = null;
                return;
            }
        }
        throw new IllegalStateException("Object is not in this Realm.");
    }

    /**
     * The stored objects of the class, in the order they were stored.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> List<E> all(Class<E> modelClass) {
        List<RealmModel> list = objects.get(modelClass);
        return list == null ? new ArrayList<E>() : new ArrayList<E>((List<E>) list);
    }

    private void keep(RealmModel object) {
        schema.addModelClass(object.getClass());
        List<RealmModel> list = objects.get(object.getClass());
        if (list == null) {
            list = new ArrayList<RealmModel>();
            objects.put(object.getClass(), list);
        }
        list.add(object);
        ((RealmObject) object).store = this;
    }

    private boolean isStored(RealmModel object) {
        List<RealmModel> list = objects.get(object.getClass());
        if (list != null) {
            for (RealmModel stored : list) {
                if (stored == object) {
                    return true;
                }
            }
        }
        return false;
    }

    private <E extends RealmModel> E findByPrimaryKey(Class<E> modelClass, Field key, Object value) {
        for (E stored : all(modelClass)) {
            Object storedValue = getField(key, stored);
            if (storedValue == null ? value == null : storedValue.equals(value)) {
                return stored;
            }
        }
        return null;
    }

    private static Field primaryKeyField(Class<?> modelClass) {
        for (Field field : storedFields(modelClass)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * The fields of a model class that are stored: those declared below RealmObject that are not
     * static, transient or @Ignore.
     */
    static synchronized List<Field> storedFields(Class<?> modelClass) {
        List<Field> fields = STORED_FIELDS.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = modelClass; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            STORED_FIELDS.put(modelClass, fields);
        }
        return fields;
    }

    static Class<?> listElementType(Field field) {
        return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }

    static JsonObject toJson(Object model) {
        JsonObject json = new JsonObject();
        for (Field field : storedFields(model.getClass())) {
            Object value = getField(field, model);
            JsonElement element;
            if (value == null) {
                element = JsonNull.INSTANCE;
            } else if (value instanceof RealmList) {
                JsonArray array = new JsonArray();
                for (Object item : (RealmList<?>) value) {
                    array.add(toJson(item));
                }
                element = array;
            } else if (value instanceof RealmModel) {
                element = toJson(value);
            } else if (value instanceof Number) {
                element = new JsonPrimitive((Number) value);
            } else if (value instanceof Boolean) {
                element = new JsonPrimitive((Boolean) value);
            } else if (value instanceof String) {
                element = new JsonPrimitive((String) value);
            } else {
                throw new IllegalArgumentException("Field type not supported: " + field);
            }
            json.add(field.getName(), element);
        }
        return json;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> E fromJson(Class<E> modelClass, JsonObject json) {
        E object = newInstance(modelClass);
        for (Field field : storedFields(modelClass)) {
            JsonElement element = json.get(field.getName());
            if (element == null) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (element.isJsonNull()) {
                value = null;
            } else if (type == RealmList.class) {
                RealmList list = new RealmList();
                for (JsonElement item : element.getAsJsonArray()) {
                    list.add(fromJson(listElementType(field), item.getAsJsonObject()));
                }
                value = list;
            } else if (RealmModel.class.isAssignableFrom(type)) {
                value = fromJson(type, element.getAsJsonObject());
            } else if (type == String.class) {
                value = element.getAsString();
            } else if (type == int.class || type == Integer.class) {
                value = element.getAsInt();
            } else if (type == long.class || type == Long.class) {
                value = element.getAsLong();
            } else if (type == float.class || type == Float.class) {
                value = element.getAsFloat();
            } else if (type == double.class || type == Double.class) {
                value = element.getAsDouble();
            } else if (type == boolean.class || type == Boolean.class) {
                value = element.getAsBoolean();
            } else {
                throw new IllegalArgumentException("Field type not supported: " + field);
            }
            setField(field, object, value);
        }
        return object;
    }

    private static <E> E newInstance(Class<E> modelClass) {
        try {
            Constructor<E> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create " + modelClass.getName(), e);
        }
    }

    static Object getField(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
