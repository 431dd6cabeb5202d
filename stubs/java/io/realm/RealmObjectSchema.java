/*
 * Keeps the stored fields of one class in the order added and writes them to or reads them from
 * JSON, with addField mapping Java types to field kinds through a fixed table.
 */
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Realm's RealmObjectSchema: the stored fields of one class, by name, each with its
 * type, whether it may be null, whether it is the primary key, and the class it links to.
 */
public class RealmObjectSchema {

    /**
     * Only String, int, long, boolean, float, double and their boxed types are mapped, so addField
     * rejects other types such as Date, byte[], short or byte, which Realm accepts.
     */
    private static final Map<Class<?>, RealmFieldType> FIELD_TYPES = new HashMap<Class<?>, RealmFieldType>();
    static {
        FIELD_TYPES.put(String.class, RealmFieldType.STRING);
        FIELD_TYPES.put(int.class, RealmFieldType.INTEGER);
        FIELD_TYPES.put(Integer.class, RealmFieldType.INTEGER);
        FIELD_TYPES.put(long.class, RealmFieldType.INTEGER);
        FIELD_TYPES.put(Long.class, RealmFieldType.INTEGER);
        FIELD_TYPES.put(boolean.class, RealmFieldType.BOOLEAN);
        FIELD_TYPES.put(Boolean.class, RealmFieldType.BOOLEAN);
        FIELD_TYPES.put(float.class, RealmFieldType.FLOAT);
        FIELD_TYPES.put(Float.class, RealmFieldType.FLOAT);
        FIELD_TYPES.put(double.class, RealmFieldType.DOUBLE);
        FIELD_TYPES.put(Double.class, RealmFieldType.DOUBLE);
    }

    /**
     * One stored field.
     */
    static final class Property {
        final RealmFieldType type;
        boolean nullable;
        final boolean primaryKey;
        final String linkedClass;

        Property(RealmFieldType type, boolean nullable, boolean primaryKey, String linkedClass) {
            this.type = type;
            this.nullable = nullable;
            this.primaryKey = primaryKey;
            this.linkedClass = linkedClass;
        }
    }

    final String className;
    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * A field of a plain type; String and boxed types may be null, primitives may not.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        RealmFieldType type = FIELD_TYPES.get(fieldType);
        if (type == null) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        boolean primaryKey = Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
        addProperty(fieldName, new Property(type, !fieldType.isPrimitive(), primaryKey, null));
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        addProperty(fieldName, new Property(RealmFieldType.OBJECT, true, false, objectSchema.className));
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        Property property = properties.get(fieldName);
        if (property == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        property.nullable = nullable;
        return this;
    }

    void addProperty(String fieldName, Property property) {
        if (properties.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        properties.put(fieldName, property);
    }

    /**
     * As stored: {"field": {"type": "STRING", "nullable": true, "primaryKey": false,
     * "linkedClass": "Name" (only for OBJECT and LIST)}, ...}.
     */
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Property> entry : properties.entrySet()) {
            Property property = entry.getValue();
            JsonObject field = new JsonObject();
            field.addProperty("type", property.type.name());
            field.addProperty("nullable", property.nullable);
            field.addProperty("primaryKey", property.primaryKey);
            if (property.linkedClass != null) {
                field.addProperty("linkedClass", property.linkedClass);
            }
            json.add(entry.getKey(), field);
        }
        return json;
    }

    /**
     * Reads what toJson writes; "nullable", "primaryKey" and "linkedClass" may be left out.
     */
    static RealmObjectSchema fromJson(String className, JsonObject json) {
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonObject field = entry.getValue().getAsJsonObject();
            objectSchema.addProperty(entry.getKey(), new Property(
                    RealmFieldType.valueOf(field.get("type").getAsString()),
                    field.has("nullable") && field.get("nullable").getAsBoolean(),
                    field.has("primaryKey") && field.get("primaryKey").getAsBoolean(),
                    field.has("linkedClass") ? field.get("linkedClass").getAsString() : null));
        }
        return objectSchema;
    }
}
