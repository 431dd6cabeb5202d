package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;

/**
 * Stand-in for Realm's RealmSchema: the classes a store holds, by simple class name. Migrations
 * change it through a DynamicRealm; the store adds a model class the first time it stores one.
 * It is saved with the store, so it answers for the classes of the stored file.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<String, RealmObjectSchema>();
    /**
     * The in-memory tables the generated proxies work on, and the column indices they gave.
     */
    final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();

    RealmSchema(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        if (contains(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /**
     * The schema of the class, or null when the store has no such class.
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /**
     * Adds a model class, and the classes it links to, from its stored fields, unless present.
     */
    RealmObjectSchema addModelClass(Class<?> modelClass) {
        RealmObjectSchema objectSchema = get(modelClass.getSimpleName());
        if (objectSchema != null) {
            return objectSchema;
        }
        objectSchema = create(modelClass.getSimpleName());
        for (Field field : RealmStore.storedFields(modelClass)) {
            if (field.getType() == RealmList.class) {
                RealmObjectSchema linked = addModelClass(RealmStore.listElementType(field));
                objectSchema.addProperty(field.getName(),
                        new RealmObjectSchema.Property(RealmFieldType.LIST, false, false, linked.className));
            } else if (RealmModel.class.isAssignableFrom(field.getType())) {
                objectSchema.addRealmObjectField(field.getName(), addModelClass(field.getType()));
            } else if (field.isAnnotationPresent(PrimaryKey.class)) {
                objectSchema.addField(field.getName(), field.getType(), FieldAttribute.PRIMARY_KEY);
            } else {
                objectSchema.addField(field.getName(), field.getType());
            }
        }
        return objectSchema;
    }

    /**
     * The column indices of a model's table, as its proxy class io.realm.NameRealmProxy validates
     * them in the in-memory tables.
     */
    ColumnInfo getColumnInfo(Class<? extends RealmModel> modelClass) {
        ColumnInfo columnInfo = columnInfos.get(modelClass);
        if (columnInfo == null) {
            try {
                Class<?> proxyClass = Class.forName("io.realm." + modelClass.getSimpleName() + "RealmProxy");
                columnInfo = (ColumnInfo) proxyClass.getMethod("validateTable", ImplicitTransaction.class)
                        .invoke(null, transaction);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(modelClass + " has no proxy class", e);
            }
            columnInfos.put(modelClass, columnInfo);
        }
        return columnInfo;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (RealmObjectSchema objectSchema : classes.values()) {
            json.add(objectSchema.className, objectSchema.toJson());
        }
        return json;
    }

    /**
     * Replaces the classes with the stored ones (none for null).
     */
    void load(JsonObject json) {
        classes.clear();
        if (json == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            classes.put(entry.getKey(), RealmObjectSchema.fromJson(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
    }
}
