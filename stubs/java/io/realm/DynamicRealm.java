package io.realm;

/**
 * Stand-in for Realm's DynamicRealm: the view of a store that a RealmMigration works on, by class
 * names rather than model classes.
 */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
