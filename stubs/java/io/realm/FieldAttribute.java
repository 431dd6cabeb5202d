package io.realm;

/**
 * Stand-in for Realm's FieldAttribute: extra properties of a field added by a migration.
 */
public enum FieldAttribute {
    PRIMARY_KEY
}
