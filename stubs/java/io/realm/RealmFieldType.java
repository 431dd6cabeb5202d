package io.realm;

/**
 * Stand-in for Realm's RealmFieldType: the kinds of stored field, as recorded in the schema and in
 * the in-memory tables of {@code io.realm.internal}.
 */
public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    FLOAT,
    DOUBLE,
    OBJECT,
    LIST
}
